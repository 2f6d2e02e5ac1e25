/*
 * Spring service that implements GbxbService entirely through methods inherited from
 * GkoaBaseService. Its only job is to hand the injected GbxbDao to that base class.
 */
package com.xt.gkoa.qlgk.gbxb.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.gbxb.dao.GbxbDao;
import com.xt.gkoa.qlgk.gbxb.entity.GbxbEntity;
import com.xt.gkoa.qlgk.gbxb.service.GbxbService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GbxbServiceImpl extends GkoaBaseService<GbxbEntity, String> implements GbxbService {

	@Autowired
	private GbxbDao dao;
	
	/**
	 * The base class calls this hook to get its repository. It returns null until Spring has
	 * injected dao.
	 */
	@Override
	protected SecRepository<GbxbEntity, String> getDao() {
		return dao;
	} 
	
	
}
