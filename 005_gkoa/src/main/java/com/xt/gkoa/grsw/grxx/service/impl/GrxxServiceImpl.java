/*
 * Serves personal-info entities backed by the injected GrxxDao: findByUserid passes the user id
 * straight to the dao, and getDao hands the same dao to the GkoaBaseService parent for its
 * inherited operations.
 */
package com.xt.gkoa.grsw.grxx.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.grsw.grxx.dao.GrxxDao;
import com.xt.gkoa.grsw.grxx.entity.GrxxEntity;
import com.xt.gkoa.grsw.grxx.service.GrxxService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GrxxServiceImpl extends GkoaBaseService<GrxxEntity, String> implements GrxxService {
	@Autowired
	private GrxxDao dao;
	
	@Override
	public GrxxEntity findByUserid(String uid){
		return dao.findByUserid(uid);
	}

	@Override
	protected SecRepository<GrxxEntity, String> getDao() {
		return dao;
	}

}
