/*
 * Group source for the Activiti engine whose one real lookup maps a user's roles to groups through
 * the role service. Every write operation, count query and native query throws ActivitiException.
 * Building group queries and listing groups by criteria fall through to the inherited
 * implementation. The role service must be set before findGroupsByUser is called.
 */
package com.dalvatia.wf.support;

import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.role.service.RoleService;
import com.dalvatia.core.user.service.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.identity.Group;
import org.activiti.engine.identity.GroupQuery;
import org.activiti.engine.impl.GroupQueryImpl;
import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.persistence.entity.GroupEntity;
import org.activiti.engine.impl.persistence.entity.GroupEntityManager;
import org.springframework.stereotype.Service;

@Service
public class MyGroupEntityManager extends GroupEntityManager {

	/**
	 * Injected by setter, not by annotation; findGroupsByUser calls it directly, so it has to be
	 * set before that lookup runs.
	 */
	private RoleService roleService;
	private UserService userService;
	public RoleService getRoleService() {
		return roleService;
	}
	public void setRoleService(RoleService roleService) {
		this.roleService = roleService;
	}
	public UserService getUserService() {
		return userService;
	}
	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	@Override
	public Group createNewGroup(String groupId) {
		throw new ActivitiException("group manager doesn't support!");
	}

	@Override
	public void insertGroup(Group group) {
		throw new ActivitiException("group manager doesn't support!");
	}

	@Override
	public void updateGroup(Group updatedGroup) {
		throw new ActivitiException("group manager doesn't support!");

	}

	@Override
	public void deleteGroup(String groupId) {
		throw new ActivitiException("group manager doesn't support!");

	}

	@Override
	public GroupQuery createNewGroupQuery() {
		return super.createNewGroupQuery();
	}

	@Override
	public List<Group> findGroupByQueryCriteria(GroupQueryImpl query, Page page) {
		return super.findGroupByQueryCriteria(query, page);
	}

	/**
	 * Counting by criteria is refused here, even though listing by the same criteria is delegated
	 * to the parent.
	 */
	@Override
	public long findGroupCountByQueryCriteria(GroupQueryImpl query) {
		throw new ActivitiException("group manager doesn't support!");
	}

	/**
	 * Builds one group per role and uses the role's code as the group id. For a user whose roles
	 * have codes A and B, the result holds groups A and B. A user with no roles gets an empty
	 * list.
	 */
	@Override
	public List<Group> findGroupsByUser(String userId) {
		List groupList = new ArrayList();
		List<Role> roles = roleService.findByUserId(userId);
		for (Role r:roles){
			groupList.add(new GroupEntity(r.getCode()));
		}
		return groupList;
	}

	@Override
	public List<Group> findGroupsByNativeQuery(Map<String, Object> parameterMap,
			int firstResult, int maxResults) {
		throw new ActivitiException("group manager doesn't support!");
	}

	@Override
	public long findGroupCountByNativeQuery(Map<String, Object> parameterMap) {
		throw new ActivitiException("group manager doesn't support!");
	}

}
