package com.dalvatia.core.wf;

import com.dalvatia.core.user.entity.User;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * 流程引擎客户端操作接口
 */
public interface WorkFlowEngineClient {

	/**
	 * 流程结束标示
	 */
	String ACT_END = "_end";
	
    /**
     * 领取待办任务
     * @param taskId    任务ID
     * @param userId    当前登录人ID
     */
   	void claim(String taskId, String userId);

    /**
     * 转交任务 -- 任务提交
     * @param taskId    任务ID
     * @param userId    用户ID
     */
    void transferTask(String taskId, String userId);

    /**
     * 流程实例创建 -- 需要设置参数 startUserId,businessKey,processDefinitionKey,roleId,bizName
     * @param info
     * @return
     */
    ProcessInst create(WFStartInfo info);


    /**
     * 根据阶段ID查找对应的处理人
     * @param stepId 步骤编码
     * @return    处理人列表
     */
    List<User> findUserByStepId(String stepId);

    /**
     * 创建流程并且完成流程的第一步操作
     * @param info 流程启动信息实体
     * @return
     */
    ProcessInst createAndFinishFirstStep(WFStartInfo info);

    /**
     * 流程任务完成操作
     * @param info 流程提交信息实体
     * @return 流程提交返回结果
     */
    WfResult complete(SubmitInfo info);

    /**
     * 流程任务完成操作（回退）
     * @param info             流程提交信息实体
     * @param toFirstTask    是否回退到第一次处理
     * @return 流程提交返回结果
     */
    WfResult complete(SubmitInfo info, boolean toFirstTask);

    /**
     * 流程跳转实现
     * @param processInstanceId     流程实例ID
     * @param activityId            活动ID
     * @param variables                流程变量集合
     * @param taskVariables            任务变量集合
     * @return
     */
    boolean jump(String processInstanceId, String activityId, Map<String, Object> variables, Map<String, Object> taskVariables);

    /**
     * 流程强制结束
     *
     * @param processInstanceId
     * @param variables
     * @return
     */
    boolean endProcess(String processInstanceId, Map<String, Object> variables);

    /**
     * 查找下一步可选处理结点集合
     * @param taskNode
     * @return
     */
    List<TaskNode> findNextNodes(TaskNode taskNode);

    /**
     * 根据编码和组织编码找出对应的角色
     *
     * @param code 编码
     * @param orgCode 组织编码
     * @return 角色编码
     */
    List<String> findRoleByCodeAndOrgCode(String code, String orgCode);
    /**
     * 根据编码和上级组织编码找出对应的角色
     *
     * @param code 编码
     * @param pOrgCode  上级组织编码
     * @return 角色编码
     */
    List<String> findRoleByCodeAndPOrgCode(String code, String pOrgCode);
    /**
     * 根据编码和下级组织编码找出对应的角色
     * @param code 编码
     * @param subOrgCode 下级组织机构
     * @return 角色编码
     */
    List<String> findRoleByCodeAndSubOrgCode(String code, String subOrgCode);
    /**
     * 根据组织编码找出对应的角色
     * @param orgCode
     * @return 角色编码
     */
    List<String> findRoleByOrgCode(String orgCode);

    /**
     * 根据组织编码查找用户
     * @param orgCode
     * @return
     */
    List<String> findUserByOrgCode(String orgCode);

    /**
     * 查找历史阶段处理人
     *
     * @param processKey
     * @param bizKey
     * @return
     */
    List<StepNode> findHistoryStepNodes(String processKey, String bizKey);
    /**
     * 检查当前流程是否已结束
     * @param processInstanceId
     * @return
     */
    boolean isProcessEnded(String processInstanceId);

    /**
     * 获取流程实例的工作项
     * @param bizKeyLike
     * @return
     */
    List<WorkItem> queryHistoryWorkItemInfo(String bizKeyLike);

    /**
     * 获取流程实例的工作项
     * @param userId
     * @param bizKeyLike
     * @return
     */
    List<WorkItem> queryWorkItemInfo(String userId, String bizKeyLike);

    /**
     * 分页获取工作项列表
     * @param userId        用户ID
     * @param bizKeyLike    业务名称
     * @param start            起始行
     * @param size            页大小
     * @param cfgKey        关键配置 1-待办 2-在办 3-已办 4-经办
     * @param result        结果
     * @return
     */
    long queryWorkItemInfo(String userId, String bizKeyLike, int start, int size, int cfgKey, List<WorkItem> result);

