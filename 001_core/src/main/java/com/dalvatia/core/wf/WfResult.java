/*
 * Result of submitting a task, holding an instance id, an array of URLs and the list of next
 * tasks. The instance id is a primitive long, so it reads 0 until set.
 */
package com.dalvatia.core.wf;

import java.util.List;

/**
 * 提交任务返回结果
 */
public class WfResult {
	long workflowInstanceId;
	String[] url;
	List<NextTask> nextInfo;
	
	
	public List<NextTask> getNextInfo() {
		return nextInfo;
	}
	public String[] getUrl() {
		return url;
	}
	public long getWorkflowInstanceId() {
		return workflowInstanceId;
	}
	public void setNextInfo(List<NextTask> nextInfo) {
		this.nextInfo = nextInfo;
	}
	/**
	 * Stores the caller's array without copying it.
	 */
	public void setUrl(String[] urls) {
		this.url = urls;
	}
	public void setWorkflowInstanceId(long workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}

}
