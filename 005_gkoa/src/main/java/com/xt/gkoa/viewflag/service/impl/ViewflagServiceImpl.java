/*
 * Spring service for ViewflagEntity records. It passes the injected ViewflagDao to GkoaBaseService
 * through getDao, and the base class supplies save, findOne and logicDelete. queryViewflag goes
 * straight to the DAO's native query.
 */
package com.xt.gkoa.viewflag.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.viewflag.dao.ViewflagDao;
import com.xt.gkoa.viewflag.entity.ViewflagEntity;
import com.xt.gkoa.viewflag.service.ViewflagService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ViewflagServiceImpl extends
		GkoaBaseService<ViewflagEntity, String> implements ViewflagService {
	@Autowired
	private ViewflagDao dao;

	@Override
	protected SecRepository<ViewflagEntity, String> getDao() {
		return this.dao;
	}

	@Override
	public List<ViewflagEntity> queryViewflag(String wfid, String stepname,
			String uid) {
		// Adds no filtering of its own; the DAO query already skips rows whose record_status is 9.
		return this.dao.queryViewflag(wfid, stepname, uid);
	}
}
