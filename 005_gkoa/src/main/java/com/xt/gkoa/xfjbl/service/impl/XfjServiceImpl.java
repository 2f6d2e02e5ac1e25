/*
 * Provides XfjService for XfjEntity by extending GkoaBaseService. save, findOne and logicDelete
 * are inherited, because the class is concrete and defines none of them. It supplies its
 * repository only through the getDao hook.
 */
package com.xt.gkoa.xfjbl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.xfjbl.dao.XfjDao;
import com.xt.gkoa.xfjbl.entity.XfjEntity;
import com.xt.gkoa.xfjbl.service.XfjService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class XfjServiceImpl extends GkoaBaseService<XfjEntity, String> implements XfjService {
	@Autowired
	private XfjDao dao;

	@Override
	protected SecRepository<XfjEntity, String> getDao() {
		return dao;
	}
}
