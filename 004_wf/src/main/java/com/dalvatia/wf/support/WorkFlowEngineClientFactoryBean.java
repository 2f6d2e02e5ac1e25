/*
 * Spring factory bean that lazily builds one ActWorkFlowEngineClient on the first getObject call.
 * It wires in the engine, the security manager and a trace service, then initialises the client.
 * The same call hands the engine's repository service to ProcessDefinitionCache. For
 * ActProcessEngineImpl, it also registers the client back on the engine. Both setters must have
 * run before getObject.
 */
package com.dalvatia.wf.support;

import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.wf.engine.ActProcessEngine;
import com.dalvatia.wf.engine.impl.ActProcessEngineImpl;

import org.springframework.beans.factory.FactoryBean;

/**
 * 创建系统的流程客户端（ActWorkFlowEngineClient），设置流程引擎、安全管理器和流程跟踪服务，
 * 并登记到流程引擎上
 */
public class WorkFlowEngineClientFactoryBean implements FactoryBean<WorkFlowEngineClient> {

	private ActProcessEngine processEngine;

	private SecurityMgr securityMgr;

	private ActWorkFlowEngineClient client;

	@Override
	public synchronized WorkFlowEngineClient getObject() {
		if (client == null) {
			client = new ActWorkFlowEngineClient();
			client.setProcessEngine(processEngine);
			client.setSecurityMgr(securityMgr);
			client.traceService = new WorkflowTraceService(processEngine);
			// init runs only after the engine, security manager and trace service are all set.
			client.init();
			ProcessDefinitionCache.setRepositoryService(processEngine.getRepositoryService());
			if (processEngine instanceof ActProcessEngineImpl) {
				((ActProcessEngineImpl) processEngine).setWorkFlowEngineClient(client);
			}
		}
		return client;
	}

	@Override
	public Class<?> getObjectType() {
		return WorkFlowEngineClient.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	public void setProcessEngine(ActProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	public void setSecurityMgr(SecurityMgr securityMgr) {
		this.securityMgr = securityMgr;
	}
}
