/*
 * Static cache of deployed process definitions keyed by definition id. setRepositoryService must
 * run first; WorkFlowEngineClientFactoryBean does this. Cache misses are then loaded through
 * RepositoryServiceImpl.
 */
package com.dalvatia.wf.support;

import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

/**
 * 已部署流程定义的缓存，按流程定义ID和活动ID取活动名称
 */
public class ProcessDefinitionCache {

	private static final Map<String, ProcessDefinitionEntity> MAP = new HashMap<String, ProcessDefinitionEntity>();

	private static RepositoryService repositoryService;

	public static void setRepositoryService(RepositoryService repositoryService) {
		ProcessDefinitionCache.repositoryService = repositoryService;
	}

	/**
	 * Synchronized so concurrent misses don't interleave on the HashMap; entries are never
	 * refreshed or removed once stored.
	 */
	static synchronized ProcessDefinitionEntity get(String processDefinitionId) {
		ProcessDefinitionEntity pde = MAP.get(processDefinitionId);
		if (pde == null) {
			// The cast requires the configured service to be Activiti's RepositoryServiceImpl.
			pde = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService)
					.getDeployedProcessDefinition(processDefinitionId);
			MAP.put(processDefinitionId, pde);
		}
		return pde;
	}

	/**
	 * 活动名称，找不到活动时为null
	 */
	public static String getActivityName(String processDefinitionId, String activityId) {
		ActivityImpl activity = get(processDefinitionId).findActivity(activityId);
		// The name is read from the activity's name property.
		return activity == null ? null : (String) activity.getProperty("name");
	}
}
