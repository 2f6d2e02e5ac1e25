/*
 * Adapts the platform's workflow client interface onto an Activiti process engine: it starts
 * instances, moves tasks forward, and lists to-do, history and step information by task, user or
 * business key. Work on a task has two paths: the one-argument complete routes through jump, which
 * runs JumpActivityCmd inside the engine's command executor to a caller-chosen activity, while
 * complete with jump false stores task-local variables and lets the engine follow the model's
 * flows. Both paths then read the instance's active tasks back through getNextTask. Routing,
 * handler lists and last-step rules come from the WfConfig config, step and handler entities,
 * reached by casting securityMgr to DefaultSecurityMgr. Process definitions are looked up through
 * a static map shared by every instance of the class, and processEngine and securityMgr must be
 * set through their setters before any call.
 */
package com.dalvatia.wf.support;

import com.dalvatia.core.base.service.BaseService;
import com.dalvatia.core.exception.BizException;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.utils.WorkflowConsts;
import com.dalvatia.core.wf.NextTask;
import com.dalvatia.core.wf.ProcessDefinitionInfo;
import com.dalvatia.core.wf.ProcessInst;
import com.dalvatia.core.wf.StepNode;
import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WFStartInfo;
import com.dalvatia.core.wf.WfResult;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.wf.entity.WfConfigClrEntity;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.sec.wf.entity.WfConfigStepEntity;
import com.dalvatia.util.StringUtils;
import com.dalvatia.wf.cmd.JumpActivityCmd;
import com.dalvatia.wf.engine.ActProcessEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.ManagementService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.impl.ProcessEngineImpl;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.ProcessDefinitionImpl;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.NativeTaskQuery;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.activiti.image.ProcessDiagramGenerator;

final class ActWorkFlowEngineClient extends BaseService implements WorkFlowEngineClient {
	
	/**
	 * Maps a process definition id to its definition and is shared by all instances of the class.
	 * In this class it is only read and added to, through getProcessDefinition. The synchronized
	 * wrapper makes each single get or put atomic.
	 */
	protected static Map<String, ProcessDefinition> PROCESS_DEFINITION_CACHE = Collections.synchronizedMap(new HashMap<String, ProcessDefinition>());
	
	/**
	 * Source of every engine service used here. readResource also casts it to ProcessEngineImpl to
	 * reach the engine configuration.
	 */
	protected ActProcessEngine processEngine;
	
	/**
	 * Used for user, role and org lookups. findNextNodes, findTaskNodeByTaskId, findUserByStepId
	 * and jump cast it to DefaultSecurityMgr, so any other implementation fails with a
	 * ClassCastException in those methods.
	 */
	protected SecurityMgr securityMgr;
	
	/**
	 * Read only by traceProcess, which hands the whole trace to it.
	 */
	protected WorkflowTraceService traceService;

	@Override
	public void claim(String taskId, String userId) {
		Task task = processEngine.getTaskService()
				.createTaskQuery().taskId(taskId).singleResult();
		// Any existing assignee is rejected here, including userId itself, so a second claim by
		// the same user also throws instead of passing through to the engine.
		if(StringUtils.hasLength(task.getAssignee())) {
			throw new ActivitiException("task.already.claimed");
		}
		processEngine.getTaskService().claim(taskId, userId);
	}

	/**
	 * Completes the task by jumping to submitInfo.getNextStep(), so the caller, not the model's
	 * sequence flows, picks the target activity. Only an active task is accepted, so a suspended
	 * or finished task ends in the BizException.
	 */
	@Override
	public WfResult complete(SubmitInfo submitInfo) {
		Assert.notNull(submitInfo, "任务完成信息不能为空！");
		Assert.hasLength(submitInfo.getTaskId(), "任务唯一标识不能为空！");
		Task task = processEngine.getTaskService().createTaskQuery().taskId(submitInfo.getTaskId())
					.active().singleResult();

		if(task == null) {
			throw new BizException("任务不存在或已经被处理！");
		}
		// For a back submission the handlers are rebuilt from the assignees of every earlier task
		// of this instance at the target activity. Returning to a step therefore sends it to the
		// people who handled it before. The list is not deduplicated: if "audit" ran twice with
		// u1, handlers become [u1, u1].
		if(submitInfo.isBack()) {
			List<HistoricTaskInstance> tasks = getHistoricTaskInstance(task.getId(), submitInfo.getNextStep());
			Assert.notEmpty(tasks, "未找到历史任务！");
			List<String> handlers = new ArrayList<String>();
			for(HistoricTaskInstance t : tasks) {
				handlers.add(t.getAssignee());
			}
			submitInfo.setHandlers(handlers);
		}
		// If submitInfo.getVariables() is null, jump fills the handler variable with the current
		// task's assignee.
		this.jump(task.getId(), submitInfo.getNextStep(), submitInfo.getVariables(), submitInfo.getTaskVariables());
		// Queried after the jump so the result shows the tasks the command created, together with
		// any parallel tasks of the instance still open.
		List<NextTask> nextList = getNextTask(task.getProcessInstanceId());
		WfResult result = new WfResult();
		result.setNextInfo(nextList);
		return result;
	}
	
	@Override
	public WfResult complete(SubmitInfo submitInfo, boolean jump) {
		if(jump) {
			return complete(submitInfo);
		}
		Assert.notNull(submitInfo, "任务完成信息不能为空！");
		Assert.hasLength(submitInfo.getTaskId(), "任务唯一标识不能为空！");
		Task task = processEngine.getTaskService().createTaskQuery().taskId(submitInfo.getTaskId())
				.active().singleResult();
		
		if(task == null) {
			throw new BizException("任务不存在或已经被处理！");
		}
		
		//记录任务信息
		processEngine.getTaskService().setVariablesLocal(task.getId(), submitInfo.getTaskVariables());
		
		// Task-local variables must be written before complete, because the finished task can no
		// longer take runtime variables. Once written, they stay in history under this task id,
		// where histroyTask2WorkItem reads s_handle_result and s_handle_remark.
		processEngine.getTaskService().complete(task.getId(), submitInfo.getVariables());
		List<NextTask> nextList = getNextTask(task.getProcessInstanceId());
		WfResult result = new WfResult();
		result.setNextInfo(nextList);
		
		return result;
	}

	@Override
	public ProcessInst create(WFStartInfo info) {
		// The returned ProcessInst carries only the business key and the definition id.
		// createIntenal has already made the starting user the assignee of the first tasks.
		ProcessInstance processInstance = createIntenal(info);
		ProcessInst inst = new ProcessInst();
		inst.setBizKey(processInstance.getBusinessKey());
		inst.setProcessDefinitionId(processInstance.getProcessDefinitionId());
		return inst;
	}
	
