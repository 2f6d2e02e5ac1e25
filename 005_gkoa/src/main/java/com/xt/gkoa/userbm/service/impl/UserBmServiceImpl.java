/*
 * Spring service for UserBmEntity records: the inherited GkoaBaseService operations, including
 * both save methods the interface declares, work through the repository that getDao returns, and
 * name lookups go directly to the repository's query.
 */
package com.xt.gkoa.userbm.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.userbm.dao.UserBmDao;
import com.xt.gkoa.userbm.entity.UserBmEntity;
import com.xt.gkoa.userbm.service.UserBmService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户编码serviceImpl
 */
@Service
public class UserBmServiceImpl extends GkoaBaseService<UserBmEntity, String>
		implements UserBmService {
	@Autowired
	private UserBmDao dao;
	/**
	 * Gives the base class the injected repository; every inherited operation runs against it.
	 */
	@Override
	protected SecRepository<UserBmEntity, String> getDao() {
		return this.dao;
	}
	@Override
	public List<UserBmEntity> queryByUname(String uname) {
		return this.dao.queryByUname(uname);
	}

}
