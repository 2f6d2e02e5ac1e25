/*
 * Repository for task-point configuration whose single query returns the row matching a process
 * key and task key whose valid column is 'Y'.
 */
package com.dalvatia.sec.wf.dao;

import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.wf.entity.WfConfigEntity;

import org.springframework.data.jpa.repository.Query;

public interface WfConfigDao extends SecRepository<WfConfigEntity, String>{
	
	@Query("SELECT m FROM WfConfigEntity m  WHERE m.processKey =?1 and m.taskKey=?2 and m.valid='Y'")
	public WfConfigEntity findByProcessKeyAndTaskKey(String processKey, String taskKey);
	
}
