/*
 * Spring service for ZcsgslEntity. It inherits save, findOne and logicDelete from GkoaBaseService,
 * which gets its repository from getDao. It answers queryBySgid from ZcsgslDao instead.
 */
package com.xt.gkoa.qlgk.zcsg.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.zcsg.dao.ZcsgslDao;
import com.xt.gkoa.qlgk.zcsg.entity.ZcsgslEntity;
import com.xt.gkoa.qlgk.zcsg.service.ZcsgslService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZcsgslServiceImpl extends GkoaBaseService<ZcsgslEntity, String> implements ZcsgslService{

	@Autowired
	private ZcsgslDao zcsgsldao;
	
	@Autowired
	private SecRepository<ZcsgslEntity, String> dao;
	
	@Override
	protected SecRepository<ZcsgslEntity, String> getDao(){
		return dao;
	}

	/**
	 * Passes sgid to the DAO unchanged and returns its list as is; no filtering or sorting is
	 * added here.
	 */
	@Override
	public List<ZcsgslEntity> queryBySgid(String sgid) {
		return zcsgsldao.queryBySgid(sgid);
	}
}
