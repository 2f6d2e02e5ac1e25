/*
 * Spring service that implements GdlshService on GkoaBaseService. Its own code only hands the
 * injected GdlshDao to the base class through the getDao hook.
 */
package com.xt.gkoa.swgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.swgl.dao.GdlshDao;
import com.xt.gkoa.swgl.entity.GdlshEntity;
import com.xt.gkoa.swgl.service.GdlshService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GdlshServiceImpl extends GkoaBaseService<GdlshEntity, String> implements GdlshService{

	@Autowired
	private GdlshDao dao;
	
	@Override
	protected SecRepository<GdlshEntity, String> getDao() {
		return dao;
	}
	
	
}
