/*
 * Builds diagram data for a running process instance. It finds the instance's definition through
 * ProcessDefinitionCache. It returns one map per activity with its id, name, type, position, size
 * and whether it is currently active.
 */
package com.dalvatia.wf.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

/**
 * 流程跟踪：给出流程实例所在流程图中每个活动的位置、大小、名称，以及是否为当前活动
 */
public class WorkflowTraceService {

	private final ProcessEngine processEngine;

	public WorkflowTraceService(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	public List<Map<String, Object>> traceProcess(String processInstanceId) throws Exception {
		// Only running instances are found here; for an unknown or finished id the lookups below
		// fail with an exception.
		ProcessInstance processInstance = processEngine.getRuntimeService().createProcessInstanceQuery()
				.processInstanceId(processInstanceId).singleResult();
		List<String> activeIds = processEngine.getRuntimeService().getActiveActivityIds(processInstanceId);
		ProcessDefinitionEntity pde = ProcessDefinitionCache.get(processInstance.getProcessDefinitionId());
		List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
		// getActivities returns the definition's top-level activities, so activities nested inside
		// sub-processes get no entry.
		for (ActivityImpl activity : pde.getActivities()) {
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("id", activity.getId());
			info.put("name", activity.getProperty("name"));
			info.put("type", activity.getProperty("type"));
			info.put("x", activity.getX());
			info.put("y", activity.getY());
			info.put("width", activity.getWidth());
			info.put("height", activity.getHeight());
			// currentActiviti is true when the activity id is among the instance's active ids, for
			// example a user task that is waiting.
			info.put("currentActiviti", activeIds.contains(activity.getId()));
			infos.add(info);
		}
		return infos;
	}
}
