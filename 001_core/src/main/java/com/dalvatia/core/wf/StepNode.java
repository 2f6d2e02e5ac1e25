/*
 * Mutable bean for one completed step of a process as found by business key, holding the process
 * and task keys, the task name, the handler arrays and the two Date values kssj and jssj. It has
 * no logic beyond storing and returning values.
 */
package com.dalvatia.core.wf;

import java.util.Date;

/**
 * 历史结点信息实体
 */
public class StepNode {
    private String processKey;           //流程Key
    private String taskKey;              //任务Key
    private String taskName;             //任务名称
    /**
     * The arrays are stored and returned as the same references, with no copy. Nothing here keeps
     * handlerIds and handlerNames the same length.
     */
    private String [] handlerIds;        //处理人ID
    private String [] handlerNames;      //处理人姓名
    /**
     * Both dates are stored and returned as the same objects, so changing one from outside also
     * changes this bean.
     */
    private Date kssj;                   //开始时间
    private Date jssj;                   //结束时间

    public String[] getHandlerIds() {
        return handlerIds;
    }

    public String[] getHandlerNames() {
        return handlerNames;
    }

    public Date getJssj() {
        return jssj;
    }

    public Date getKssj() {
        return kssj;
    }

    public String getProcessKey() {
        return processKey;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setHandlerIds(String[] handlerIds) {
        this.handlerIds = handlerIds;
    }

    public void setHandlerNames(String[] handlerNames) {
        this.handlerNames = handlerNames;
    }

    public void setJssj(Date jssj) {
        this.jssj = jssj;
    }

    public void setKssj(Date kssj) {
        this.kssj = kssj;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
