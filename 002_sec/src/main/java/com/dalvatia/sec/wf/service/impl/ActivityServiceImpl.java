/*
 * Passes activity saves, deletes and lookups straight to an ActivityDao. init takes that DAO from
 * the inherited bean map under "activityDao", so init has to run before any other method.
 */
package com.dalvatia.sec.wf.service.impl;

import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.wf.dao.ActivityDao;
import com.dalvatia.sec.wf.entity.ActivityEntity;
import com.dalvatia.sec.wf.service.ActivityService;

import java.util.List;

public class ActivityServiceImpl extends BaseSecurityService implements ActivityService {
	private ActivityDao dao = null;

	@Override
	public void saveAuted(List<ActivityEntity> entitys) {
		// A null list is accepted and saves nothing. Otherwise each entity goes to the DAO in its
		// own save call.
		if(entitys != null){
			for(ActivityEntity entity : entitys)
				dao.save(entity);
		}
	}

	@Override
	public void delete(ActivityEntity entity) {
		dao.delete(entity);
	}
	@Override
	public List<ActivityEntity> findOnes(String tk, String nk, String dir) {
		return dao.findAll(tk, nk, dir);
	}

	@Override
	public void init() {
		dao = (ActivityDao) this.getBeans().get("activityDao");
		Assert.notNull(dao);		
	}

	@Override
	public void deleteByWfidAndCurrActAndDir(String wfid, String currAct, String dir) {
		dao.deleteByWfidAndCurrActAndDir(wfid, currAct, dir);		
	}
}
