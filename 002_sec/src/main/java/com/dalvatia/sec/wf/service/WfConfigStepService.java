/*
 * Service contract for transitions between task points: lookups by process and task key,
 * optionally narrowed by next task key, lookup by id, and saving steps either for a WfConfigEntity
 * from a string or from a list.
 */
package com.dalvatia.sec.wf.service;

import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.sec.wf.entity.WfConfigStepEntity;

import java.util.List;

public interface WfConfigStepService{
	
	public List<WfConfigStepEntity> findByProcessKeyAndTaskKey(String processKey, String taskKey);
	public List<WfConfigStepEntity> findByProcessKeyAndTaskKeyAndNextTaskKey(String processKey, String taskKey, String nextTaskKey);
	public WfConfigStepEntity findOne(String id);
	
	public void saveWfConfigStepMap(WfConfigEntity wfConfig, String nextTaskStr);
	
	/**
	 * 保存下一环节记录
	 */
	public void save(List<WfConfigStepEntity> steps);
	
}
