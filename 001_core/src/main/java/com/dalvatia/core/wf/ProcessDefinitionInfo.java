/*
 * Mutable bean describing a deployed process definition, with plain getters and setters and no
 * logic. It is used as the element type that queryProcessDefinition fills for paging.
 */
package com.dalvatia.core.wf;

import java.util.Date;

/**
 * 流程定义对象
 */
public class ProcessDefinitionInfo {

	private String processDefinitionId;

	private String deploymentId;

	private String processName;

	private String key;

	/**
	 * Held as a String, not a number, so callers that compare versions must parse it themselves.
	 */
	private String version;

	/**
	 * The Date is stored and returned as the same object, so changing it from outside also changes
	 * this bean.
	 */
	private Date deploymentTime;

	/**
	 * A Boolean wrapper, so it is null until set. Unboxing it into a boolean before it is set
	 * throws NullPointerException.
	 */
	private Boolean suspended;

	private String resourceName;

	private String diagramResourceName;
	
	public String getDeploymentId() {
		return deploymentId;
	}

	public Date getDeploymentTime() {
		return deploymentTime;
	}

	public String getDiagramResourceName() {
		return diagramResourceName;
	}

	public String getKey() {
		return key;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public String getProcessName() {
		return processName;
	}

	public String getResourceName() {
		return resourceName;
	}

	public Boolean getSuspended() {
		return suspended;
	}

	public String getVersion() {
		return version;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	public void setDeploymentTime(Date deploymentTime) {
		this.deploymentTime = deploymentTime;
	}

	public void setDiagramResourceName(String diagramResourceName) {
		this.diagramResourceName = diagramResourceName;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setSuspended(Boolean suspended) {
		this.suspended = suspended;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
