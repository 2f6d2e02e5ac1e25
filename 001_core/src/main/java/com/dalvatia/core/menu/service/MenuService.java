package com.dalvatia.core.menu.service;

import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;

import java.util.Collection;
import java.util.List;

/**
 * MenuService Manager
 */
public interface MenuService {

	/**
	 * 获取功能下拉树
	 * 
	 * @return List functionTree
	 */
	List<Menu> findAccordionMenus();

	/**
	 * 通过pid获取有效的功能树
	 * 
	 * @return List functionTree
	 */
	List<Menu> findValidMenuByPid(String pid);

	/**
	 * 通过pid获取有权限的功能树
	 * 
	 * @return List menu
	 */
	List<Menu> findAuthedMenuByPid(String pid);

	/**
	 * 通过组织ID查询可用的组织菜单
	 * 
	 * @param orgId
	 * @return List menu
	 */
	List<Menu> findValidMenuByOrgId(String orgId);

	/**
	 * 通过角色获取有效的菜单，并保存为选中返回
	 * 
	 * @param roleId
	 * @return List pageTree
	 */
	List<Menu> findValidMenuByRoleId(String roleId);

	/**
	 * 通过用户ID查询可用的组织菜单
	 * 
	 * @param userId
	 * @return List menu
	 */
	List<Menu> findValidMenuByUserId(String userId);

	/**
	 * 保存机构菜单权限
	 * 
	 * @param orgId
	 * @param menuIds
	 */
	void saveOrgMenuMap(String orgId, String... menuIds);

	/**
	 * 删除机构菜单权限
	 * 
	 * @param orgId
	 * @param menuIds
	 */
	void deleteOrgMenuMap(String orgId, String... menuIds);

	/**
	 * 通过组织ID查询可用的组织功能
	 * 
	 * @param orgId
	 * @return List page
	 */
	List<Function> findValidFunctionByOrgId(String orgId);

	/**
	 * 保存机构功能权限
	 * 
	 * @param orgId
	 * @param functionIds
	 */
	void saveOrgFunctionMap(String orgId, String... functionIds);

	/**
	 * 删除机构功能权限
	 * 
	 * @param orgId
	 * @param functionIds
	 */
	void deleteOrgFunctionMap(String orgId, String... functionIds);

	/**
	 * 通过角色获取有效的功能，并保存为选中返回
	 * 
	 * @param roleId
	 * @return List functionTree
	 */
	List<Function> findValidFunctionByRoleId(String roleId);

	/**
	 * 通过用户ID查询可用的组织功能列表（指定权限和角色权限之和）
	 * 
	 * @param userId
	 * @return List function
	 */
	List<Function> findValidFunctionByUserId(String userId);

	/**
	 * 保存角色菜单权限
	 * 
	 * @param roleId
	 * @param menuIds
	 */
	void saveRoleMenuMap(String roleId, String... menuIds);

	/**
	 * 保存用户功能权限
	 * 
	 * @param userId
	 * @param functionIds
	 */
	void saveUserFunctionMap(String userId, String... functionIds);

	/**
	 * 保存用户菜单权限
	 * 
	 * @param userId
	 * @param menuIds
	 */
	void saveUserMenuMap(String userId, String... menuIds);

	/**
	 * 删除角色菜单权限
	 * 
	 * @param roleId
	 * @param menuIds
	 */
	void deleteRoleMenuMap(String roleId, String... menuIds);

	/**
	 * 删除用户菜单权限
	 * 
	 * @param userId
	 * @param menuIds
	 */
	void deleteUserMenuMap(String userId, String... menuIds);

	/**
	 * 保存角色功能权限
	 * 
	 * @param roleId
	 * @param functionIds
	 */
	void saveRoleFunctionMap(String roleId, String... functionIds);

	/**
	 * 删除角色功能权限
	 * 
	 * @param roleId
	 * @param functionIds
	 */
	void deleteRoleFunctionMap(String roleId, String... functionIds);

	/**
	 * 通过主键获取功能
	 * 
	 * @param id
	 * @return function
	 */
	Function findFunction(String id);

	/**
	 * 获取主键包含的全部功能
	 * 
	 * @param ids
	 * @return functions
	 */
	List<Function> findFunctionByIds(String... ids);

	/**
	 * 通过主键获取菜单
	 * 
	 * @param id
	 * @return menu
	 */
	Menu findMenu(String id);

	/**
	 * 获取主键包含的全部菜单
	 * 
	 * @param ids
	 * @return menus
	 */
	List<Menu> findMenuByIds(String... ids);

	/**
	 * 获取选中的功能
	 * 
	 * @param pid
	 * @param menus
	 * @param functions
	 * @param isBindFunction
	 *            是否绑定功能
	 * @return 树
	 */
	List<NodeVo> getCheckedMenusByPid(String pid, Collection<Menu> menus, Collection<Function> functions,
			boolean isBindFunction);

	/**
	 * 保存
	 * 
	 * @param t
	 * @return t
	 */
	Menu save(Menu t);

	/**
	 * 删除
	 * 
	 * @param ids
	 * @return result
	 */
	String delete(String... ids);

	/**
	 * 保存
	 * 
	 * @param t
	 * @return t
	 */
	Function saveFunction(Function t);

}
