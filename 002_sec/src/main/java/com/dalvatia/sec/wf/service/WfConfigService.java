/*
 * Service contract to load a task-point configuration by id or by process and task key, and to
 * save it.
 */
package com.dalvatia.sec.wf.service;

import com.dalvatia.sec.wf.entity.WfConfigEntity;

public interface WfConfigService{
	
	public WfConfigEntity findOne(String id);
	
	public WfConfigEntity findByProcessKeyAndTaskKey(String processKey, String taskKey);
	
	public WfConfigEntity save(WfConfigEntity wfConfig);
	
}
