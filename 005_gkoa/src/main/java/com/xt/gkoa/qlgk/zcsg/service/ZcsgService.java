/*
 * Contract for saving, loading by id and logically deleting ZcsgEntity records.
 */
package com.xt.gkoa.qlgk.zcsg.service;

import com.xt.gkoa.qlgk.zcsg.entity.ZcsgEntity;

public interface ZcsgService {

	<S extends ZcsgEntity> S save(S entity);
	
	ZcsgEntity findOne(String id);
	
	void logicDelete(String id);
	
}
