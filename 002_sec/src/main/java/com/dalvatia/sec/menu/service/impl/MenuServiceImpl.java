/*
 * Reads menus and functions and keeps their grants to users, orgs and roles in the grant tables.
 * Both DAOs are fetched by bean name in init, which must run before any other call. Every grant
 * write is native SQL run through the menu DAO, including writes to the function grant tables.
 * findAuthedMenuByPid merges the three grant routes for the current user. The save/delete pairs
 * pass a table, an owner column and an id column to replaceMap or deleteMap. getCheckedMenusByPid
 * turns the menu tree, with the functions of leaf menus, into checkbox tree nodes, and delete
 * clears grants before it removes functions and menus.
 */
package com.dalvatia.sec.menu.service.impl;

import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.menu.service.MenuService;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.common.OracleSqlConsts;
import com.dalvatia.sec.menu.dao.FunctionDao;
import com.dalvatia.sec.menu.dao.MenuDao;
import com.dalvatia.sec.menu.entity.FunctionEntity;
import com.dalvatia.sec.menu.entity.MenuEntity;
import com.dalvatia.sec.utils.SecUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单和功能服务。授权关系保存在T_DALVATIA_{USER,ORG,ROLE}_{MENU,FUNC}表中
 */
public class MenuServiceImpl extends BaseSecurityService implements MenuService {

	/**
	 * findValidMenuBy fills the two %s with a grant table and its owner column. For example,
	 * findValidMenuByRoleId("r1") yields join T_DALVATIA_ROLE_MENU x ... where x.rid=:id with :id
	 * bound to r1, and only valid menus come back, in sortno order.
	 */
	private static final String VALID_MENU_BY = "select m.* from T_DALVATIA_MENU m join %s x on m.id=x.mid where x.%s=:id and m.valid='Y' order by m.sortno";

	/**
	 * Menu DAO, which also runs every native grant insert and delete, including those on the
	 * function grant tables.
	 */
	private MenuDao dao;

	private FunctionDao functionDao;

	@Override
	public void init() {
		// Both DAOs are looked up by bean name, and the asserts make a missing bean fail here in
		// init instead of as a NullPointerException on the first query.
		dao = (MenuDao) getBeans().get("menuDao");
		functionDao = (FunctionDao) getBeans().get("functionDao");
		Assert.notNull(dao);
		Assert.notNull(functionDao);
	}

	@Override
	public List<Menu> findAccordionMenus() {
		// "00" is the pid of top-level menus (the test creates its top menu with it), so this
		// returns the top menus the current user may see.
		return findAuthedMenuByPid("00");
	}

	@Override
	public List<Menu> findValidMenuByPid(String pid) {
		return dao.findValidMenusByPid(pid);
	}

