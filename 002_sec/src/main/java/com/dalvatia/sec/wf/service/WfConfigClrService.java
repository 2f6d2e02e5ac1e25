/*
 * Service contract for the claimers of a task point: lookups by process and task key, optionally
 * narrowed by type, and three save methods that link a WfConfigEntity to user, org or role ids.
 */
package com.dalvatia.sec.wf.service;

import com.dalvatia.sec.wf.entity.WfConfigClrEntity;
import com.dalvatia.sec.wf.entity.WfConfigEntity;

import java.util.List;

public interface WfConfigClrService{
	
	public List<WfConfigClrEntity> findByProcessKeyAndTaskKey(String processKey, String taskKey);
	public List<WfConfigClrEntity> findByProcessKeyAndTaskKeyAndType(String processKey, String taskKey, String type);
	
	public void saveWfConfigUserMap(WfConfigEntity wfConfig, String[] userIds);
	public void saveWfConfigOrgMap(WfConfigEntity wfConfig, String[] orgIds);
	public void saveWfConfigRoleMap(WfConfigEntity wfConfig, String[] roleIds);
	
}
