package com.dalvatia.core.support.aware;

import com.dalvatia.core.support.WorkFlowMgr;

/**
 * Implementations receive the WorkFlowMgr through setWorkflowMgrAware.
 */
public interface WorkflowMgrAware {

    public void setWorkflowMgrAware(WorkFlowMgr workFlowMgr);
}
