/*
 * Process engine that keeps Activiti's standard behaviour from its configuration and also carries
 * two extra objects, a service and a workflow client, which are supplied only through setters. The
 * constructor sets neither of them, so both getters return null until the matching setter has run.
 */
package com.dalvatia.wf.engine.impl;

import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.wf.engine.ActProcessEngine;
import com.dalvatia.wf.engine.ActService;

import org.activiti.engine.impl.ProcessEngineImpl;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;

public class ActProcessEngineImpl extends ProcessEngineImpl implements ActProcessEngine {

	protected ActService actService;


	public ActProcessEngineImpl(
			ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	public ActService getActService() {
		return actService;
	}
	public WorkFlowEngineClient getWorkFlowEngineClient() {
		return workFlowEngineClient;
	}

	private WorkFlowEngineClient workFlowEngineClient;
	public void setActService(ActService actService) {
		this.actService = actService;
	}
	public void setWorkFlowEngineClient(WorkFlowEngineClient workFlowEngineClient) {
		this.workFlowEngineClient = workFlowEngineClient;
	}

}
