/*
 * Operations the Zm service offers: save, logicDelete and findOne by id, plus per-user lookup.
 */
package com.xt.gkoa.grsw.zm.service;

import com.xt.gkoa.grsw.zm.entity.ZmEntity;

import java.util.List;

public interface ZmService {
	<S extends ZmEntity> S save(S generalEntity);
	void logicDelete(String id);
	ZmEntity findOne(String id);
	List<ZmEntity> findByUid(String uid);
}
