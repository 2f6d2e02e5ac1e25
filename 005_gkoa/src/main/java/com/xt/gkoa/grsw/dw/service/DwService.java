/*
 * Operations the controller needs: save, logical delete, lookup by id and listing by owner.
 */
package com.xt.gkoa.grsw.dw.service;

import com.xt.gkoa.grsw.dw.entity.DwEntity;

import java.util.List;

public interface DwService {
	<S extends DwEntity> S save(S entity);
	
	void logicDelete(String id);
	
	List<DwEntity> findDwByuserid(String userid);
	
	DwEntity findOne(String id);
}
