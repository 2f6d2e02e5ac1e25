/*
 * Spring service whose save, findOne and logicDelete come from GkoaBaseService. Its only override,
 * getDao, hands that base class the injected SecRepository for ZcsgEntity.
 */
package com.xt.gkoa.qlgk.zcsg.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.zcsg.dao.ZcsgDao;
import com.xt.gkoa.qlgk.zcsg.entity.ZcsgEntity;
import com.xt.gkoa.qlgk.zcsg.service.ZcsgService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZcsgServiceImpl extends GkoaBaseService<ZcsgEntity, String> implements ZcsgService{
	
	@Autowired
	private ZcsgDao zcsgdao;
	
	@Autowired
	private SecRepository<ZcsgEntity, String> dao;
	
	/**
	 * Returns the autowired repository field, which Spring sets after construction.
	 */
	@Override
	protected SecRepository<ZcsgEntity, String> getDao(){
		return dao;
	}
	
}
