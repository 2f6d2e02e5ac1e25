/*
 * Flat record of one work item as returned by the queryWorkItemInfo family. It carries the task id
 * and URLs, business key and name, process and step names, assignee, handling result and remark,
 * and the sender's id, name, role, organisation and send time. Every field is package-private, so
 * code in the same package can set it without the setters. It has no logic.
 */
package com.dalvatia.core.wf;

import java.util.Date;

/**
 * 工作项信息实体
 */
public class WorkItem {
    /**
     * String fields stay null until set, so display code should allow for missing values.
     */
    String taskId;
    String url;
    String viewUrl;
    String bizKey;
    String bizName;
    String processName;
    String stepName;
    String assignee;
    String assigneeName;
    String handleResult;
    String handleRemark;
    String senderId;
    String senderName;
    String senderRoleId;
    String senderOrgId;
    String senderOrgName;
    /**
     * The Date is stored and returned as the same object, with no copy.
     */
    Date senderTime;
    /**
     * Primitive flag that reads false until setClaim is called.
     */
    boolean claim;
    /**
     * Primitive like claim, so it also reads false by default. It is the only field whose
     * accessors sit after the other setters.
     */
    boolean parallel;

    public String getAssignee() {
        return assignee;
    }

    public String getAssigneeName() {
        return assigneeName;
    }

    public String getBizKey() {
        return bizKey;
    }

    public String getBizName() {
        return bizName;
    }

    public String getHandleRemark() {
        return handleRemark;
    }

    public String getHandleResult() {
        return handleResult;
    }

    public String getProcessName() {
        return processName;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderOrgId() {
        return senderOrgId;
    }

    public String getSenderOrgName() {
        return senderOrgName;
    }

    public String getSenderRoleId() {
        return senderRoleId;
    }

    public Date getSenderTime() {
        return senderTime;
    }

    public String getStepName() {
        return stepName;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    /**
     * Returns the stored flag as set by setClaim, with no derivation from assignee.
     */
    public boolean isClaim() {
        return claim;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public void setAssigneeName(String assigneeName) {
        this.assigneeName = assigneeName;
    }

    public void setBizKey(String bizKey) {
        this.bizKey = bizKey;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public void setClaim(boolean claim) {
        this.claim = claim;
    }

    public void setHandleRemark(String handleRemark) {
        this.handleRemark = handleRemark;
    }

    public void setHandleResult(String handleResult) {
        this.handleResult = handleResult;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderOrgId(String senderOrgId) {
        this.senderOrgId = senderOrgId;
    }

    public void setSenderOrgName(String senderOrgName) {
        this.senderOrgName = senderOrgName;
    }

    public void setSenderRoleId(String senderRoleId) {
        this.senderRoleId = senderRoleId;
    }

    public void setSenderTime(Date senderTime) {
        this.senderTime = senderTime;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * url and viewUrl are separate fields, and neither setter touches the other.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    /**
     * Returns the stored flag only; nothing here works it out from other fields.
     */
    public boolean isParallel() {
        return parallel;
    }

    public void setParallel(boolean parallel) {
        this.parallel = parallel;
    }
}
