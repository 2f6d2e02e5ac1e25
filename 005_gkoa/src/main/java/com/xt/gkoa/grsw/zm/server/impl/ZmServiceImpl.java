/*
 * Spring service for ZmEntity that hands the injected ZmDao to GkoaBaseService through getDao and
 * passes findByUid straight to the DAO query, which matches userid and skips recordStatus 9.
 */
package com.xt.gkoa.grsw.zm.server.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.grsw.zm.dao.ZmDao;
import com.xt.gkoa.grsw.zm.entity.ZmEntity;
import com.xt.gkoa.grsw.zm.service.ZmService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZmServiceImpl extends GkoaBaseService<ZmEntity, String> implements ZmService{
	@Autowired
	private ZmDao dao;
	@Override
	protected SecRepository<ZmEntity, String> getDao() {
		return dao;
	}
	@Override
	public List<ZmEntity> findByUid(String uid) {
		return dao.findByUid(uid);
	}

}
