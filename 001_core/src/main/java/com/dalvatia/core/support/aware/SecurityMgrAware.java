/*
 * Callback interface through which an implementing object receives a SecurityMgr.
 */
package com.dalvatia.core.support.aware;

import com.dalvatia.core.support.SecurityMgr;

public interface SecurityMgrAware {
    public void setSecurityMgr(SecurityMgr securityMgr);
}
