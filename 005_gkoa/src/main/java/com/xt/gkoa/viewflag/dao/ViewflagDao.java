/*
 * Repository for ViewflagEntity rows in t_oa_viewflag, with one native query that lists a user's
 * rows for a given wfid and step name.
 */
package com.xt.gkoa.viewflag.dao;

import com.xt.gkoa.viewflag.entity.ViewflagEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface ViewflagDao extends SecRepository<ViewflagEntity, String> {

	/**
	 * Parameters bind by position, and rows with record_status 9 are left out.
	 */
	@Query(value = "select * from t_oa_viewflag where wfid = ?1 and stepname = ?2 and userid =?3 and record_status <> 9", nativeQuery = true)
	List<ViewflagEntity> queryViewflag(String wfid, String stepname,
			String uid);

}
