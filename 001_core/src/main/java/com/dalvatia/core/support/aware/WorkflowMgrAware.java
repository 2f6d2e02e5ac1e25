package com.dalvatia.core.support.aware;

/**
 * Implementations receive their value through setWorkflowMgrAware.
 */
public interface WorkflowMgrAware {

    public void setWorkflowMgrAware(WorkflowMgrAware service);
}
