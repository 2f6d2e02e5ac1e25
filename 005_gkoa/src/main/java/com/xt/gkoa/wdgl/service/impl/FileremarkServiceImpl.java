/*
 * Spring service for FileremarkEntity: queryByFileid and findRemarkCount forward to FileremarkDao,
 * while getDao returns a separately injected SecRepository for the inherited save, findOne and
 * logicDelete.
 */
package com.xt.gkoa.wdgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.wdgl.dao.FileremarkDao;
import com.xt.gkoa.wdgl.entity.FileremarkEntity;
import com.xt.gkoa.wdgl.service.FileremarkService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileremarkServiceImpl extends GkoaBaseService<FileremarkEntity,String> implements FileremarkService {
	@Autowired
	private FileremarkDao fileremarkDao;
	
	@Autowired
	private SecRepository<FileremarkEntity,String> dao;

	@Override
	protected SecRepository<FileremarkEntity, String> getDao() {
		return dao;
	}

	@Override
	public List<FileremarkEntity> queryByFileid(String fileid) {
		return fileremarkDao.queryByFileid(fileid);
	}

	/**
	 * Passes the DAO's count result back as Object unchanged; callers must cast it to the numeric
	 * type the query returns.
	 */
	@Override
	public Object findRemarkCount(String id) {
		return fileremarkDao.findRemarkCount(id);
	}

}
