/*
 * Service contract for ViewflagEntity records: save and logical delete take the acting user's id,
 * and queryViewflag lists matching rows.
 */
package com.xt.gkoa.viewflag.service;

import com.xt.gkoa.viewflag.entity.ViewflagEntity;

import java.util.List;

public interface ViewflagService {

	<S extends ViewflagEntity> S save(S ve, String userId);

	ViewflagEntity findOne(String id);

	void logicDelete(ViewflagEntity entity, String userId);

	/**
	 * 根据条件查询
	 * @param wfid
	 * @param stepid
	 * @param uid
	 * @return
	 */
	List<ViewflagEntity> queryViewflag(String wfid, String stepid, String uid);

}
