/*
 * Repository for ProjectEntity rows, adding a native lookup by the per_id column.
 */
package com.xt.gkoa.qlgk.gkxmgl.dao;

import com.xt.gkoa.qlgk.gkxmgl.entity.ProjectEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface ProjectDao extends SecRepository<ProjectEntity, String> {
	
	
	/**
	 * Native SQL on t_oa_project that binds the first argument to per_id. A null argument matches
	 * no rows, because "per_id = NULL" is never true in SQL.
	 */
	@Query(value = "select * from t_oa_project where per_id=?1",nativeQuery=true)
	public List<ProjectEntity> queryByParams(String per_id);
}