	/**
	 * 当前用户有权访问的下级菜单：超级用户取全部有效菜单，其他用户取直接授予、所在机构授予和所属角色授予之和
	 */
	@Override
	public List<Menu> findAuthedMenuByPid(String pid) {
		User user = SecUtils.getCurrUser();
		// With no logged-in user the result is an empty, modifiable list, not null.
		if (user == null) {
			return new ArrayList<Menu>();
		}
		// A superuser skips the grant tables and sees every valid child menu.
		if (SecUtils.isSuperUser()) {
			return findValidMenuByPid(pid);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pid", pid);
		params.put("userid", user.getId());
		// A user without an org binds an empty string, so the named parameter is never null.
		params.put("orgid", user.getOrg() == null ? "" : user.getOrg());
		// The three IN subqueries are ORed over T_DALVATIA_MENU, so a menu granted by more than
		// one route, e.g. both directly and through a role, still comes back once.
		String sql = "select m.* from T_DALVATIA_MENU m where m.pid=:pid and m.valid='Y' and ("
				+ "m.id in (select um.mid from T_DALVATIA_USER_MENU um where um.userid=:userid)"
				+ " or m.id in (select om.mid from T_DALVATIA_ORG_MENU om where om.orgid=:orgid)"
				+ " or m.id in (select rm.mid from T_DALVATIA_ROLE_MENU rm join T_DALVATIA_ROLE_USER ru on rm.rid=ru.rid where ru.userid=:userid)"
				+ ") order by m.sortno";
		return toMenus(dao.nativeQuery(sql, MenuEntity.class, params));
	}

	@Override
	public List<Menu> findValidMenuByOrgId(String orgId) {
		return findValidMenuBy("T_DALVATIA_ORG_MENU", "orgid", orgId);
	}

	@Override
	public List<Menu> findValidMenuByRoleId(String roleId) {
		return findValidMenuBy("T_DALVATIA_ROLE_MENU", "rid", roleId);
	}

	@Override
	public List<Menu> findValidMenuByUserId(String userId) {
		return findValidMenuBy("T_DALVATIA_USER_MENU", "userid", userId);
	}

	/**
	 * Shared by the three findValidMenuBy* methods, whose table and column arguments are fixed
	 * literals.
	 */
	private List<Menu> findValidMenuBy(String table, String column, String id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return toMenus(dao.nativeQuery(String.format(VALID_MENU_BY, table, column), MenuEntity.class, params));
	}

	@Override
	public List<Function> findValidFunctionByOrgId(String orgId) {
		return findValidFunctions(OracleSqlConsts.queryFunctionByOrg, "orgid", orgId);
	}

	@Override
	public List<Function> findValidFunctionByRoleId(String roleId) {
		return findValidFunctions(OracleSqlConsts.queryFunctionByRole, "roleid", roleId);
	}

	/**
	 * 直接授予用户的有效功能；机构和角色的功能由调用方另行合并
	 */
	@Override
	public List<Function> findValidFunctionByUserId(String userId) {
		return findValidFunctions(OracleSqlConsts.queryFunctionByUser, "userid", userId);
	}

	private List<Function> findValidFunctions(String sql, String param, String id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(param, id);
		// Each SQL constant must end in a WHERE clause over alias f, since the validity filter is
		// appended with and. The param name must match the named parameter used in that constant.
		List<FunctionEntity> fs = functionDao.nativeQuery(sql + " and f.valid='Y'", FunctionEntity.class, params);
		// Copies into a List<Function> because Java generics do not let a List<FunctionEntity> be
		// returned as one.
		return new ArrayList<Function>(fs);
	}

	@Override
	public void saveOrgMenuMap(String orgId, String... menuIds) {
		replaceMap("T_DALVATIA_ORG_MENU", "orgid", "mid", orgId, menuIds);
	}

	@Override
	public void deleteOrgMenuMap(String orgId, String... menuIds) {
		deleteMap("T_DALVATIA_ORG_MENU", "orgid", "mid", orgId, menuIds);
	}

	@Override
	public void saveOrgFunctionMap(String orgId, String... functionIds) {
		replaceMap("T_DALVATIA_ORG_FUNC", "orgid", "fid", orgId, functionIds);
	}

	@Override
	public void deleteOrgFunctionMap(String orgId, String... functionIds) {
		deleteMap("T_DALVATIA_ORG_FUNC", "orgid", "fid", orgId, functionIds);
	}

	@Override
	public void saveRoleMenuMap(String roleId, String... menuIds) {
		replaceMap("T_DALVATIA_ROLE_MENU", "rid", "mid", roleId, menuIds);
	}

	@Override
	public void saveUserFunctionMap(String userId, String... functionIds) {
		replaceMap("T_DALVATIA_USER_FUNC", "userid", "fid", userId, functionIds);
	}

	@Override
	public void saveUserMenuMap(String userId, String... menuIds) {
		replaceMap("T_DALVATIA_USER_MENU", "userid", "mid", userId, menuIds);
	}

	@Override
	public void deleteRoleMenuMap(String roleId, String... menuIds) {
		deleteMap("T_DALVATIA_ROLE_MENU", "rid", "mid", roleId, menuIds);
	}

	@Override
	public void deleteUserMenuMap(String userId, String... menuIds) {
		deleteMap("T_DALVATIA_USER_MENU", "userid", "mid", userId, menuIds);
	}

	@Override
	public void saveRoleFunctionMap(String roleId, String... functionIds) {
		replaceMap("T_DALVATIA_ROLE_FUNC", "rid", "fid", roleId, functionIds);
	}

	@Override
	public void deleteRoleFunctionMap(String roleId, String... functionIds) {
		deleteMap("T_DALVATIA_ROLE_FUNC", "rid", "fid", roleId, functionIds);
	}

	/**
	 * 以ids整体替换owner的授权：先删除原有授权，再逐条插入
	 */
	private void replaceMap(String table, String ownerColumn, String column, String owner, String... ids) {
		// One map is reused: owner stays bound while id is overwritten before each insert.
		// Example: saveRoleMenuMap("r1", "a", "b") deletes every row with rid=r1, then inserts
		// (r1,a) and (r1,b).
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("owner", owner);
		dao.nativeUpdate("delete from " + table + " where " + ownerColumn + "=:owner", params);
		// A null or empty ids array leaves the owner with no grants at all in this table.
		if (ids == null) {
			return;
		}
		for (String id : ids) {
			params.put("id", id);
			dao.nativeUpdate("insert into " + table + "(" + ownerColumn + "," + column + ") values(:owner,:id)", params);
		}
	}

	private void deleteMap(String table, String ownerColumn, String column, String owner, String... ids) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("owner", owner);
		// Only the listed pairs are removed and the owner's other grants stay. ids must not be
		// null, because the loop iterates it directly.
		for (String id : ids) {
			params.put("id", id);
			dao.nativeUpdate("delete from " + table + " where " + ownerColumn + "=:owner and " + column + "=:id", params);
		}
	}

