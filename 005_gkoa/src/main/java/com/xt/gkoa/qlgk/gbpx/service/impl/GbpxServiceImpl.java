/*
 * Spring service for GbpxEntity whose GbpxService methods all come from GkoaBaseService, since
 * this concrete class declares none of them itself; the base class reaches storage through the
 * repository that getDao returns.
 */
package com.xt.gkoa.qlgk.gbpx.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.gbpx.dao.GbpxDao;
import com.xt.gkoa.qlgk.gbpx.entity.GbpxEntity;
import com.xt.gkoa.qlgk.gbpx.service.GbpxService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GbpxServiceImpl extends GkoaBaseService<GbpxEntity, String> implements GbpxService {

	@Autowired
	private GbpxDao dao;
	
	/**
	 * Hands the base class the injected GbpxDao, so every inherited save, find and delete runs
	 * against it.
	 */
	@Override
	protected SecRepository<GbpxEntity, String> getDao() {
		return this.dao;
	}

}
