/*
 * Builds a custom Activiti engine in place of the default one. After init() it wraps this
 * configuration in ActProcessEngineImpl and attaches an ActServiceImpl. It then marks the engines
 * registry initialized and auto-deploys resources through the new engine.
 */
package com.dalvatia.wf.engine.impl;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngines;
import org.activiti.spring.SpringProcessEngineConfiguration;

/**
 * 流程引擎配置：构建ActProcessEngineImpl（带ActService），再自动部署流程定义
 */
public class ActProcessEngineConfiguration extends SpringProcessEngineConfiguration {

	@Override
	public ProcessEngine buildProcessEngine() {
		init();
		ActProcessEngineImpl processEngine = new ActProcessEngineImpl(this);
		ActServiceImpl actService = new ActServiceImpl();
		// ActService runs its commands through the engine's own command executor, which init() has
		// already set up.
		actService.setCommandExecutor(getCommandExecutor());
		processEngine.setActService(actService);
		ProcessEngines.setInitialized(true);
		autoDeployResources(processEngine);
		return processEngine;
	}
}