	@Override
	public Function findFunction(String id) {
		return functionDao.findOne(id);
	}

	@Override
	public List<Function> findFunctionByIds(String... ids) {
		return functionDao.findByIdIn(ids);
	}

	@Override
	public Menu findMenu(String id) {
		return dao.findOne(id);
	}

	@Override
	public List<Menu> findMenuByIds(String... ids) {
		return dao.findByIdInOrderBySortnoAsc(ids);
	}

	/**
	 * 下级菜单树，已授权的菜单和功能标为选中；叶子菜单下挂其功能，cascade时递归取下级菜单
	 */
	@Override
	public List<NodeVo> getCheckedMenusByPid(String pid, Collection<Menu> authedMenus, Collection<Function> authedFuncs,
			boolean cascade) {
		List<NodeVo> menuVos = new ArrayList<NodeVo>();
		List<Menu> menus = findValidMenuByPid(pid);
		for (Menu m : menus) {
			NodeVo mv = new NodeVo();
			mv.setId(m.getId());
			mv.setText(m.getName());
			mv.setParent(m.getPid());
			// Every menu node starts closed, and a leaf menu with no functions is reopened below
			// since it has nothing to expand.
			mv.setState("closed");
			// contains uses equals, so the checked state depends on how the Menu objects in
			// authedMenus compare with the ones loaded here.
			mv.setChecked(authedMenus.contains(m));
			Map<String, String> attr = new HashMap<String, String>();
			attr.put("url", m.getUrl());
			// String.valueOf gives "true", "false", or "null" when leaf is unset, and a null leaf
			// takes the non-leaf branch below.
			attr.put("leaf", String.valueOf(m.getLeaf()));
			attr.put("type", "menu");
			mv.setAttributes(attr);
			// Without cascade a non-leaf node gets no children. With cascade its subtree is built
			// by recursion, one query per menu.
			if (Boolean.TRUE.equals(m.getLeaf())) {
				mv.setChildren(getFunctionByMenu(m.getId(), authedFuncs));
				if (mv.getChildren().size() == 0) {
					mv.setState("open");
				}
			} else if (cascade) {
				mv.setChildren(getCheckedMenusByPid(mv.getId(), authedMenus, authedFuncs, cascade));
			}
			menuVos.add(mv);
		}
		return menuVos;
	}

	private List<NodeVo> getFunctionByMenu(String mid, Collection<Function> authedFuncs) {
		List<NodeVo> funcVos = new ArrayList<NodeVo>();
		// Function nodes are always open leaves of type function, with no parent set.
		for (FunctionEntity f : functionDao.findByMenuIdOrderBySortnoAsc(mid)) {
			NodeVo mv = new NodeVo();
			mv.setId(f.getId());
			mv.setText(f.getName());
			mv.setState("open");
			mv.setChecked(authedFuncs.contains(f));
			Map<String, String> attr = new HashMap<String, String>();
			attr.put("leaf", "true");
			attr.put("type", "function");
			mv.setAttributes(attr);
			funcVos.add(mv);
		}
		return funcVos;
	}

	@Override
	public Menu save(Menu t) {
		// Rejects any Menu that is not a MenuEntity before the cast, so callers must pass the JPA
		// entity type.
		Assert.isInstanceOf(MenuEntity.class, t, "传入的菜单对象不是MenuEntity");
		return dao.save((MenuEntity) t);
	}

	/**
	 * 删除菜单及其功能（按钮）：先删除它们在用户、机构、角色上的授权，否则授权表的外键拒绝删除
	 */
	@Override
	public String delete(String... ids) {
		for (String id : ids) {
			// Only functions attached directly to this menu id are removed; child menus are not
			// looked up.
			for (FunctionEntity f : functionDao.findByMenuIdOrderBySortnoAsc(id)) {
				deleteGrants("fid", f.getId(), "T_DALVATIA_USER_FUNC", "T_DALVATIA_ORG_FUNC", "T_DALVATIA_ROLE_FUNC");
				functionDao.delete(f);
			}
			deleteGrants("mid", id, "T_DALVATIA_USER_MENU", "T_DALVATIA_ORG_MENU", "T_DALVATIA_ROLE_MENU");
		}
		// All menus are deleted in one call, after their grants are gone.
		dao.delete(ids);
		return null;
	}

	private void deleteGrants(String column, String id, String... tables) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The same :id binding serves every listed table, and each of those tables must have the
		// given column.
		params.put("id", id);
		for (String table : tables) {
			dao.nativeUpdate("delete from " + table + " where " + column + "=:id", params);
		}
	}

	@Override
	public Function saveFunction(Function t) {
		Assert.isInstanceOf(FunctionEntity.class, t, "传入的功能对象不是FunctionEntity");
		return functionDao.save((FunctionEntity) t);
	}

	private static List<Menu> toMenus(List<MenuEntity> mes) {
		return new ArrayList<Menu>(mes);
	}
}
