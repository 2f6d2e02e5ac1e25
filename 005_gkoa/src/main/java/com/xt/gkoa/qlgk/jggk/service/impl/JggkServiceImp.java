/*
 * Spring service bean for JggkService. The class defines none of the interface methods itself, so
 * save, logicDelete and findOne are inherited from GkoaBaseService. It overrides getDao to hand
 * that base class the injected JggkDao.
 */
package com.xt.gkoa.qlgk.jggk.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.jggk.dao.JggkDao;
import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JggkServiceImp extends GkoaBaseService<JggkEntity, String> implements JggkService {

	@Autowired
	private  JggkDao dao; 
	@Override
	protected SecRepository<JggkEntity, String> getDao() {
		return dao;
	}
}
