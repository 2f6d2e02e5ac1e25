/*
 * Replaces and reads back, per process key and task key, the orgs, roles or users configured for a
 * workflow task. Each save method first deletes all existing rows of its one type with a native
 * SQL update. It then looks up each given id through the inherited securityMgr, keeps only the ids
 * that are found and valid, and stores them in a single batch save. init must run first to fetch
 * the DAO named "wfConfigClrDao".
 */
package com.dalvatia.sec.wf.service.impl;

import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.wf.dao.WfConfigClrDao;
import com.dalvatia.sec.wf.entity.WfConfigClrEntity;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.sec.wf.service.WfConfigClrService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the T_DALVATIA_WF_CONFIG_CLR rows for one process and task key, split by TYPE: "1" for
 * orgs, "2" for roles and "3" for users.
 */
public class WfConfigClrServiceImpl extends BaseSecurityService implements WfConfigClrService {
	private WfConfigClrDao dao = null;
	
	@Override
	public void init() {
		dao = (WfConfigClrDao) this.getBeans().get("wfConfigClrDao");
		Assert.notNull(dao);
	}

	@Override
	public List<WfConfigClrEntity> findByProcessKeyAndTaskKey(String processKey, String taskKey) {
		return dao.findByProcessKeyAndTaskKey(processKey, taskKey);
	}

	@Override
	public List<WfConfigClrEntity> findByProcessKeyAndTaskKeyAndType(String processKey, String taskKey, String type) {
		// Rows of one type come back ordered by sortno ascending, which is the order the save
		// methods assigned.
		return dao.findByProcessKeyAndTaskKeyAndTypeOrderBySortnoAsc(processKey, taskKey, type);
	}

	@Override
	public void saveWfConfigRoleMap(WfConfigEntity config, String[] roles) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processKey", config.getProcessKey());
		params.put("taskKey", config.getTaskKey());
		params.put("type", "2");
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("delete from T_DALVATIA_WF_CONFIG_CLR WHERE PROCESS_KEY=:processKey and TASK_KEY=:taskKey AND TYPE=:type");
		// The delete runs even when roles is null or empty, so passing no roles clears the role
		// rows for this process and task key.
		dao.nativeUpdate(sqlBuilder.toString(), params);
		
		if(roles!=null&&roles.length>0){
			int i = 1;
			List<WfConfigClrEntity> clrs = new ArrayList<WfConfigClrEntity>();
			for(String roleId:roles){
				Role role = this.securityMgr.roleService().findById(roleId);
				// An id that finds no role, or finds an invalid one, is skipped without error and
				// does not use up a sort number.
				if(role!=null&&role.getValid()){
					WfConfigClrEntity e = new WfConfigClrEntity();
					e.setClrid(role.getId());
					e.setClrmc(role.getName());
					e.setProcessKey(config.getProcessKey());
					// Sort numbers start at 1 and count only the kept roles: for ids a, b, c where
					// b is invalid, a gets 1 and c gets 2.
					e.setSortno(i++);
					e.setTaskKey(config.getTaskKey());
					e.setType("2");
					e.setValid(true);
					clrs.add(e);
				}
			}
			// If no id passes the check, the list is empty and the type is left with no rows,
			// since the delete already ran.
			dao.save(clrs);
		}
	}

	@Override
	public void saveWfConfigOrgMap(WfConfigEntity config, String[] orgs) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processKey", config.getProcessKey());
		params.put("taskKey", config.getTaskKey());
		params.put("type", "1");
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("delete from T_DALVATIA_WF_CONFIG_CLR WHERE PROCESS_KEY=:processKey and TASK_KEY=:taskKey AND TYPE=:type");
		// Orgs follow the same delete-then-insert as the role method. They are looked up through
		// orgService().findOne, with the same skip and numbering rules.
		dao.nativeUpdate(sqlBuilder.toString(), params);
		int i = 1;
		if(orgs!=null&&orgs.length>0){
			List<WfConfigClrEntity> clrs = new ArrayList<WfConfigClrEntity>();
			for(String orgId:orgs){
				Org org = this.securityMgr.orgService().findOne(orgId);
				if(org!=null&&org.getValid()){
					WfConfigClrEntity e = new WfConfigClrEntity();
					e.setClrid(org.getId());
					e.setClrmc(org.getName());
					e.setProcessKey(config.getProcessKey());
					e.setSortno(i++);
					e.setTaskKey(config.getTaskKey());
					e.setType("1");
					e.setValid(true);
					clrs.add(e);
				}
			}
			dao.save(clrs);
		}
	}

	@Override
	public void saveWfConfigUserMap(WfConfigEntity config, String[] users) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processKey", config.getProcessKey());
		params.put("taskKey", config.getTaskKey());
		params.put("type", "3");
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("delete from T_DALVATIA_WF_CONFIG_CLR WHERE PROCESS_KEY=:processKey and TASK_KEY=:taskKey AND TYPE=:type");
		// Users follow the same steps and are looked up through userService().findById.
		dao.nativeUpdate(sqlBuilder.toString(), params);
		if(users!=null&&users.length>0){
			int i = 1;
			List<WfConfigClrEntity> clrs = new ArrayList<WfConfigClrEntity>();
			for(String userId:users){
				User user = this.securityMgr.userService().findById(userId);
				if(user!=null&&user.getValid()){
					WfConfigClrEntity e = new WfConfigClrEntity();
					e.setClrid(user.getId());
					e.setClrmc(user.getName());
					e.setProcessKey(config.getProcessKey());
					e.setSortno(i++);
					e.setTaskKey(config.getTaskKey());
					e.setType("3");
					e.setValid(true);
					clrs.add(e);
				}
			}
			dao.save(clrs);
		}
	}
}