    /**
     * 根据BPMP流程模板的唯一标示查找对应的工作项列表
     *
     * @param userId        用户ID
     * @param wfkey            流程模板key
     * @param start            起始行
     * @param size            页大小
     * @param cfgKey        关键配置 1-待办 2-在办 3-已办 4-经办
     * @param result        结果
     * @return
     */
    long queryWorkItemInfoByWfkeys(String userId, String[] wfkey, int start, int size, int cfgKey, List<WorkItem> result);

    /**
     * 查找退回结点
     * @param processInstanceId
     * @return
     */
    @Deprecated
    List<TaskNode> findBackNodes(String processInstanceId);

    /**
     * 根据活动结点查询结点信息
     * @param activityId
     * @return
     */
    TaskNode findTaskNodeByTaskId(String activityId);

    /**
     * 根据流程key、活动任务ID查找可回退结点
     * @param processKey
     * @param activityId
     * @return
     */
    List<TaskNode> findBackNodesByActivity(String processKey, String activityId);

    /**
     * 根据流程key、活动任务ID查找可跳转结点
     * @param processKey
     * @param activityId
     * @return
     */
    @Deprecated
    List<TaskNode> findJumpNodesByActivity(String processKey, String activityId);

    /**
     * 查找跳转结点
     * @param processInstanceId
     * @param activityId
     * @return
     */
    @Deprecated
    List<TaskNode> findJumpNodes(String processInstanceId, String activityId);

    /**
     * 获取当前活动节点
     * @param processInstanceId	流程实例ID
     * @return
     */
    List<String> queryActivityIds(String processInstanceId);

    /**
     * 流程图跟踪
     * @param procInstanceId    流程实例ID
     * @return
     * @throws Exception
     */
    List<Map<String, Object>> traceProcess(String procInstanceId) throws Exception;

    /**
     * 定义资源读取
     * @param resourceType
     * @param processDefinitionId
     * @param response
     * @throws IOException
     */
    void loadByDeployment(String processDefinitionId, String resourceType, OutputStream response) throws IOException;

    /**
     * 实例资源读取
     * @param procInstId
     * @param resourceType
     * @param response
     * @throws Exception
     */
    void loadByProcessInstance(String procInstId, String resourceType, OutputStream response) throws Exception;

    /**
     * 流程定义分页查询
     * @param start
     * @param size
     * @param result
     * @return
     */
    long queryProcessDefinition(int start, int size, List<ProcessDefinitionInfo> result);
    /**
     * 流程实例分页查询
     * @param start
     * @param size
     * @param result
     * @return
     */
    long queryProcessInstance(int start, int size, List<ProcessInst> result);
    /**
     * 更新流程定义状态
     * @param processDefinitionId
     * @param state
     */
    void updateProcessState(String processDefinitionId, String state);
    /**
     * 更新流程实例状态
     * @param processInstId
     * @param state
     */
    void updateInstanceState(String processInstId, String state);

    /**
     * 删除流程定义
     * @param deploymentId
     * @param cascade
     */
    void deleteDeployment(String deploymentId, boolean cascade );
    /**
     * 读取流程资源
     *
     * @param resourceName
     * @param os
     * @throws Exception
     */
    void readResource(String resourceName, OutputStream os) throws Exception;

    /**
     * The values come back as Object, so callers must cast them. SubmitInfo and WFStartInfo put
     * Lists, Integers and Strings under the WorkflowConsts keys.
     */
    Map<String, Object> getProcessVariables(String processInstId);

    /**
     * 根据部署ID和名称查找对应的活动任务BEAN
     * 此方法相对特殊，正常情况下，请勿直接调用
     * @param processDefinitionId    流程定义ID
     * @param taskName                任务名称
     * @return
     */
    Object findActivitiImpl(String processDefinitionId, String taskName);

    /**
     * 根据流程定义ID，查询流程的所有步骤
     * @param processKey
     *         流程定义ID
     * @return
     */
    List<TaskNode> findProcessSteps(String processKey);

    /**
     *  根据流程实例ID查询已经完成的任务信息
     * @param processInstId
     * @return
     *      1.返回流程节点的名称
     *      2.返回多个节点的时候按照开始时间排序
     */
    List<Map<String,String>> findHistoryTaskInstances(String processInstId);
}
