/*
 * Describes one task that follows a submission, as listed in WfResult.nextInfo. Its fields are
 * package-private, and the groups list is kept and returned as the same reference.
 */
package com.dalvatia.core.wf;

import java.util.List;

/**
 * 下一阶段任务
 */
public class NextTask {
	String taskId;		//任务ID
	String assignee;	//任务接收人
	List<String> groups;	//任务分组

	public String getAssignee() {
		return assignee;
	}

	public List<String> getGroups() {
		return groups;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

}
