/*
 * Contract for saving, loading by id and logically deleting JstaEntity records.
 */
package com.xt.gkoa.jsta.service;

import com.xt.gkoa.jsta.entity.JstaEntity;

public interface JstaService {
	<S extends JstaEntity> S save(S user, String defaultdeptno);
	<S extends JstaEntity> S save(S user);
	JstaEntity findOne(String id);
	
	public void logicDelete(String id);
}