	/**
	 * Starts an instance and, when the start leaves exactly one active task, submits it at once to
	 * info.getNextStep() through the jump path. With no active task or with several parallel ones,
	 * the instance stays as started and nothing is submitted.
	 */
	public ProcessInst createAndFinishFirstStep(WFStartInfo info) {
		ProcessInstance processInstance = createIntenal(info);

		List<Task> tasks = processEngine.getTaskService().createTaskQuery()
				.processInstanceId(processInstance.getId())
				.active().orderByTaskCreateTime()
				.asc().list();
		if(tasks.size() == 1) {
			Task t = tasks.get(0);
			// createIntenal has already set the start user as assignee, so this claim runs only
			// when that user id is empty or null.
			if(!StringUtils.hasLength(t.getAssignee())) {
				claim(t.getId(), info.getStartUserId());
			}
			// Only the handlers and task variables are copied into the submission. The start
			// variables of info already went into the instance in createIntenal.
			SubmitInfo submitInfo = new SubmitInfo();
			submitInfo.setTaskId(t.getId());
			submitInfo.setNextStep(info.getNextStep());
			submitInfo.setHandlers(info.getHandlers());
			submitInfo.getTaskVariables().putAll(info.getTaskVariables());
			this.complete(submitInfo);
		}
		ProcessInst inst = new ProcessInst();
		inst.setBizKey(processInstance.getBusinessKey());
		inst.setProcessDefinitionId(processInstance.getProcessDefinitionId());
		return inst;
	}
	
	private ProcessInstance createIntenal(WFStartInfo info) {
		// Set before the start so the engine records this user as the instance's start user.
		processEngine.getIdentityService().setAuthenticatedUserId(info.getStartUserId());
		ProcessInstance processInstance =  processEngine.getRuntimeService()
				.startProcessInstanceByKey(info.getProcessDefinitionKey(), info.getBusinessKey(),
						info.getVariables());
		
		List<Task> tasks = processEngine.getTaskService().createTaskQuery()
				.processInstanceId(processInstance.getId())
				.active().orderByTaskCreateTime()
				.asc().list();
		// Every active task after start is given to the starting user, replacing any assignee that
		// came from the process model.
		for(Task t : tasks) {
			t.setAssignee(info.getStartUserId());
			processEngine.getTaskService().saveTask(t); 
		}
		return processInstance;
	}

	@Override
	public void deleteDeployment(String deploymentId, boolean delete) {
		// The delete flag is Activiti's cascade switch. When it is true, running instances and
		// history of the deployment are removed as well.
		processEngine.getRepositoryService().deleteDeployment(deploymentId, delete);
	}

	/**
	 * 终止流程：记下任务变量后删除任务所在的流程实例（历史中记为已结束，原因"终止"）。
	 * 跳转命令只在结束类环节（配置type为2）结束流程，不能用于从任意环节终止
	 */
	@Override
	public boolean endProcess(String taskId, Map<String, Object> taskVariables) {
		Task task = processEngine.getTaskService().createTaskQuery().taskId(taskId).singleResult();
		// Variables are stored on the task before the instance is deleted, so they stay in history
		// under this task id.
		processEngine.getTaskService().setVariablesLocal(taskId, taskVariables);
		processEngine.getRuntimeService().deleteProcessInstance(task.getProcessInstanceId(), "终止");
		return true;
	}

	@Override
	public ActivityImpl findActivitiImpl(String taskId, String activityId) {
		TaskEntity task = (TaskEntity) processEngine.getTaskService().createTaskQuery()
				.taskId(taskId).singleResult();
		//取得流程定义
		ProcessDefinitionEntity processDefinition = (ProcessDefinitionEntity) ((RepositoryServiceImpl)processEngine.getRepositoryService())
				.getDeployedProcessDefinition(task.getProcessDefinitionId());
		//获取当前活动节点ID
		if(StringUtils.isEmpty(activityId)) {
			activityId = task.getTaskDefinitionKey();
		}
	
		//根据流程定义，获取该流程实例的结束节点
		if(activityId.equalsIgnoreCase("_end")){
			for(ActivityImpl activityImpl:processDefinition.getActivities()){
				List<PvmTransition> pvmTransitionList = activityImpl.getOutgoingTransitions();
				if(pvmTransitionList.isEmpty()){
					return activityImpl;
				}
			}
		}

		//根据节点ID，获取对应的活动节点
		return (ActivityImpl) ((ProcessDefinitionImpl) processDefinition).findActivity(activityId);
	}

	@Override
	public List<TaskNode> findBackNodes(String taskId) {
		// Always throws. Back targets are given to the one-argument complete through
		// SubmitInfo.isBack and getNextStep instead.
		throw new BizException("不支持此方法");
	}

	@Override
	public List<TaskNode> findBackNodesByActivity(String activity, String wfid) {
		throw new BizException("不支持此方法");
	}
	
	/**
	 * Returns every historic task, running or finished, that has the given definition key in the
	 * same instance as taskId. The order is the engine's default.
	 */
	private List<HistoricTaskInstance> getHistoricTaskInstance(String taskId , String activityId) {
		TaskEntity task = (TaskEntity) processEngine.getTaskService().createTaskQuery()
				.taskId(taskId).singleResult();
		List<HistoricTaskInstance> tasks = processEngine.getHistoryService()
				.createHistoricTaskInstanceQuery().taskDefinitionKey(activityId)
				.processInstanceId(task.getProcessInstanceId()).list();
		return tasks;
	}

