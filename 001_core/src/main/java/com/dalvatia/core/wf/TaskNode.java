/*
 * Mutable bean describing a task node of a process, with its keys, step id, name, candidate roles,
 * users and organisations, handler arrays and two flags. It has no logic. Lists and arrays are
 * stored and returned as the same references, so changes made from outside show here.
 */
package com.dalvatia.core.wf;

import java.util.List;

/**
 * 任务结点信息 -- 跳转等操作时会使用到！
 */
public class TaskNode {
    
	private String processKey;	//流程KEY
    private String taskKey;		//任务KEY
    private String stepId;		//阶段ID
    private String taskName;	//任务名称
    /**
     * A Boolean wrapper that is null until set, so unboxing it without a null check throws
     * NullPointerException.
     */
    private Boolean sfmr;		//任务模式，true代表为多人任务，false为单人任务
    
    private List<String> roles;	//处理角色
    private List<String> users;	//处理人
    private List<String> orgs;//处理部门
    
    /**
     * Nothing here keeps handlerIds and handlerNames the same length or in step with each other.
     */
    private String[] handlerIds;
    private String[] handlerNames;
    /**
     * A wrapper like sfmr, so it has three states: true, false or unset (null).
     */
    private Boolean lastTask;// 是否最后一次处理结点

    public String[] getHandlerIds() {
		return handlerIds;
	}

	public String[] getHandlerNames() {
		return handlerNames;
	}

	public Boolean getLastTask() {
		return lastTask;
	}

	public List<String> getOrgs() {
		return orgs;
	}

	public String getProcessKey() {
		return processKey;
	}

	public List<String> getRoles() {
		return roles;
	}
	
	public Boolean getSfmr() {
		return sfmr;
	}
	
	public String getStepId() {
		return stepId;
	}

	public String getTaskKey() {
		return taskKey;
	}

	public String getTaskName() {
		return taskName;
	}
	
	public List<String> getUsers() {
		return users;
	}

	public void setHandlerIds(String[] handlerIds) {
		this.handlerIds = handlerIds;
	}

	public void setHandlerNames(String[] handlerNames) {
		this.handlerNames = handlerNames;
	}

	public void setLastTask(Boolean lastTask) {
		this.lastTask = lastTask;
	}
	
	public void setOrgs(List<String> orgs) {
		this.orgs = orgs;
	}

	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public void setSfmr(Boolean sfmr) {
		this.sfmr = sfmr;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	/**
	 * The parameter is named name, but it sets taskName.
	 */
	public void setTaskName(String name) {
		this.taskName = name;
	}
	
	public void setUsers(List<String> users) {
		this.users = users;
	}

}
