/*
 * Spring service for DirEntity: query and queryByDirID delegate to DirDao unchanged, and findOne,
 * save and logicDelete from DirService are inherited from GkoaBaseService.
 */
package com.xt.gkoa.wdgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.wdgl.dao.DirDao;
import com.xt.gkoa.wdgl.entity.DirEntity;
import com.xt.gkoa.wdgl.service.DirService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DirServiceImpl extends GkoaBaseService<DirEntity,String> implements DirService {
	@Autowired
	private DirDao dao;

	/**
	 * Supplies the base class with the injected DirDao, so inherited and custom calls share one
	 * repository.
	 */
	@Override
	protected SecRepository<DirEntity, String> getDao() {
		return dao;
	}

	@Override
	public DirEntity query(String uid, String id) {
		return dao.query(uid,id);
	}
	
	@Override
	public DirEntity queryByDirID(String dirId) {
		return dao.queryByDirID(dirId);
	}
	
}