	@Override
	public List<TaskNode> findNextNodes(TaskNode node) {
		DefaultSecurityMgr mgr = (DefaultSecurityMgr)securityMgr;
		List<WfConfigStepEntity> steps = mgr.getWfConfigStepService()
					.findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
		List<TaskNode> nodeList = new ArrayList<TaskNode>();
		if(steps != null) {
			for(WfConfigStepEntity step : steps) {
				TaskNode nextNode = new TaskNode();
				nextNode.setProcessKey(step.getProcessKey());
				nextNode.setTaskName(step.getNextTaskName());
				nextNode.setTaskKey(step.getNextTaskKey());
				// This second assignment wins, so every result node carries the requesting node's
				// process key rather than the step's.
				nextNode.setProcessKey(node.getProcessKey());
				nextNode.setStepId(step.getId());
				nextNode.setSfmr(step.getSfmr());
				nodeList.add(nextNode);
				List<WfConfigClrEntity> clrs = mgr.getWfConfigClrService()
							.findByProcessKeyAndTaskKeyAndType(step.getProcessKey(),
									step.getNextTaskKey(), "3");
				// Collections.sort needs WfConfigClrEntity to be Comparable, and that natural
				// order sets the order of the handlers.
				Collections.sort(clrs);
				List<String> clrNames = new ArrayList<String>();
				List<String> clrIds = new ArrayList<String>();
				for(WfConfigClrEntity clr : clrs) {
					if("3".equals(clr.getType())) {
						User u = mgr.userService().findById(clr.getClrid());
						if(u != null && u.getValid()) {
							clrIds.add(u.getId());
							clrNames.add(u.getName());
						}
					} else {
						clrIds.add(clr.getClrid());
						clrNames.add(clr.getClrmc());
					}
				}
				// The two arrays are parallel: handlerNames[i] names handlerIds[i].
				nextNode.setHandlerIds(clrIds.toArray(new String[clrIds.size()]));
				nextNode.setHandlerNames(clrNames.toArray(new String[clrNames.size()]));
			}
			return nodeList;
		}
		
		return nodeList;
	}

	@SuppressWarnings("all")
	@Override
	@Deprecated
	public List<TaskNode> findJumpNodesByActivity(String activity, String wfid) {
		throw new BizException("不支持此方法");
	}

	@SuppressWarnings("all")
	@Override
	public List<TaskNode> findProcessSteps(String wfkey) {
		Assert.notNull(wfkey, "流程key不能为空！");
		List<ActivityImpl> rtnList = null;
		ProcessDefinitionEntity pd = (ProcessDefinitionEntity) processEngine.getRepositoryService()
				.createProcessDefinitionQuery().processDefinitionKey(wfkey).latestVersion()
				.active().singleResult();
		pd = (ProcessDefinitionEntity) (((RepositoryServiceImpl) processEngine.getRepositoryService()).getDeployedProcessDefinition(pd.getId()));
		List<ActivityImpl> acts = pd.getActivities();
		rtnList = new ArrayList<ActivityImpl>();
		for(ActivityImpl a : acts) {
			String type = (String) a.getProperty("type");
			if(type.equalsIgnoreCase("userTask")) {
				rtnList.add(a);
			}
		}
		List<TaskNode> nodeList = new ArrayList<TaskNode>();
		for(ActivityImpl a : rtnList) {
			TaskNode node = new TaskNode();
			node.setProcessKey(wfkey);
			node.setTaskKey(a.getId());
			// String concatenation turns a missing name property into the text "null".
			node.setTaskName(a.getProperty("name") + "");
			nodeList.add(node);
		}
		return nodeList;
	}

	@Override
	public List<String> findRoleByCodeAndOrgCode(String code, String org) {
		org = getOrgCode(org);
		
		List<Role> roles = securityMgr.roleService().findByCodeAndOrgCodeIn(code, Collections.singletonList(org));
		List<String> roleStrs = new ArrayList<String>(roles.size());
		for(Role r : roles) {
			roleStrs.add(r.getId());
		}
		return roleStrs;
	}
	
	@Override
	public List<String> findRoleByCodeAndPOrgCode(String code, String org) {
		org = getOrgCode(org);
		
		List<Role> roles = securityMgr.roleService().findByCodeAndPOrgCode(code, org);
		List<String> roleStrs = new ArrayList<String>(roles.size());
		for(Role r : roles) {
			roleStrs.add(r.getId());
		}
		return roleStrs;
	}
	
	@Override
	public List<String> findRoleByCodeAndSubOrgCode(String code, String org) {
		org = getOrgCode(org);
		
		List<Role> roles = securityMgr.roleService().findByCodeAndSubOrgCode(code, org);
		List<String> roleStrs = new ArrayList<String>(roles.size());
		for(Role r : roles) {
			roleStrs.add(r.getId());
		}
		return roleStrs;
	}

	@Override
	public List<String> findRoleByOrgCode(String orgCode) {
		orgCode = getOrgCode(orgCode);
		List<Role> roles = securityMgr.roleService().findByOrgCode(orgCode);
		List<String> roleStrs = new ArrayList<String>(roles.size());
		for(Role r : roles) {
			roleStrs.add(r.getId());
		}
		return roleStrs;
	}

	@Override
	public List<String> findUserByOrgCode(String orgCode) {
		orgCode = getOrgCode(orgCode);
		List<Org> orgs = securityMgr.orgService().findByCode(orgCode);
		List<String> userIds = new ArrayList<String>();
		for(Org o : orgs) {
			List<User> users = securityMgr.userService().findByOrg(o.getId());
			for(User u : users) {
				userIds.add(u.getId());
			}
		}
		return userIds;
	}
	
	/**
	 * Reports the instance's active tasks in creation order, oldest first, with only the task id
	 * and assignee filled in.
	 */
	private List<NextTask> getNextTask(String processInstanceId) {
		List<Task> newtasks = processEngine.getTaskService().createTaskQuery().processInstanceId(processInstanceId)
				.active().orderByTaskCreateTime().asc().list();
		List<NextTask> nextList = new ArrayList<NextTask>();
		for(Task nt : newtasks) {
			NextTask info = new NextTask();
			info.setTaskId(nt.getId());
			info.setAssignee(nt.getAssignee());
			nextList.add(info);
		}
		return nextList;
	}
	
	private String getOrgCode(String orgCode) {
		// "currUserOrg" is resolved to the code of the current user's org. Any other value, null
		// included, is returned unchanged.
		if("currUserOrg".equals(orgCode)) {
			Org orgEntity = securityMgr.orgService().findOne(securityMgr.getCurrUser().getOrg());
			return orgEntity.getCode();
		} else {
			return orgCode;
		}
	}
	
