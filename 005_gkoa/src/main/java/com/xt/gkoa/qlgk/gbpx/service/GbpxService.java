/*
 * Contract for saving, loading by id, logically deleting and bulk deleting GbpxEntity records by
 * String id.
 */
package com.xt.gkoa.qlgk.gbpx.service;

import com.xt.gkoa.qlgk.gbpx.entity.GbpxEntity;

public interface GbpxService {

	public <S extends GbpxEntity> S save(S indo);
	
	public GbpxEntity findOne(String id);
	
	public void logicDelete(String id);
	
	public void delete(String[] ids);
}
