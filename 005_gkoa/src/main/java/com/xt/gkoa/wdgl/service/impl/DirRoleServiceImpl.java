/*
 * Spring service for DirRoleEntity rows: query and queryAll pass their arguments straight to
 * DirRoleDao, while save and logicDelete, which DirRoleService declares but this class does not
 * define, come from GkoaBaseService.
 */
package com.xt.gkoa.wdgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.wdgl.dao.DirRoleDao;
import com.xt.gkoa.wdgl.entity.DirRoleEntity;
import com.xt.gkoa.wdgl.service.DirRoleService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DirRoleServiceImpl extends GkoaBaseService<DirRoleEntity,String> implements DirRoleService {

	@Autowired
	private DirRoleDao dao;

	/**
	 * Returns to the base class the same DirRoleDao that the query methods use.
	 */
	@Override
	protected SecRepository<DirRoleEntity, String> getDao() {
		return dao;
	}
	
	@Override
	public List<DirRoleEntity> query(String wjjid, String funid) {
		return dao.query(wjjid, funid);
	}

	@Override
	public List<DirRoleEntity> queryAll(String wjjid) {
		return dao.queryAll(wjjid);
	}
	
}