	private ProcessDefinition getProcessDefinition(String processDefinitionId) {
		// On a miss the definition is queried and stored. A null result is stored too, and because
		// get then returns null again, the next call repeats the query. Two threads may both miss
		// and query the same id, and the last put stands.
		ProcessDefinition processDefinition = PROCESS_DEFINITION_CACHE.get(processDefinitionId);
		if (processDefinition==null) {
			processDefinition = processEngine.getRepositoryService()
					.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).singleResult();
			PROCESS_DEFINITION_CACHE.put(processDefinitionId, processDefinition);
		}
		return processDefinition;
	}
	
	public ProcessEngine getProcessEngine() {
		return processEngine;
	}

	@Override
	public Map<String, Object> getProcessVariables(String bussKey) {
		Assert.notNull(bussKey);
		
		List<Execution> exes = processEngine.getRuntimeService()
				.createExecutionQuery().processInstanceBusinessKey(bussKey).list();
		String eid = "";
		if(exes.size() > 0 ) {
			eid = exes.get(0).getId();
		}
		return processEngine.getRuntimeService().getVariables(eid);
	}
	
	public SecurityMgr getSecurityMgr() {
		return securityMgr;
	}

	public void init() {
	}
	
	@Override
	public boolean jump(String taskId, String activityId,
			Map<String, Object> variables,
			Map<String, Object> taskVariables) {
		// Only the exact text "_end" is swapped for the real end activity id, found through
		// findActivitiImpl.
		if("_end".equals(activityId)) {
			//结束
			activityId = findActivitiImpl(taskId, "_end").getId();
		}
		// 不带变量的跳转（任务监控）：目标环节仍由当前任务的办理人办理
		if(variables == null) {
			variables = new HashMap<String, Object>();
			variables.put(WorkflowConsts.WF_BIZ_HANDLERS, Collections.singletonList(processEngine.getTaskService()
					.createTaskQuery().taskId(taskId).singleResult().getAssignee()));
		}
		// An empty map is handed to the command instead of null.
		if(taskVariables == null) {
			taskVariables = new HashMap<String, Object>();
		}
		Command<Object> cmd = new JumpActivityCmd((DefaultSecurityMgr) this.securityMgr,
				taskId, activityId, variables, taskVariables);
		// Runs through the management service, so the jump executes inside the engine's command
		// context and transaction.
		processEngine.getManagementService().executeCommand(cmd);
		return true;
	}


	@Override
	public void loadByDeployment(String processDefinitionId, String resourceType, OutputStream out) throws IOException {
		//获取流程定义
		ProcessDefinition processDefinition = processEngine.getRepositoryService()
				.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).singleResult();
		
		//定义资源的名称
		String resourceName = "";
		if(resourceType.equals("image")){
			resourceName = processDefinition.getDiagramResourceName();
		}else if(resourceType.equals("xml")){
			resourceName = processDefinition.getResourceName();
		}
		InputStream resourceAsStream = processEngine.getRepositoryService()
				.getResourceAsStream(processDefinition.getDeploymentId(), resourceName);
		byte[] b = new byte[1024];
		int len = -1;
		while((len = resourceAsStream.read(b, 0, 1024)) != -1){
			out.write(b, 0, len);
		}
	}

	@Override
	public void loadByProcessInstance(String processInstanceId, String resourceType, OutputStream out) throws Exception {
		InputStream resourceAsStream = null;
		
		//获取流程实例
		ProcessInstance processInstance = processEngine.getRuntimeService()
				.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
		
		//获取流程定义
		ProcessDefinition processDefinition = processEngine.getRepositoryService()
				.createProcessDefinitionQuery().processDefinitionId(processInstance.getProcessDefinitionId())
				.singleResult();

		//定义资源的名称
		String resourceName = "";
		if(resourceType.equals("image")){
			resourceName = processDefinition.getDiagramResourceName();
		}else if(resourceType.equals("xml")){
			resourceName = processDefinition.getResourceName();
		}
		
		//获取资源内容
		resourceAsStream = processEngine.getRepositoryService()
				.getResourceAsStream(processDefinition.getDeploymentId(), resourceName);
		
		byte[] b = new byte[1024];
		int len = -1;
		while((len = resourceAsStream.read(b, 0, 1024)) != -1){
			out.write(b, 0, len);
		}	
	}
	

	
	@Override
	public List<String> queryActivityIds(String taskId) {
		Task t = processEngine.getTaskService().createTaskQuery().taskId(taskId)
						.active().singleResult();
		Assert.notNull(t);
		ProcessDefinitionEntity def = (ProcessDefinitionEntity) ((RepositoryServiceImpl) processEngine.getRepositoryService()).getDeployedProcessDefinition(t.getProcessDefinitionId());
		List<ActivityImpl> acts = def.getActivities();
		List<String> steps = new ArrayList<String>();
		for(ActivityImpl a : acts) {
			if(a.getProperty("type").equals("userTask")) {
				steps.add(a.getProperty("name") + ":" + a.getId());
			}
		}
		return steps;
	}
	
	/**
	 * Lists all active tasks, optionally limited to one process key, one page at a time. Blank
	 * userId calls from queryWorkItemInfo arrive here. A page below 1 becomes 1 and a size below 1
	 * becomes 10. For page 3 of size 10, start is 20, so rows 21 to 30 are returned.
	 */
	private long queryAllWorkItemInfo(String workFlowCode, int state, int cntPerPage, int currPage, List<WorkItem> items) {
		Assert.notNull(items, "接收集合不能为空");
		if(currPage < 1) {
			currPage = 1;
		}
		if(cntPerPage < 1) {
			cntPerPage = 10;
		}
		
		int start = (currPage-1)*cntPerPage;
		TaskService taskService = processEngine.getTaskService();
		TaskQuery query = taskService.createTaskQuery();
		if(StringUtils.hasText(workFlowCode)) {
			query.processDefinitionKey(workFlowCode);
		}
		List<Task> tasks = query.active().listPage(start, cntPerPage);
		for(Task t : tasks) {
			WorkItem wi = task2WorkItem(t);
			wi.setAssignee(t.getAssignee());
			if(StringUtils.hasText(wi.getAssignee())) {
				User u = securityMgr.userService().findById(wi.getAssignee());
				if(u != null) {
					wi.setAssigneeName(u.getName());
				}
			}
			items.add(wi);
		}
		// The same query object is counted after listPage, so the total uses exactly the filters
		// of the page.
		long count = query.count();
		return count;
	}

	@Override
	public long queryProcessDefinition(int cntPerPage, int currPage, List<ProcessDefinitionInfo> processDefinitionInfoList) {
		Assert.notNull(processDefinitionInfoList);
		if(currPage < 1) {
			currPage = 1;
		}
		if(cntPerPage < 1) {
			cntPerPage = 10;
		}
	
		int start = (currPage-1)*cntPerPage;
		ProcessDefinitionQuery processDefinitionQuery = processEngine.getRepositoryService()
											.createProcessDefinitionQuery().latestVersion().orderByDeploymentId().desc();
		List<ProcessDefinition> processDefinitionList = processDefinitionQuery.listPage(start, cntPerPage);
		for(ProcessDefinition processDefinition : processDefinitionList) {
			String deploymentId = processDefinition.getDeploymentId();
			Deployment deployment = processEngine.getRepositoryService().createDeploymentQuery()
												.deploymentId(deploymentId).singleResult();
			ProcessDefinitionInfo info = new ProcessDefinitionInfo();
			info.setDeploymentId(deploymentId);
			info.setDeploymentTime(deployment.getDeploymentTime());
			info.setProcessDefinitionId(processDefinition.getId());
			info.setProcessName(processDefinition.getName());
			info.setKey(processDefinition.getKey());
			info.setVersion(String.valueOf(processDefinition.getVersion()));
			info.setSuspended(processDefinition.isSuspended());
			info.setResourceName(processDefinition.getResourceName());
			info.setDiagramResourceName(processDefinition.getDiagramResourceName());
			processDefinitionInfoList.add(info);
		}
		
		long count = processDefinitionQuery.count();
		return count;
	}

	@Override
	public long queryProcessInstance(int cntPerPage, int currPage, List<ProcessInst> processInsts) {
		if(currPage < 1) {
			currPage = 1;
		}
		if(cntPerPage < 1) {
			cntPerPage = 10;
		}
		
		int start = (currPage - 1)*cntPerPage;
		ProcessInstanceQuery processInstanceQuery = processEngine.getRuntimeService().createProcessInstanceQuery();
		List<ProcessInstance> list = processInstanceQuery.listPage(start, cntPerPage);
		for(ProcessInstance p: list){
			ProcessInst pi = new ProcessInst();
			pi.setActivityId(p.getActivityId());
			pi.setBizKey(p.getBusinessKey());
			pi.setId(p.getId());
			pi.setParentId(p.getParentId());
			pi.setProcessDefinitionId(p.getProcessDefinitionId());
			pi.setProcessInstanceId(p.getProcessInstanceId());
			pi.setProcessVariables(p.getProcessVariables());
			pi.setSuspended(p.isSuspended());
			pi.setEnded(p.isEnded());
			pi.setActivityName(ProcessDefinitionCache.getActivityName(p.getProcessDefinitionId(), p.getActivityId()));
			processInsts.add(pi);
		}
		long count = processInstanceQuery.count();
		return count;
	}
	
	@Override
	public List<WorkItem> queryHistoryWorkItemInfo(String bussKey) {
		Assert.notNull(bussKey);
		StringBuilder sqlBuffer = new StringBuilder();
		ManagementService ms = processEngine.getManagementService();
		sqlBuffer.append("SELECT DISTINCT T.* FROM ");
		sqlBuffer.append(ms.getTableName(HistoricTaskInstance.class));
		sqlBuffer.append(" T JOIN  ");
		sqlBuffer.append(ms.getTableName(HistoricProcessInstance.class));
		sqlBuffer.append(" P ON T.PROC_INST_ID_=P.ID_ WHERE P.BUSINESS_KEY_=#{bussKey} AND ");
		// In SQL, a comparison with NULL is never true, so the IS NULL arm is needed. Without it,
		// tasks with no delete reason would drop out along with those deleted with reason
		// "deleted".
		sqlBuffer.append("(T.DELETE_REASON_ <>#{reason} or T.DELETE_REASON_ IS NULL )");
		sqlBuffer.append(" ORDER BY T .START_TIME_ DESC");
		List<HistoricTaskInstance> tasks = processEngine.getHistoryService().createNativeHistoricTaskInstanceQuery()
				.sql(sqlBuffer.toString()).parameter("bussKey", bussKey).parameter("reason","deleted").list();
		List<WorkItem> items = new ArrayList<WorkItem>();
		for(HistoricTaskInstance t : tasks) {
			WorkItem wi = histroyTask2WorkItem(t);
			items.add(wi);
		}
		return items;
	}

	@Override
	public List<WorkItem> queryWorkItemInfo(String bussKey, String assignee) {
		Assert.notNull(bussKey);
		TaskQuery tq = processEngine.getTaskService().createTaskQuery()
								.processInstanceBusinessKey(bussKey);
		if(StringUtils.hasText(assignee)) {
			tq.taskAssignee(assignee);
		}
		List<Task> tasks = tq.list();
		List<WorkItem> items = new ArrayList<WorkItem>();
		for(Task t : tasks) {
			WorkItem wi = task2WorkItem(t);
			items.add(wi);
		}
		return items;
	}
	
	/**
	 * A blank userId falls back to listing all active tasks. Otherwise the result is active tasks
	 * (SUSPENSION_STATE_ = 1) assigned to the user, plus unassigned tasks where the user is a
	 * candidate directly or through a role in T_DALVATIA_ROLE_USER.
	 */
	@Override
	public long queryWorkItemInfo(String userId, String workFlowCode, int state, int cntPerPage,
			int currPage, List<WorkItem> items) {
		Assert.notNull(items, "接收集合不能为空");
		if(currPage < 1) {
			currPage = 1;
		}
		if(cntPerPage < 1) {
			cntPerPage = 10;
		}
		
		// For example, page 2 of size 15 gives start 15.
		int start = (currPage-1)*cntPerPage;
		if(StringUtils.isEmpty(userId)) {
			return queryAllWorkItemInfo(workFlowCode, state, cntPerPage, currPage, items);
		}
		// The fragment starts at the table name, so the list query and the count query can each
		// put their own SELECT in front and share the same filter.
		StringBuilder sqlBuffer = new StringBuilder();
		ManagementService ms = processEngine.getManagementService();
		sqlBuffer.append(ms.getTableName(Task.class));
		sqlBuffer.append(" T WHERE T .SUSPENSION_STATE_ = 1  ");
		
		// The wfkey parameter is bound below even when this clause is left out.
		if(StringUtils.hasText(workFlowCode)) {
			sqlBuffer.append(" AND EXISTS(SELECT 1 FROM ");
			sqlBuffer.append(ms.getTableName(ProcessDefinition.class));
			sqlBuffer.append(" P WHERE P.ID_=T.PROC_DEF_ID_ AND P.KEY_=#{wfkey})");
		}
		sqlBuffer.append(" ");
		sqlBuffer.append(" AND (T.ASSIGNEE_ = #{userId} ");
		// An unassigned task qualifies when a candidate link names the user directly or names a
		// group whose id is one of the user's role ids in T_DALVATIA_ROLE_USER. Role ids thus act
		// as candidate group ids.
		sqlBuffer.append("OR (T.ASSIGNEE_ IS NULL AND EXISTS (SELECT 1 FROM ACT_RU_IDENTITYLINK ");
		sqlBuffer.append(" I WHERE I.TYPE_ = 'candidate' AND I.TASK_ID_ = T .ID_ ");
		sqlBuffer.append("AND (I.USER_ID_ = #{userId} OR I.GROUP_ID_ IN ");
		sqlBuffer.append("(SELECT RU.RID FROM  T_DALVATIA_ROLE_USER RU ");
		sqlBuffer.append("WHERE RU.USERID =#{userId} )))))");
		TaskService taskService = processEngine.getTaskService();
		List<Task> tasks = taskService.createNativeTaskQuery()
					.sql(new StringBuilder("SELECT DISTINCT T.* FROM ").append(sqlBuffer.toString()).
							append("ORDER BY T .CREATE_TIME_ DESC").toString())
					.parameter("userId", userId).parameter("wfkey", workFlowCode).listPage(start, cntPerPage);
		for(Task t : tasks) {
			items.add(task2WorkItem(t));
		}
		// Counts distinct task ids with the same fragment, so the total matches the paged list.
		long count = taskService.createNativeTaskQuery()
				.sql(new StringBuilder("SELECT count(DISTINCT T.id_) FROM ").append(sqlBuffer.toString()).toString())
				.parameter("userId", userId).parameter("wfkey", workFlowCode).count();
		return count;
	}

	@Override
	public long queryWorkItemInfoByWfkeys(String userId, String[] workFlowCodes, int state, int cntPerPage,
			int currPage, List<WorkItem> items) {
		Assert.notNull(items, "接收集合不能为空");
		if(currPage < 1) {
			currPage = 1;
		}
		if(cntPerPage < 1) {
			cntPerPage = 10;
		}
		
		int start = (currPage-1)*cntPerPage;
		if(StringUtils.isEmpty(userId)) {
			throw new BizException("userId can't be null!");
		}
		if(workFlowCodes == null || workFlowCodes.length == 0) {
			throw new BizException("workFlowCodes is emperty!");
		}
		
		StringBuilder sqlBuffer = new StringBuilder();
		ManagementService ms = processEngine.getManagementService();
		sqlBuffer.append(ms.getTableName(Task.class));
		sqlBuffer.append(" T WHERE T .SUSPENSION_STATE_ = 1  ");
		sqlBuffer.append(" AND EXISTS(SELECT 1 FROM ");
		sqlBuffer.append(ms.getTableName(ProcessDefinition.class));
		sqlBuffer.append(" P WHERE P.ID_=T.PROC_DEF_ID_ AND P.KEY_ IN (");
		//流程key以参数方式绑定
		for(int i = 0; i < workFlowCodes.length; i++) {
			sqlBuffer.append("#{wfkey").append(i).append("},");
		}
		sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);
		sqlBuffer.append(")) ");
		sqlBuffer.append(" AND (T.ASSIGNEE_ = #{userId} ");
		sqlBuffer.append("OR (T.ASSIGNEE_ IS NULL AND EXISTS (SELECT 1 FROM ACT_RU_IDENTITYLINK ");
		sqlBuffer.append(" I WHERE I.TYPE_ = 'candidate' AND I.TASK_ID_ = T .ID_ ");
		sqlBuffer.append("AND (I.USER_ID_ = #{userId} OR I.GROUP_ID_ IN ");
		sqlBuffer.append("(SELECT RU.RID FROM  T_DALVATIA_ROLE_USER RU ");
		sqlBuffer.append("WHERE RU.USERID =#{userId} )))))");
		TaskService taskService = processEngine.getTaskService();
		NativeTaskQuery listQuery = taskService.createNativeTaskQuery()
					.sql(new StringBuilder("SELECT DISTINCT T.* FROM ").append(sqlBuffer.toString()).
							append("ORDER BY T .CREATE_TIME_ DESC").toString())
					.parameter("userId", userId).parameter("wfkey", workFlowCodes);
		NativeTaskQuery countQuery = taskService.createNativeTaskQuery()
				.sql(new StringBuilder("SELECT count(DISTINCT T.id_) FROM ").append(sqlBuffer.toString()).toString())
				.parameter("userId", userId).parameter("wfkey", workFlowCodes);
		// The two queries are separate objects, so each indexed key must be bound on both.
		for(int i = 0; i < workFlowCodes.length; i++) {
			listQuery.parameter("wfkey" + i, String.valueOf(workFlowCodes[i]));
			countQuery.parameter("wfkey" + i, String.valueOf(workFlowCodes[i]));
		}
		List<Task> tasks = listQuery.listPage(start, cntPerPage);
		for(Task t : tasks) {
			items.add(task2WorkItem(t));
		}
		long count = countQuery.count();
		return count;
	}

	@Override
	public void readResource(String executionId, OutputStream out) throws Exception {
		ProcessInstance processInstance = processEngine.getRuntimeService()
				.createProcessInstanceQuery().processInstanceId(executionId).singleResult();
		
		BpmnModel bpmnModel = processEngine.getRepositoryService().getBpmnModel(processInstance.getProcessDefinitionId());

		List<String> activeActivityIds = processEngine.getRuntimeService().getActiveActivityIds(executionId);
		ProcessEngineImpl defaultProcessEngine = (ProcessEngineImpl) processEngine;
		// The engine configuration is put in Activiti's thread-bound Context for the generator.
		// The finally block removes it, so the thread's context stays balanced even when
		// generation throws.
		Context.setProcessEngineConfiguration(defaultProcessEngine.getProcessEngineConfiguration());
		InputStream imageStream;
		try {
			ProcessDiagramGenerator diagramGenerator = defaultProcessEngine.getProcessEngineConfiguration().getProcessDiagramGenerator();
			imageStream = diagramGenerator.generateDiagram(bpmnModel, "png", activeActivityIds);
		} finally {
			Context.removeProcessEngineConfiguration();
		}
		byte[] b = new byte[1024];
		int len;
        while ((len = imageStream.read(b, 0, 1024)) != -1) {
        	out.write(b, 0, len);
        }
	}

	public void setProcessEngine(ActProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	public void setSecurityMgr(SecurityMgr securityMgr) {
		this.securityMgr = securityMgr;
	}
	
	/**
	 * getVariables on a task returns task-local and process variables together. The task's
	 * instance must still be running, because its business key is read from the runtime
	 * query.
	 */
	private WorkItem task2WorkItem(Task t) {
		ProcessDefinition processDefinition = getProcessDefinition(t.getProcessDefinitionId());
			
		ProcessInstance processInstance = processEngine.getRuntimeService().createProcessInstanceQuery()
						.processInstanceId(t.getProcessInstanceId()).singleResult();

		WorkItem w = new WorkItem();
		w.setTaskId(t.getId());
		w.setBizKey(processInstance.getBusinessKey());
		w.setStepName(t.getName());
		w.setProcessName(processDefinition.getName());
		Map<String, Object> vars = processEngine.getTaskService().getVariables(t.getId());
		// The flag depends only on the variable being present, not on its value.
		if(vars.containsKey("parallel_task_id")) {
			w.setParallel(true);
		}
		//流程变量
		w.setBizName(StringUtils.toNotNullString(vars.get("s_biz_name")));
		w.setSenderId(StringUtils.toNotNullString(vars.get("s_sender_id")));
		w.setSenderName(StringUtils.toNotNullString(vars.get("s_sender_name")));
		w.setSenderOrgId(StringUtils.toNotNullString(vars.get("s_sender_org_id")));
		w.setSenderOrgName(StringUtils.toNotNullString(vars.get("s_sender_org_name")));
		w.setSenderRoleId(StringUtils.toNotNullString(vars.get("s_sender_roleId")));
		w.setSenderTime((Date)vars.get("s_send_time"));
		w.setUrl(StringUtils.toNotNullString(vars.get("s_task_url")));
		w.setAssignee(t.getAssignee());
		if(StringUtils.hasText(w.getAssignee())) {
			// An unknown user id leaves the assignee name unset.
			User u = securityMgr.userService().findById(w.getAssignee());
			if(u != null) {
				w.setAssigneeName(u.getName());
			}
		}
		return w;
	}
	
	private WorkItem histroyTask2WorkItem(HistoricTaskInstance t) {
		ProcessDefinition processDefinition = getProcessDefinition(t.getProcessDefinitionId());
			
		// The active() filter skips suspended instances as well as ended ones. In both cases the
		// business key is taken from the historic instance below.
		ProcessInstance processInstance = processEngine.getRuntimeService().createProcessInstanceQuery()
						.processInstanceId(t.getProcessInstanceId()).active().singleResult();

		WorkItem w = new WorkItem();
		w.setTaskId(t.getId());
		if(processInstance == null){
			HistoricProcessInstance hprocessInstance = processEngine.getHistoryService()
					.createHistoricProcessInstanceQuery()
					.processInstanceId(t.getProcessInstanceId())
					.singleResult();
			w.setBizKey(hprocessInstance.getBusinessKey());
		} else {
			w.setBizKey(processInstance.getBusinessKey());			
		}

		w.setStepName(t.getName());
		w.setProcessName(processDefinition.getName());
		// Only variables recorded under this task id are read, such as those stored by
		// setVariablesLocal in complete and endProcess. When a name repeats, the last one in list
		// order wins.
		List<HistoricVariableInstance> hvis = processEngine.getHistoryService()
							.createHistoricVariableInstanceQuery().taskId(t.getId()).list();
		Map<String, Object> vars = new HashMap<String,Object>();
		if(hvis != null) {
			for(HistoricVariableInstance hvi : hvis) {
				vars.put(hvi.getVariableName(), hvi.getValue());
			}
		}
		if(vars.containsKey("parallel_task_id")) {
			w.setParallel(true);
		}
		//流程变量
		w.setBizName(StringUtils.toNotNullString(vars.get("s_biz_name")));
		w.setSenderId(StringUtils.toNotNullString(vars.get("s_sender_id")));
		w.setSenderName(StringUtils.toNotNullString(vars.get("s_sender_name")));
		w.setSenderOrgId(StringUtils.toNotNullString(vars.get("s_sender_org_id")));
		w.setSenderOrgName(StringUtils.toNotNullString(vars.get("s_sender_org_name")));
		w.setSenderRoleId(StringUtils.toNotNullString(vars.get("s_sender_roleId")));
		w.setSenderTime((Date)vars.get("s_send_time"));
		w.setUrl(StringUtils.toNotNullString(vars.get("s_task_url")));
		//流转参数
		w.setHandleResult(StringUtils.toNotNullString(vars.get("s_handle_result")));
		w.setHandleRemark(StringUtils.toNotNullString(vars.get("s_handle_remark")));
		
		w.setAssignee(t.getAssignee());
		if(StringUtils.hasText(w.getAssignee())) {
			User u = securityMgr.userService().findById(w.getAssignee());
			if(u != null) {
				w.setAssigneeName(u.getName());
			}
		}
		return w;
	}

	
	@Override
	public List<Map<String, Object>> traceProcess(String processInstanceId) throws Exception {
		// The whole trace is produced by traceService.
		List<Map<String, Object>> activityInfos = traceService.traceProcess(processInstanceId);
		return activityInfos;
	}

	@Override
	public  void transferTask(String taskId, String userId) {
		// Sets the assignee directly, with none of the already-claimed check that claim makes.
		processEngine.getTaskService().setAssignee(taskId, userId);
	}

	@Override
	public void updateInstanceState(String state, String processInstanceId) {
		// Only "active" and "suspend" change the instance. Any other value does nothing.
		if(state.equals("active")) {
			processEngine.getRuntimeService().activateProcessInstanceById(processInstanceId);
		} else if (state.equals("suspend")) {
			processEngine.getRuntimeService().suspendProcessInstanceById(processInstanceId);
		}
	}

	@Override
	public void updateProcessState(String state, String processDefinitionId) {
		// Only "active" and "suspend" change the definition. Any other value does nothing.
		if(state.equals("active")){
			processEngine.getRepositoryService().activateProcessDefinitionById(processDefinitionId);
		} else if (state.equals("suspend")){
			processEngine.getRepositoryService().suspendProcessDefinitionById(processDefinitionId);
		}
	}

	@Override
	public TaskNode findTaskNodeByTaskId(String taskId) {
		TaskNode node = new TaskNode();
		TaskEntity task = (TaskEntity) processEngine.getTaskService().createTaskQuery()
				.taskId(taskId).singleResult();
		ProcessDefinition processDefinition = getProcessDefinition(task.getProcessDefinitionId());
		node.setProcessKey(processDefinition.getKey());
		DefaultSecurityMgr mgr = (DefaultSecurityMgr)securityMgr;
		// A config row must exist for the process key and task key, or the assertion fails with a
		// message naming both.
		WfConfigEntity configEntity = mgr.getWfConfigService()
							.findByProcessKeyAndTaskKey(processDefinition.getKey(), task.getTaskDefinitionKey());
		Assert.notNull(configEntity, "未找到流程" + processDefinition.getKey() + "的" +
						task.getTaskDefinitionKey() + "配置信息！");
		
		List<Task> allTask = processEngine.getTaskService().createTaskQuery()
								.processInstanceId(task.getProcessInstanceId()).active().list();
		if("1".equals(configEntity.getBlgz())) {
			//设置为必留步骤
			node.setLastTask(true);
		} else {
			node.setLastTask(false);
			//判断是否为最后一步任务
			if(allTask.size() == 1 && allTask.get(0).getId().equals(task.getId())) {
				node.setLastTask(true);
			}
		}

		node.setTaskKey(task.getTaskDefinitionKey());
		node.setTaskName(task.getName());
		return node;
	}

	@Override
	public List<User> findUserByStepId(String stepId) {
		DefaultSecurityMgr mgr = (DefaultSecurityMgr)securityMgr;
		WfConfigStepEntity stepEntity = mgr.getWfConfigStepService().findOne(stepId);
		List<WfConfigClrEntity> clrs = mgr.getWfConfigClrService()
					.findByProcessKeyAndTaskKey(stepEntity.getProcessKey(), stepEntity.getNextTaskKey());
		List<User> users = new ArrayList<User>();
		for(WfConfigClrEntity clr : clrs) {
			if(clr.getValid()) {
				String clrid = clr.getClrid();
				if("3".equals(clr.getType())) {
					User u = securityMgr.userService().findById(clrid);
					if(u != null && !users.contains(u) && u.getValid()) {
						users.add(u);
					}
				} else if("2".equals(clr.getType())) {
					List<User> roleUsers = securityMgr.userService().findByRole(clrid);
					for(User u :roleUsers) {
						if(!users.contains(u) && u.getValid()) {
							users.add(u);
						}
					}
				} else if("1".equals(clr.getType())) {
					List<User> orgUsers = securityMgr.userService().findByOrg(clrid);
					for(User u :orgUsers) {
						if(!users.contains(u) && u.getValid()) {
							users.add(u);
						}
					}
				}
			}
			
		}
		return users;
	}

	@Override
	public List<TaskNode> findJumpNodes(String taskId, String bussKey) {
		// Always throws. Callers are pointed to findNextNodes.
		throw new BizException("请使用findNextNodes方法");
	}

	@Override
	public List<StepNode> findHistoryStepNodes(String taskId, String bussKey) {
		List<HistoricTaskInstance> tasks = null;
		if(StringUtils.hasText(bussKey)) {
			tasks = processEngine.getHistoryService()
					.createHistoricTaskInstanceQuery()
					.processInstanceBusinessKey(bussKey)
					.list();
		} else if(StringUtils.hasText(taskId)) {
			HistoricTaskInstance task = processEngine.getHistoryService()
					.createHistoricTaskInstanceQuery().taskId(taskId).singleResult();
			tasks = processEngine.getHistoryService()
					.createHistoricTaskInstanceQuery()
					.processInstanceId(task.getProcessInstanceId())
					.list();
		}
		Map<String, StepNode> steps = new HashMap<String, StepNode>();
		for(HistoricTaskInstance t : tasks) {
			String groupId = t.getParentTaskId();
			if(StringUtils.isEmpty(groupId)) {
				groupId = "00";
			}
			StepNode node = steps.get(groupId);
			if(node == null) { 
				node = new StepNode();
				node.setTaskKey(t.getTaskDefinitionKey());
				node.setTaskName(t.getName());
				node.setProcessKey(t.getProcessDefinitionId());

				User u = securityMgr.userService().findById(t.getAssignee());
				if(u != null && u.getValid()) {
					node.setHandlerIds(new String[] {u.getId()});
					node.setHandlerNames(new String[] {u.getName()});
				}
				node.setKssj(t.getStartTime());
				node.setJssj(t.getEndTime());
				steps.put(groupId, node);
			} else {
				//合并步骤
				User u = securityMgr.userService().findById(t.getAssignee());
				if(u != null && u.getValid()) {
					String[] oldHandlerIds = node.getHandlerIds();
					String[] oldHandlerNames = node.getHandlerNames();
					String[] newHandlerIds = new String[oldHandlerIds.length + 1];
					String[] newHandlerNames = new String[oldHandlerNames.length + 1];
					System.arraycopy(oldHandlerIds, 0, newHandlerIds, 0, oldHandlerIds.length);
					System.arraycopy(oldHandlerNames, 0, newHandlerNames, 0, oldHandlerNames.length);
					
					newHandlerIds[oldHandlerIds.length] = u.getId();
					newHandlerNames[oldHandlerNames.length] = u.getName();
					node.setHandlerIds(newHandlerIds);
					node.setHandlerNames(newHandlerNames);
				}
				
				Date oldJssj = node.getJssj();
				if(t.getEndTime() != null) {
					if(oldJssj == null || oldJssj.before(t.getEndTime())) {
						node.setJssj(t.getEndTime());
					}
				}
				if(t.getStartTime() != null) {
					if(node.getKssj() == null || node.getKssj().after(t.getStartTime())) {
						node.setKssj(t.getStartTime());
					}
				}
			}
		}
		
		List<StepNode> nodes = new ArrayList<StepNode>(steps.values());
		// Nodes are sorted by start time, earliest first.
		Collections.sort(nodes, new Comparator<StepNode>() {
			@Override
			public int compare(StepNode o1, StepNode o2) {
				return o1.getKssj().compareTo(o2.getKssj());
			}
		});
		return nodes;
	}

	@Override
	public boolean isProcessEnded(String bussKey) {
		HistoricProcessInstance process = processEngine.getHistoryService()
				.createHistoricProcessInstanceQuery().processInstanceBusinessKey(bussKey).singleResult();
		if(process.getEndTime() != null ) {
			return true;
		}
		return false;
	}
	
	@Override
	public List<Map<String, String>> findHistoryTaskInstances(String bussKey) {
		List<HistoricTaskInstance> tasks = null;
		if(StringUtils.hasText(bussKey)) {
			tasks = processEngine.getHistoryService()
					.createHistoricTaskInstanceQuery()
					.processInstanceBusinessKey(bussKey)
					.list();
		}
		List<Map<String, String>> maplist = new ArrayList<Map<String, String>>();
		for(HistoricTaskInstance t : tasks) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("assignee", t.getAssignee());
			map.put("deleteReason", t.getDeleteReason());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (t.getEndTime()!=null) {
				map.put("endTime", formatter.format(t.getEndTime()));
			}
			if (t.getStartTime()!=null) {
				map.put("startTime", formatter.format(t.getStartTime()));
			}	
			map.put("executionId", t.getExecutionId());
			map.put("taskId", t.getId());
			map.put("parentTaskId", t.getParentTaskId());
			map.put("name", t.getName());
			map.put("taskkey", t.getTaskDefinitionKey());
			maplist.add(map);
		}
		return maplist;
	}
}
