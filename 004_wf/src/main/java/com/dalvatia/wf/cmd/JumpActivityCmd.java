/*
 * Moves a workflow from one open task to a chosen activity within a single Activiti command,
 * completing the current task and creating new tasks directly rather than following the model's
 * transitions. execute picks a path from the current task: a task with a non-empty local
 * parallel_task_id whose key is not "ldps" takes the parallel path, and every other task takes the
 * normal one. Both paths first write taskVariables, plus parallel_task_run="false", onto the task,
 * delete it as completed, and read the WfConfigEntity for its process and task key. New tasks are
 * created one per entry in the "handlers" list, at an activity taken from the latest deployed
 * definition of the process key.
 */
package com.dalvatia.wf.cmd;

import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.util.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.history.HistoricVariableInstanceQuery;
import org.activiti.engine.impl.HistoricVariableInstanceQueryImpl;
import org.activiti.engine.impl.cmd.NewTaskCmd;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.impl.persistence.entity.HistoricVariableInstanceEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.ProcessDefinitionImpl;

/**
 * 通用task跳转
 * 
 */
public class JumpActivityCmd implements Command<Object> {
	/**
	 * Target activity id. In the parallel path an empty value selects the return-to-origin branch
	 * instead of a jump.
	 */
	private String activityId;
	private String taskId;
	private String jumpOrigin;
	/**
	 * Process-level variables: "next_step" and "handlers" are read from this map, and the whole
	 * map is copied onto every created task.
	 */
	private Map<String, Object> variables;
	/**
	 * Local variables written onto the completed task. Both paths put parallel_task_run into this
	 * map, so the caller's map is modified.
	 */
	private Map<String, Object> taskVariables;
	/**
	 * Supplies the workflow configuration service that holds the per-task WfConfigEntity rules.
	 */
	private DefaultSecurityMgr securityMgr;

	public JumpActivityCmd(DefaultSecurityMgr securityMgr, String taskId, String activityId, Map<String, Object> variables, Map<String, Object> taskVariables) {
		this(securityMgr, taskId, activityId, variables, taskVariables, "jump");
	}

	public JumpActivityCmd(DefaultSecurityMgr securityMgr, String taskId, String activityId, Map<String, Object> variables, Map<String, Object> taskVariables,
			String jumpOrigin) {
		this.activityId = activityId;
		this.taskId = taskId;
		this.jumpOrigin = jumpOrigin;
		this.variables = variables;
		this.taskVariables = taskVariables;
		this.securityMgr = securityMgr;
	}

	/**
	 * Example: a task with key "bl" and parallel_task_id "123" goes to executeParallel, while the
	 * same task with key "ldps", or a task without a parallel_task_id, goes to executeNormal.
	 */
	public Object execute(CommandContext commandContext) {
		TaskEntity t = commandContext.getTaskEntityManager().findTaskById(taskId);
		String parallelTaskid = (String) t.getVariableLocal("parallel_task_id");
		if (!"ldps".equals(t.getTaskDefinitionKey()) && !StringUtils.isEmpty(parallelTaskid)) {
			if (StringUtils.isEmpty(parallelTaskid)) {
				return executeParallel(commandContext);
			} else {
				return StringUtils.isEmpty(parallelTaskid) ? executeNormal(commandContext) : executeParallel(commandContext);
			}
		} else {
			return executeNormal(commandContext);
		}
	}

