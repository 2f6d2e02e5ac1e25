/*
 * Provides the service for YszxEntity records with String keys, letting GkoaBaseService run its
 * shared operations against the injected YszxDao.
 */
package com.xt.gkoa.qlgk.yszx.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.yszx.dao.YszxDao;
import com.xt.gkoa.qlgk.yszx.entity.YszxEntity;
import com.xt.gkoa.qlgk.yszx.service.YszxService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YszxServiceImp extends GkoaBaseService<YszxEntity, String> implements YszxService{
	@Autowired
	private YszxDao dao;
	/**
	 * The base service calls this for its data access, so each inherited operation goes through
	 * the injected YszxDao.
	 */
	@Override
	protected SecRepository<YszxEntity, String> getDao() {
		return this.dao;
	}
}
