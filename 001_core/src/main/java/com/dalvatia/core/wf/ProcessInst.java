/*
 * Process instance record that adds a definition id, a business key, a suspended flag and process
 * variables to the fields it inherits. Its fields are package-private, so code in the same package
 * can set them directly.
 */
package com.dalvatia.core.wf;

import java.util.Map;

/**
 * 流程实例
 */
public class ProcessInst extends Execution {
	
	String processDefinitionId;		//流程定义ID
	String bizKey;					//业务KEY
	boolean suspended;				//是否挂起
	Map<String, Object> processVariables;		//流程变量
	

	public String getBizKey() {
		return bizKey;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	/**
	 * 请慎用，非必要不调用
	 */
	public Map<String, Object> getProcessVariables() {
		// Hands back the stored map itself, so any change the caller makes to it shows in this
		// object.
		return processVariables;
	}

	/**
	 * The superclass declares this accessor; this override reads the flag from this class's own
	 * field.
	 */
	@Override
	public boolean isSuspended() {
		return suspended;
	}

	public void setBizKey(String bizKey) {
		this.bizKey = bizKey;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public void setProcessVariables(Map<String, Object> processVariables) {
		this.processVariables = processVariables;
	}

	@Override
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}
	
}
