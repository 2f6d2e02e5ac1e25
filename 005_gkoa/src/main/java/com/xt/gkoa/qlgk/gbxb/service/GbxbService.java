/*
 * Service contract for GbxbEntity: save, load by id, logical delete of one id, and delete by an
 * array of ids.
 */
package com.xt.gkoa.qlgk.gbxb.service;

import com.xt.gkoa.qlgk.gbxb.entity.GbxbEntity;

public interface GbxbService {
	
	public <S extends GbxbEntity> S save(S entity);

	public GbxbEntity findOne(String id);

	public void logicDelete(String id);
	
	public void delete(String[] ids);
	
}
