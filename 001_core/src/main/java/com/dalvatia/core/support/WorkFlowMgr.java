package com.dalvatia.core.support;

import com.dalvatia.core.wf.WorkFlowEngineClient;

/**
 * 工作流获取接口，用以获取工作流引擎操作客户端。
 */
public interface WorkFlowMgr {

	/**
	 * 获取工作流引擎操作客户端
	 * @return
	 */
	WorkFlowEngineClient workFlowEngineClient();
}
