/*
 * Implements SecurityMgr as a plain holder of service and filter references filled in through
 * setters, plus thin calls into Shiro for the current subject. Nothing is created here: each
 * accessor returns what its setter stored, or null if that setter never ran. Short accessors such
 * as orgService() go through the matching getter, while codeService() and jobService() read their
 * fields directly. The current user and org come from SecUtils. Session attributes and
 * authentication state come from the Shiro subject bound to the calling thread.
 */
package com.dalvatia.sec.support;

import com.dalvatia.core.code.service.CodeService;
import com.dalvatia.core.data.service.DataPermService;
import com.dalvatia.core.job.service.JobInfoService;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.menu.service.MenuService;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.org.service.OrgService;
import com.dalvatia.core.role.service.RoleService;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.user.service.UserService;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.realm.CustomRealm;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.sec.wf.service.ActivityService;
import com.dalvatia.sec.wf.service.WfConfigClrService;
import com.dalvatia.sec.wf.service.WfConfigService;
import com.dalvatia.sec.wf.service.WfConfigStepService;

import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;

public class DefaultSecurityMgr implements SecurityMgr {

	
	/**
	 * 菜单服务
	 */
	private MenuService menuService;

	
	/**
	 * 数据字典服务
	 */
	private CodeService codeService;

	/**
	 * 角色服务
	 */
	private RoleService roleService;

	/**
	 * 组织机构服务 
	 */
	private OrgService orgService;
	
	/**
	 * 用户服务
	 */
	private UserService userService;

	/**
	 * 查询服务
	 */
	private QueryService queryService;
	
	/**
	 * 数据权限服务
	 */
	private DataPermService dataPermService;
	
	/**
	 * 任务服务
	 */
	private JobInfoService jobService;
	
	/**
	 * The workflow services have only get/set pairs and no short accessor like orgService().
	 */
	private ActivityService activityService;
	
	private WfConfigStepService wfConfigStepService;
	
	private WfConfigClrService wfConfigClrService;
	
	private WfConfigService wfConfigService;
	
	/**
	 * 自定义域
	 */
	private CustomRealm customRealm;
	/**
	 * Stored here only to be read back through getFormAuthenticationFilter().
	 */
	private FormAuthenticationFilter formAuthenticationFilter;
	
	public WfConfigService getWfConfigService() {
		return wfConfigService;
	}

	public void setWfConfigService(WfConfigService wfConfigService) {
		this.wfConfigService = wfConfigService;
	}

	public WfConfigClrService getWfConfigClrService() {
		return wfConfigClrService;
	}

	public void setWfConfigClrService(WfConfigClrService wfConfigClrService) {
		this.wfConfigClrService = wfConfigClrService;
	}

	public WfConfigStepService getWfConfigStepService() {
		return wfConfigStepService;
	}

	public void setWfConfigStepService(WfConfigStepService wfConfigStepService) {
		this.wfConfigStepService = wfConfigStepService;
	}

	@Override
	public CodeService codeService() {
		return codeService;
	}

	@Override
	public DataPermService dataPermService() {
		// Goes through the getter, unlike codeService(), so a subclass that overrides
		// getDataPermService() also changes this result.
		return this.getDataPermService();
	}

	@Override
	public List<Menu> findPermittedMenusByPid(String pid) {
		// Requires a MenuService to have been set; both menu lookups pass the parent id straight
		// through to it.
		return menuService.findAuthedMenuByPid(pid);
	}

	@Override
	public List<Menu> findValidMenusByPid(String pid) {
		return menuService.findValidMenuByPid(pid);
	}

	public ActivityService getActivityService() {
		return activityService;
	}

	public CodeService getCodeService() {
		return codeService;
	}

	@Override
	public User getCurrUser() {
		// No state of this class is used; the user is fetched from SecUtils on each call.
		return SecUtils.getCurrUser();
	}
	
	public Org getCurrUserOrg() {
		return SecUtils.getCurrUserOrg();
	}

	public CustomRealm getCustomRealm() {
		return customRealm;
	}

	public DataPermService getDataPermService() {
		return dataPermService;
	}

	public FormAuthenticationFilter getFormAuthenticationFilter() {
		return formAuthenticationFilter;
	}

	
	public MenuService getMenuService() {
		return menuService;
	}

	
	public OrgService getOrgService() {
		return orgService;
	}

	
	public QueryService getQueryService() {
		return queryService;
	}

	public RoleService getRoleService() {
		return roleService;
	}

	@Override
	public Object getSessionAttr(Object attr) {
		// Shiro's getSubject() resolves the subject for the current thread, and getSession()
		// creates a session if none exists, so even a read can start a session. A missing
		// attribute yields null.
		final Subject subject = SecurityUtils.getSubject();
		final Session session = subject.getSession();
		return session.getAttribute(attr);
	}

	
	public UserService getUserService() {
		return userService;
	}

	@Override
	public boolean isAuthenticated() {
		// True only when the subject logged in during this session; a subject known only through
		// remember-me reports false.
		return SecurityUtils.getSubject().isAuthenticated();
	}

	
	public JobInfoService jobService() {
		return jobService;
	}

	
	/**
	 * Calls the getter, so overriding getMenuService() covers both ways of reaching the menu
	 * service.
	 */
	public MenuService menuService() {
		return getMenuService();
	}

	
	public OrgService orgService() {
		return getOrgService();
	}

	
	public QueryService queryService() {
		return getQueryService();
	}

	
	public RoleService roleService() {
		return getRoleService();
	}

	public void setActivityService(ActivityService activityService) {
		this.activityService = activityService;
	}

	
	public void setCodeService(CodeService codeService) {
		this.codeService = codeService;
	}

	public void setCustomRealm(CustomRealm customRealm) {
		this.customRealm = customRealm;
	}

	
	public void setDataPermService(DataPermService dataPermService) {
		this.dataPermService = dataPermService;
	}

	public void setFormAuthenticationFilter(
			FormAuthenticationFilter formAuthenticationFilter) {
		this.formAuthenticationFilter = formAuthenticationFilter;
	}

	public void setJobService(JobInfoService jobService) {
		this.jobService = jobService;
	}

	
	public void setMenuService(MenuService menuService) {
		this.menuService = menuService;
	}

	
	public void setOrgService(OrgService orgService) {
		this.orgService = orgService;
	}

	public void setQueryService(QueryService queryService) {
		this.queryService = queryService;
	}

	public void setRoleService(RoleService roleService) {
		this.roleService = roleService;
	}

	@Override
	public void setSessionAttr(Object name, Object value) {
		// Creates a session if needed; in Shiro a null value removes the attribute instead of
		// storing null.
		final Subject subject = SecurityUtils.getSubject();
		final Session session = subject.getSession();
		session.setAttribute(name, value);
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	@Override
	public UserService userService() {
		return getUserService();
	}
	
}
