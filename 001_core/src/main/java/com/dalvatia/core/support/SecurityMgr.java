package com.dalvatia.core.support;

import com.dalvatia.core.code.service.CodeService;
import com.dalvatia.core.data.service.DataPermService;
import com.dalvatia.core.job.service.JobInfoService;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.menu.service.MenuService;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.org.service.OrgService;
import com.dalvatia.core.role.service.RoleService;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.user.service.UserService;

import java.util.List;

/**
 * 安全接口，用以获取各功能接口
 */
public interface SecurityMgr {

	/**
	 * 判断是否已通过认证，通过的则表明已登录
	 */
	boolean isAuthenticated();

	/**
	 * 获取组织机构服务
	 * 
	 * @return
	 */
	OrgService orgService();

	/**
	 * 获取当前用户的组织机构
	 * 
	 */
	Org getCurrUserOrg();

	/**
	 * 获取用户服务
	 * 
	 * @return
	 */
	UserService userService();

	/**
	 * 获取当前用户
	 */
	User getCurrUser();

	/**
	 * 当前用户有权限的菜单树
	 * 
	 * @param pid
	 * @return
	 */
	List<Menu> findPermittedMenusByPid(String pid);

	/**
	 * 某pid下所有的菜单
	 * 
	 * @param pid
	 * @return
	 */
	List<Menu> findValidMenusByPid(String pid);

	/**
	 * 获取角色服务
	 * 
	 * @return
	 */
	RoleService roleService();

	/**
	 * 获取功能服务
	 * 
	 * @return
	 */
	MenuService menuService();

	/**
	 * 获取字典服务
	 * 
	 * @return
	 */
	CodeService codeService();

	/**
	 * 获取数据权限服务
	 * 
	 * @return
	 */
	DataPermService dataPermService();

	/**
	 * 获取JOB定时任务服务
	 * 
	 * @return
	 */
	JobInfoService jobService();

	/**
	 * 设置会话数据
	 * 
	 * @param key
	 * @param value
	 */
	void setSessionAttr(Object key, Object value);

	/**
	 * 获取会话数据
	 * 
	 * @param key
	 * @return
	 */
	Object getSessionAttr(Object key);
}
