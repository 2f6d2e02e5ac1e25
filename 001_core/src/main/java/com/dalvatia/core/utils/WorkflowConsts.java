/*
 * String keys and marker values shared by the workflow objects. SubmitInfo and WFStartInfo put
 * business name, handlers, next step, handling result and remark, start type, role id and sender
 * id into their variable maps under these keys. The rest name sender details, task URLs, group
 * separators and organisation-direction markers used with process templates.
 */
package com.dalvatia.core.utils;

/**
 * The values are used as map keys, so changing a value breaks any stored variables written under
 * the old key. Under WF_START_TYPE, WFStartInfo stores an int, either STARTTYPE_COMMON or
 * STARTTYPE_BPM.
 */
public interface WorkflowConsts {
    /**
     * 流程启动类型  1-常规启动  0-BPMP启动
     */
    public String WF_START_TYPE = "s_startType";
    /**
     * 业务启动人角色id
     */
    public String WF_ROLE_ID = "s_roleId";
    /**
     * 任务发送者角色id
     */
    public String WF_SENDER_ROLE_ID = "s_sender_roleId";

    /**
     * 任务发送者id
     */
    public String WF_SENDER_ID = "s_sender_id";

    /**
     * 任务发送者姓名
     */
    public String WF_SENDER_NAME = "s_sender_name";

    /**
     * 任务发送者机构id
     */
    public String WF_SENDER_ORG_ID = "s_sender_org_id";

    /**
     * 任务发送者机构名称
     */
    public String WF_SENDER_ORG_NAME = "s_sender_org_name";

    /**
     * 流程发送时间
     */
    public String WF_SEND_TIME = "s_send_time";

    /**
     * 任务url
     */
    public String WF_TASK_URL = "s_task_url";
    /**
     * 业务名称
     */
    public String WF_BIZ_NAME = "s_biz_name";

    /**
     * 任务处理结果id
     */
    public String WF_HANDLER_RESULT = "s_handle_result";
    /**
     * 任务处理结果备注
     */
    public String WF_HANDLER_REMARK = "s_handle_remark";

    /**
     * 任务处理人
     */
    public String WF_BIZ_HANDLERS = "handlers";
    /**
     * 下一阶段名称，由具体业务设置
     */
    public String WF_BIZ_NEXT_STEP = "next_step";

    /**
     * 分发组后缀分隔符 (流程模板)
     */
    public String WF_GROUP_SEP = "__";

    /**
     * 任务机构类型(流程模板)
     */
    public String WF_GROUP_ORG_DIR = "s_task_org_dir";
    /**
     * 当前机构页面任务(流程模板)
     */
    public String WF_GROUP_ORG_DIR_EQ = "eq";
    /**
     * 上级机构待办页面任务(流程模板)
     */
    public String WF_GROUP_ORG_DIR_UP = "gt";

    /**
     * 下级机构待办页面任务(流程模板)
     */
    public String WF_GROUP_ORG_DIR_DW = "dw";
    /**
     * 当前handler的部门编码,UEL参数KEY(流程模板)
     */
    public String WF_UEL_PARAM_CURR_ORG = "currUserOrg";
}
