/*
 * Spring service for JstaService: it declares no methods and relies on GkoaBaseService, which
 * works through the repository that getDao supplies.
 */
package com.xt.gkoa.jsta.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.jsta.dao.JstaDao;
import com.xt.gkoa.jsta.entity.JstaEntity;
import com.xt.gkoa.jsta.service.JstaService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JstaServiceImpl extends GkoaBaseService<JstaEntity, String> implements JstaService {

	@Autowired
	private JstaDao dao;

	/**
	 * Gives the base class the injected JstaDao for all of its operations.
	 */
	@Override
	protected SecRepository<JstaEntity, String> getDao() {
		return dao;
	}

}
