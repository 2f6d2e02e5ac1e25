/*
 * Repository for step transitions: the annotated query returns only valid ('Y') steps leaving a
 * task point in a process.
 */
package com.dalvatia.sec.wf.dao;

import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.wf.entity.WfConfigStepEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface WfConfigStepDao extends SecRepository<WfConfigStepEntity, String>{
	
	@Query("SELECT m FROM WfConfigStepEntity m  WHERE m.processKey =?1 and m.taskKey=?2 and m.valid='Y'")
	public List<WfConfigStepEntity> findByProcessKeyAndTaskKey(String processKey, String taskKey);
	
	/**
	 * This query is derived from the method name and has no valid filter, so rows marked invalid
	 * are returned as well.
	 */
	public List<WfConfigStepEntity> findByProcessKeyAndTaskKeyAndNextTaskKey(String processKey, String taskKey, String nextTaskKey);
	
}
