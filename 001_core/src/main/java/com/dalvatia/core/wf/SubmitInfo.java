/*
 * Collects what is needed to complete a workflow task. Several setters both store a field and copy
 * the value into the variables or taskVariables map under a WorkflowConsts key, so those maps hold
 * what is sent to the engine. Both maps are created on first access. Replacing a map with
 * setVariables or setTaskVariables after those setters drops the entries they copied in, so set
 * the maps first.
 */
package com.dalvatia.core.wf;

import com.dalvatia.core.utils.WorkflowConsts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务处理对象
 */
public class SubmitInfo {
	String taskId;			//任务ID
	String currUserId;		//当前结点处理人	
	String nextStep;		//下一步处理阶段			
	String bizName;			//业务名称	
	/**
	 * Defaults to false. Neither this flag nor currUserId nor taskId is copied into either map.
	 */
	boolean back = false;	//是否回退处理
	List<String> handlers;	//下一阶段处理人
	Map<String, Object> variables;		//流程变量
	Map<String, Object> taskVariables;	//任务变量
	String handleResult;	//处理结果
	String handleRemark;	//处理备注

	public String getBizName() {
		return bizName;
	}

	public String getCurrUserId() {
		return currUserId;
	}

	public String getHandleRemark() {
		return handleRemark;
	}

	public String getHandleResult() {
		return handleResult;
	}

	public List<String> getHandlers() {
		return handlers;
	}

	public String getNextStep() {
		return nextStep;
	}

	public String getTaskId() {
		return taskId;
	}

	public Map<String, Object> getTaskVariables() {
		// Created on first access, so callers never get null here even when setTaskVariables(null)
		// was called before. In that case a new empty map replaces the null.
		if(null == taskVariables){
			taskVariables = new HashMap<String, Object>();
		}
		return taskVariables;
	}

	public Map<String, Object> getVariables() {
		if(null == variables){
			variables = new HashMap<String, Object>();
		}
		return variables;
	}

	public boolean isBack() {
		return back;
	}

	public void setBack(boolean back) {
		this.back = back;
	}

	/**
	 * Writes into getVariables(). For example, setBizName("A") followed by setVariables(m) leaves
	 * m without WF_BIZ_NAME unless m already held it.
	 */
	public void setBizName(String bizName) {
		this.bizName = bizName;
		getVariables().put(WorkflowConsts.WF_BIZ_NAME, bizName);
	}

	public void setCurrUserId(String currUserId) {
		this.currUserId = currUserId;
	}

	public void setHandleRemark(String handleRemark) {
		this.handleRemark = handleRemark;
		// Goes into the task-level map, not the process-level one, as does setHandleResult below.
		getTaskVariables().put(WorkflowConsts.WF_HANDLER_REMARK, handleRemark);
	}

	public void setHandleResult(String handleResult) {
		this.handleResult = handleResult;
		getTaskVariables().put(WorkflowConsts.WF_HANDLER_RESULT, handleResult);
	}

	public void setHandlers(List<String> handlers) {
		// The same list object is placed in the map and in the field, so later changes to the
		// caller's list show in both.
		getVariables().put(WorkflowConsts.WF_BIZ_HANDLERS, handlers);
		this.handlers = handlers;
	}

	public void setNextStep(String nextStep) {
		getVariables().put(WorkflowConsts.WF_BIZ_NEXT_STEP, nextStep);
		this.nextStep = nextStep;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	@Deprecated
	public void setTaskVariables(Map<String, Object> taskVariables) {
		this.taskVariables = taskVariables;
	}

	/**
	 * Later calls to the copying setters write into this map, so the caller's map is changed.
	 * Passing null makes the next getVariables create a fresh empty map.
	 */
	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}
}
