/*
 * Service contract for GkxmglEntity: save, logical delete by id, and load by id.
 */
package com.xt.gkoa.qlgk.gkxmgl.service;

import com.xt.gkoa.qlgk.gkxmgl.entity.GkxmglEntity;

public interface GkxmglService {
	
	public <S extends GkxmglEntity> S save(S entity);
	
	public void logicDelete(String id);
	
	public GkxmglEntity findOne(String id);
	
}
