/*
 * Spring service for QbEntity records that gives its injected QbDao to the GkoaBaseService base
 * through getDao, so the inherited operations run on that DAO, and passes querySwnum and findMaxBh
 * straight to it with arguments unchanged.
 */
package com.xt.gkoa.qbgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qbgl.dao.QbDao;
import com.xt.gkoa.qbgl.entity.QbEntity;
import com.xt.gkoa.qbgl.service.QbService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QbServiceImpl extends GkoaBaseService<QbEntity, String> implements QbService {

	@Autowired
	private QbDao dao;

	@Override
	protected SecRepository<QbEntity, String> getDao() {
		return dao;
	}
	
	@Override
	public String querySwnum() {
		return dao.querySwnum();
	}

	@Override
	public Object findMaxBh(String type, int mlen, int len){
		return dao.findMaxBh(type, mlen, len);
	}
	
	
}
