/*
 * Spring service for DirfunEntity that splits its work over two injected beans: query and getUser
 * go to DirfunDao, while getDao returns a generic SecRepository to GkoaBaseService, which supplies
 * save and delete.
 */
package com.xt.gkoa.wdgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.wdgl.dao.DirfunDao;
import com.xt.gkoa.wdgl.entity.DirfunEntity;
import com.xt.gkoa.wdgl.service.DirfunService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DirfunServiceImpl extends GkoaBaseService<DirfunEntity,String> implements DirfunService{
	@Autowired
	private DirfunDao dirdao;
	
	/**
	 * Injected by its generic type alone; whether it is the same bean as dirdao depends on the
	 * Spring context, not on this class.
	 */
	@Autowired 
	private SecRepository<DirfunEntity,String> dao;
	
	@Override
	protected SecRepository<DirfunEntity, String> getDao() {
		return dao;
	}

	@Override
	public List<DirfunEntity> query(String wjjid, String userid, String funid) {
		return dirdao.query(wjjid,userid,funid);
	}

	@Override
	public List<DirfunEntity> getUser(String wjjid, String funid) {
		return dirdao.getUser(wjjid,funid);
	}
	
}
