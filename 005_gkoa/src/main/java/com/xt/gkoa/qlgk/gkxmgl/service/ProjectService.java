/*
 * Service contract for ProjectEntity: save, logical and physical delete by id, load by id, and
 * listing by per_id.
 */
package com.xt.gkoa.qlgk.gkxmgl.service;

import com.xt.gkoa.qlgk.gkxmgl.entity.ProjectEntity;

import java.util.List;

public interface ProjectService {
	
	public <S extends ProjectEntity> S save(S entity);
	
	public void logicDelete(String id);
	
	public ProjectEntity findOne(String id);
	
	/**
	 * Returns the projects whose per_id equals the given value.
	 */
	public List<ProjectEntity> findAllByPerId(String per_id);
	
	public void delete(String id);
	
}
