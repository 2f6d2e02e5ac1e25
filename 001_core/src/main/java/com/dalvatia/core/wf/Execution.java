/*
 * Plain record of one workflow execution, linked to its parent execution through parentId and to
 * its process instance through processInstanceId, with the current activity's id and name and an
 * ended flag that starts false.
 */
package com.dalvatia.core.wf;

/**
 * 流程执行（实例或分支）
 */
public class Execution {

	/**
	 * Fields have package access, so other classes in com.dalvatia.core.wf can read and write them
	 * without the accessors.
	 */
	String id;						//执行ID
	String parentId;				//父执行ID
	String processInstanceId;		//流程实例ID
	String activityId;				//当前活动ID
	String activityName;			//当前活动名称
	boolean ended;					//是否结束

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public boolean isEnded() {
		return ended;
	}

	public void setEnded(boolean ended) {
		this.ended = ended;
	}

	public boolean isSuspended() {
		return false;
	}

	public void setSuspended(boolean suspended) {
	}
}
