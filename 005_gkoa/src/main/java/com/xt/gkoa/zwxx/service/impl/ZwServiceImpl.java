/*
 * Implements ZwService by inheriting its operations from GkoaBaseService and giving that base
 * class the injected ZwDao as the repository to work on.
 */
package com.xt.gkoa.zwxx.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.zwxx.dao.ZwDao;
import com.xt.gkoa.zwxx.entity.ZwEntity;
import com.xt.gkoa.zwxx.service.ZwService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Purpose 	政务信息service实现类
 */
@Service
public class ZwServiceImpl extends GkoaBaseService<ZwEntity, String> implements ZwService {

	@Autowired
	private ZwDao dao;

	/**
	 * The inherited operations reach storage through this hook, so it returns the autowired dao
	 * and nothing else.
	 */
	@Override
	protected SecRepository<ZwEntity, String> getDao() {
		return dao;
	}
}
