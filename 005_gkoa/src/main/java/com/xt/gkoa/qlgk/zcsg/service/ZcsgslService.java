/*
 * The same save, load and logical-delete contract for ZcsgslEntity, plus listing every row that
 * shares one sgid.
 */
package com.xt.gkoa.qlgk.zcsg.service;

import com.xt.gkoa.qlgk.zcsg.entity.ZcsgslEntity;

import java.util.List;

public interface ZcsgslService {

	<S extends ZcsgslEntity> S save(S entity);
	
	ZcsgslEntity findOne(String id);
	
	void logicDelete(String id);
	
	List<ZcsgslEntity> queryBySgid(String sgid);
}
