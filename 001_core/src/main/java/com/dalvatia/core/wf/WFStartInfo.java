/*
 * Collects what is needed to start a process instance. getVariables creates the process-variable
 * map on first use and seeds WF_START_TYPE with STARTTYPE_COMMON. setBizName, setRoleId,
 * setStartType and setStartUserId then copy their values into that map under WorkflowConsts keys.
 * setHandlers, setNextStep and setBusinessKey only store their fields.
 */
package com.dalvatia.core.wf;

import com.dalvatia.core.utils.WorkflowConsts;
import com.dalvatia.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程启动对象
 */
public class WFStartInfo {
    String processDefinitionKey;    //流程key
    String startUserId;            //业务启动人id

    String businessKey;            //业务主键
    String roleId;                 //业务启动人角色id
    int startType;                    //流程启动类型
    String bizName;                    //业务名称
    String nextStep;                //下一步处理阶段
    List<String> handlers;        //下一阶段处理人

    Map<String, Object> variables;            //流程变量
    Map<String, Object> taskVariables;    //任务变量
    /**
     * The two int values that setStartType copies under WF_START_TYPE.
     */
    public final static int STARTTYPE_BPM = 0;
    public final static int STARTTYPE_COMMON = 1;

    public WFStartInfo(){
    }

    public String getBizName() {
        return bizName;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public List<String> getHandlers() {
        return handlers;
    }

    public String getNextStep() {
        return nextStep;
    }

    public String getProcessDefinitionKey() {
        return processDefinitionKey;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getStartType() {
        return startType;
    }

    public String getStartUserId() {
        // Goes through StringUtils.toNotNullString instead of returning the field directly, so the
        // result can differ from the stored value.
        return StringUtils.toNotNullString(startUserId);
    }

    public Map<String, Object> getTaskVariables() {
        if (null == taskVariables) {
            taskVariables = new HashMap<>();
        }
        return taskVariables;
    }

    public Map<String, Object> getVariables() {
        // On first call the map is created and then fetched through getVariables again. This is
        // safe because the field is no longer null, so the seeding runs once for each new map.
        if (null == variables) {
            variables = new HashMap<>();
            getVariables().put(WorkflowConsts.WF_START_TYPE, STARTTYPE_COMMON);
        }
        return variables;
    }

    /**
     * 业务名称设置，此属性必须设置
     *
     * @param bizName
     */
    public void setBizName(String bizName) {
        this.bizName = bizName;
        // For example, on a new object setBizName("A") leaves the map holding WF_START_TYPE =
        // STARTTYPE_COMMON and WF_BIZ_NAME = "A".
        getVariables().put(WorkflowConsts.WF_BIZ_NAME, bizName);
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public void setHandlers(List<String> handlers) {
        this.handlers = handlers;
    }

    public void setNextStep(String nextStep) {
        this.nextStep = nextStep;
    }

    public void setProcessDefinitionKey(String processDefinitionKey) {
        this.processDefinitionKey = processDefinitionKey;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
        getVariables().put(WorkflowConsts.WF_ROLE_ID, roleId);
    }

    public void setStartType(int startType) {
        this.startType = startType;
        // Overwrites the seeded start-type entry. setStartType(STARTTYPE_BPM) stores 0 both in the
        // field and under WF_START_TYPE.
        getVariables().put(WorkflowConsts.WF_START_TYPE, startType);
    }

    public void setStartUserId(String userId) {
        this.startUserId = userId;
        // The start user is stored under the sender-id key WF_SENDER_ID, not a key of its own.
        getVariables().put(WorkflowConsts.WF_SENDER_ID, userId);
    }

    public void setTaskVariables(Map<String, Object> taskVariables) {
        this.taskVariables = taskVariables;
    }

    /**
     * 填充引擎运行变量，请慎用，可能会影响引擎正常运行
     *
     * @param variables
     */
    @Deprecated
    public void setVariables(Map<String, Object> variables) {
        // Replaces the whole map, including the seeded start type and any values copied in by
        // earlier setters. Passing null makes the next getVariables create and reseed a new map.
        this.variables = variables;
    }
}
