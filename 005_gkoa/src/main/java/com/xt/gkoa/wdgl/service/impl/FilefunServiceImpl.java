/*
 * Spring service for FilefunEntity: query and getUser forward their wjjid, userid and funid
 * arguments to FilefunDao in the same order, and save and delete come from GkoaBaseService.
 */
package com.xt.gkoa.wdgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.wdgl.dao.FilefunDao;
import com.xt.gkoa.wdgl.entity.FilefunEntity;
import com.xt.gkoa.wdgl.service.FilefunService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FilefunServiceImpl extends GkoaBaseService<FilefunEntity,String> implements FilefunService {
	@Autowired
	private FilefunDao dao;

	/**
	 * Unlike DirfunServiceImpl, returns the same FilefunDao that the query methods use rather than
	 * a separate repository.
	 */
	@Override
	protected SecRepository<FilefunEntity, String> getDao() {
		return dao;
	}

	@Override
	public List<FilefunEntity> query(String wjjid, String userid, String funid) {
		return dao.query(wjjid,userid,funid);
	}
	

	@Override
	public List<FilefunEntity> getUser(String wjjid, String funid) {
		return dao.getUser(wjjid,funid);
	}
}