	/**
	 * Completes the task, then either ends the process or moves the execution to the target
	 * activity and creates one task per handler.
	 */
	private Object executeNormal(CommandContext commandContext) {
		TaskEntity t = commandContext.getTaskEntityManager().findTaskById(taskId);
		taskVariables.put("parallel_task_run", "false");
		t.setVariablesLocal(taskVariables);
		t.forceUpdate();
		// The third argument, false, deletes without cascading, and the completed reason records
		// the task as finished rather than cancelled.
		Context.getCommandContext().getTaskEntityManager().deleteTask(t, TaskEntity.DELETE_REASON_COMPLETED, false);
		ExecutionEntity exc = commandContext.getExecutionEntityManager().findExecutionById(t.getExecutionId());

		WfConfigEntity configEntity = securityMgr.getWfConfigService().findByProcessKeyAndTaskKey(exc.getProcessDefinition().getKey(), t.getTaskDefinitionKey());
		// The isDeleted checks below skip tasks already deleted in this command, such as the
		// current one.
		List<TaskEntity> todos = commandContext.getTaskEntityManager().findTasksByExecutionId(exc.getId());
		// If blgz is "1" or the task was recalled or returned, the other open tasks on this execution
		// are cancelled. Otherwise the jump waits until this was the last open task.
		if ("1".equals(configEntity.getBlgz()) || "被召回".equals(taskVariables.get("s_handle_result")) || "退回".equals(taskVariables.get("s_handle_result"))) {
			for (TaskEntity e : todos) {
				if (!e.isDeleted()) {
					Context.getCommandContext().getTaskEntityManager().deleteTask(e, TaskEntity.DELETE_REASON_DELETED, false);
				}
			}
		} else {
			for (TaskEntity e : todos) {
				if (!e.isDeleted()) {
					// Returning here leaves the execution where it is, so only the last open task
					// continues. Example: with three open tasks, the first two jumps stop here and
					// the third creates the next tasks.
					return exc;
				}
			}
		}

		// Next_step "_end" with config type "2" clears the execution's scope and variables, then
		// runs each activity that has no outgoing transitions.
		if ("_end".equals(variables.get("next_step")) && "2".equals(configEntity.getType())) {
			exc.destroyScope("finished");
			exc.removeVariables();
			exc.forceUpdate();
			ProcessDefinitionImpl processDefinition = exc.getProcessDefinition();
			for (ActivityImpl activityImpl : processDefinition.getActivities()) {
				List<PvmTransition> pvmTransitionList = activityImpl.getOutgoingTransitions();
				if (pvmTransitionList.isEmpty()) {
					exc.executeActivity(activityImpl);
				}
			}
			return exc;
		}

		// The activity comes from the latest deployed definition rather than the one this
		// execution runs, so the target and its config follow the newest model for the key.
		ActivityImpl activity = getLatestActivity(exc.getProcessDefinition().getKey(), activityId, commandContext);
		WfConfigEntity newActConfigEntity = securityMgr.getWfConfigService().findByProcessKeyAndTaskKey(exc.getProcessDefinition().getKey(), activity.getId());
		// If handlers is null, nothing else changes: the execution keeps its activity and no task
		// is created.
		List<String> users = (List<String>) variables.get("handlers");

		if (users != null) {
			// 执行也到目标环节：流程实例的当前环节和流程跟踪以它为准
			exc.setActivity(activity);
			for (String user : users) {
				// Each task gets a fresh id from the engine's generator, and the insert(exc) call
				// below is what stores it on the execution.
				String taskId = commandContext.getProcessEngineConfiguration().getIdGenerator().getNextId();
				TaskEntity task = (TaskEntity) new NewTaskCmd(taskId).execute(commandContext);
				task.setAssignee(user);
				task.setParentTaskId(this.taskId);
				task.setName((String) activity.getProperty("name"));
				task.setProcessDefinitionId(exc.getProcessDefinitionId());
				task.setProcessInstanceId(exc.getProcessInstanceId());
				task.setTaskDefinitionKey(activity.getId());
				task.setDescription("");
				task.setExecutionId(exc.getId());
				task.setVariables(variables);
				// Marking a new task with the completed task's id sends that task's own later jump
				// to executeParallel, where this id groups the siblings and names the task to
				// rebuild.
				if ("4".equals(newActConfigEntity.getType())) {
					task.setVariableLocal("parallel_task_id", this.taskId);
				}
				// Applies the same marking to the "ldps" or "fgldps" route into "sw"/"bl", even
				// when the target type is not "4".
				if (("ldps".equals(t.getTaskDefinitionKey()) || "fgldps".equals(t.getTaskDefinitionKey())) && "sw".equals(newActConfigEntity.getProcessKey()) && "bl".equals(newActConfigEntity.getTaskKey())) {
					task.setVariableLocal("parallel_task_id", this.taskId);
				}
				task.insert(exc);
			}
			return exc;
		} else {
			return exc;
		}
	}

