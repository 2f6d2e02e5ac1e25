/*
 * Spring service bean for GkxmglEntity records with String keys. Its operations come from
 * GkoaBaseService, which it binds to storage by returning the injected GkxmglDao.
 */
package com.xt.gkoa.qlgk.gkxmgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.gkxmgl.dao.GkxmglDao;
import com.xt.gkoa.qlgk.gkxmgl.entity.GkxmglEntity;
import com.xt.gkoa.qlgk.gkxmgl.service.GkxmglService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GkxmglServiceImpl extends GkoaBaseService<GkxmglEntity, String> implements GkxmglService {

	@Autowired
	private GkxmglDao dao;

	/**
	 * Returns null if called before Spring has injected dao.
	 */
	@Override
	protected SecRepository<GkxmglEntity, String> getDao() {
		return dao;
	}
}