	/**
	 * Runs the same completion steps as executeNormal. It then either returns toward the task that
	 * opened the parallel group (when activityId is empty) or opens further tasks at activityId.
	 */
	private Object executeParallel(CommandContext commandContext) {
		TaskEntity t = commandContext.getTaskEntityManager().findTaskById(taskId);
		// Id of the task that opened this parallel group, read before the task is deleted.
		String parallelTaskId = (String) t.getVariableLocal("parallel_task_id");
		taskVariables.put("parallel_task_run", "false");
		t.setVariablesLocal(taskVariables);
		t.forceUpdate();
		Context.getCommandContext().getTaskEntityManager().deleteTask(t, TaskEntity.DELETE_REASON_COMPLETED, false);
		ExecutionEntity exc = commandContext.getExecutionEntityManager().findExecutionById(t.getExecutionId());
		WfConfigEntity configEntity = securityMgr.getWfConfigService().findByProcessKeyAndTaskKey(exc.getProcessDefinition().getKey(), t.getTaskDefinitionKey());
		if (StringUtils.isEmpty(activityId)) {// 自由流回流直接点查重
			HistoricVariableInstanceQuery hisvarquery = new HistoricVariableInstanceQueryImpl(commandContext);
			// Reads the opening task's historic local variables: its parallel_task_run entry is
			// the marker for a pending return, and its parallel_task_id, if present, is the outer
			// group to restore.
			List<HistoricVariableInstance> hvis = hisvarquery.taskId(parallelTaskId).list();
			HistoricVariableInstance taskRun = null;
			HistoricVariableInstance taskParallelTaskid = null;
			if (hvis != null) {
				for (HistoricVariableInstance variableInstance : hvis) {
					if (variableInstance.getId() == null || variableInstance.getTaskId() == null) {
						continue;
					}
					if ("parallel_task_run".equals(variableInstance.getVariableName())) {
						taskRun = variableInstance;
					}
					if ("parallel_task_id".equals(variableInstance.getVariableName())) {
						taskParallelTaskid = variableInstance;
					}
				}
			}

			if (!"1".equals(configEntity.getBlgz())) {//非办结前需要校验是否所有人都已处理
				//判断是否有未处理
				List<TaskEntity> todos = commandContext.getTaskEntityManager().findTasksByExecutionId(exc.getId());
				for (TaskEntity todo : todos) {
					String todoParallelTaskId = (String) todo.getVariableLocal("parallel_task_id");
					// Another open task carrying the same parallel_task_id means the group is
					// unfinished. The current task is excluded by its id.
					if (parallelTaskId.equals(todoParallelTaskId) && !todo.getId().equals(this.taskId)) {
						return exc;
					}
				}
			}


			// 中间校验代码，先删除它，再由父节点生成一个新的
			if (taskRun != null) {
				// Rebuilds the opening task with the same assignee and task key, and restores its
				// own parallel_task_id so a nested group can later return one level up. Example:
				// task A in group X opens B and C with parallel id A; when C returns last, a new A
				// task is created with parallel id X.
				HistoricTaskInstanceEntity startTask = commandContext.getHistoricTaskInstanceEntityManager().findHistoricTaskInstanceById(parallelTaskId);
				ActivityImpl activity = getLatestActivity(exc.getProcessDefinition().getKey(), startTask.getTaskDefinitionKey(), commandContext);
				String taskId = commandContext.getProcessEngineConfiguration().getIdGenerator().getNextId();
				TaskEntity task = (TaskEntity) new NewTaskCmd(taskId).execute(commandContext);
				task.setAssignee(startTask.getAssignee());
				task.setParentTaskId(this.taskId);
				task.setName((String) activity.getProperty("name"));
				task.setProcessDefinitionId(exc.getProcessDefinitionId());
				task.setProcessInstanceId(exc.getProcessInstanceId());
				task.setTaskDefinitionKey(activity.getId());
				task.setDescription("");
				task.setExecutionId(exc.getId());
				task.setVariables(variables);
				if (taskParallelTaskid != null) {
					task.setVariableLocal("parallel_task_id", taskParallelTaskid.getValue());
				}
				task.insert(exc);
				((HistoricVariableInstanceEntity) taskRun).delete();
			}
			return exc;
		} else {//意见征求
			ActivityImpl activity = getLatestActivity(exc.getProcessDefinition().getKey(), activityId, commandContext);
			WfConfigEntity newActConfigEntity = securityMgr.getWfConfigService().findByProcessKeyAndTaskKey(exc.getProcessDefinition().getKey(), activity.getId());
			List<String> users = (List<String>) variables.get("handlers");
			if (users != null) {
				for (String user : users) {
					String taskId = commandContext.getProcessEngineConfiguration().getIdGenerator().getNextId();
					TaskEntity task = (TaskEntity) new NewTaskCmd(taskId).execute(commandContext);
					task.setAssignee(user);
					task.setParentTaskId(this.taskId);
					task.setName((String) activity.getProperty("name"));
					task.setProcessDefinitionId(exc.getProcessDefinitionId());
					task.setProcessInstanceId(exc.getProcessInstanceId());
					task.setTaskDefinitionKey(activity.getId());
					task.setDescription("");
					task.setExecutionId(exc.getId());
					task.setVariables(variables);
					// A type "4" target starts a new group keyed by this task. The
					// parallel_task_run written onto this task above is what the group's final
					// return finds in history.
					if ("4".equals(newActConfigEntity.getType())) {
						task.setVariableLocal("parallel_task_id", this.taskId);
						task.setVariableLocal("parallel_task_run", "false");
					} else if (!"1".equals(newActConfigEntity.getBlgz()) && ("bmbl".equals(activity.getId()) || "cb".equals(activity.getId()) || "bl".equals(activity.getId()) || "hb".equals(activity.getId()))) {
						task.setVariableLocal("parallel_task_id", parallelTaskId);
					}
					task.insert(exc);
				}
				return exc;
			} else {
				return exc;
			}
		}
	}

	/**
	 * Walks from the execution up through its parents until one holds a local value named
	 * variableName. It returns null if none does, and the cast fails if the value is not an
	 * Integer.
	 */
	protected Integer getLoopVariable(ActivityExecution execution, String variableName) {
		Object value = execution.getVariableLocal(variableName);
		ActivityExecution parent = execution.getParent();
		while (value == null && parent != null) {
			value = parent.getVariableLocal(variableName);
			parent = parent.getParent();

		}
		return (Integer) value;

	}

	private ActivityImpl getLatestActivity(String ProcessKey, String activityId, CommandContext commandContext) {
		ProcessDefinitionEntity pd = commandContext.getProcessEngineConfiguration().getDeploymentManager()
				.findDeployedLatestProcessDefinitionByKey(ProcessKey);
		ActivityImpl imp = pd.findActivity(activityId);
		return imp;
	}

}
