/*
 * Holds the security services, realm and Shiro filters that an XtSecurityConfiguration supplies,
 * and hands them out through getters. The constructor is package-private, so only code in this
 * package creates instances. Each setter replaces one reference afterwards without touching the
 * configuration.
 */
package com.dalvatia.sec.support;

import com.dalvatia.core.code.service.CodeService;
import com.dalvatia.core.data.service.DataPermService;
import com.dalvatia.core.job.service.JobInfoService;
import com.dalvatia.core.log.BizLogRecorder;
import com.dalvatia.core.menu.service.MenuService;
import com.dalvatia.core.org.service.OrgService;
import com.dalvatia.core.role.service.RoleService;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.realm.CustomRealm;
import com.dalvatia.sec.wf.service.ActivityService;

import org.apache.shiro.authc.credential.CredentialsMatcher;
import org.apache.shiro.cas.CasFilter;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;

public class XtSecurityContext {
	
	/**
	 * The configuration is kept as given, next to the references copied out of it.
	 */
	protected XtSecurityConfiguration  frameConfiguration;
	
	protected MenuService menuService;
	
	protected RoleService roleService;
	
	protected OrgService orgService;
	
	protected CodeService codeService;
	
	protected DataPermService dataPermService;
	
	protected JobInfoService jobService;
	
	protected CustomRealm customRealm;
	
	protected ActivityService activityService;
	
	/**
	 * Typed as Shiro's base filter classes, so subclasses such as DalvatiaCasFilter can be
	 * supplied.
	 */
	protected CasFilter casFilter;
	protected FormAuthenticationFilter formAuthenticationFilter;
	
	protected SecurityMgr securityMgr;
	
	protected QueryService queryService;
	
	protected BizLogRecorder bizLogRecorder;
	
	/**
	 * Each reference is copied once, so replacing a service in the configuration later does not
	 * reach this context. jobService is read straight from the field, which works because both
	 * classes share a package.
	 */
	XtSecurityContext(XtSecurityConfiguration config){
		frameConfiguration = config;
		
		this.menuService = 		 	config.getMenuService();
		this.roleService = 		 	config.getRoleService();
		this.orgService	=			config.getOrgService();
		this.codeService =		 	config.getCodeService();
		this.securityMgr =		 	config.getSecurityMgr();
		this.customRealm =		 	config.getCustomRealm();
		this.casFilter = 		 	config.getCasFilter();
		this.formAuthenticationFilter =config.getFormAuthenticationFilter();
		this.queryService = 	 	config.getQueryService();
		this.dataPermService = 	 	config.getDataPermService();
		this.jobService =		 	config.jobService;
		this.activityService = 		config.getActivityService();
		this.bizLogRecorder =	 	config.getBizLogRecorder();
				
	}
	
	/**
	 * All callers share one realm instance, so every call overwrites its credentials matcher and
	 * the last matcher set applies to everyone holding the realm.
	 */
	public CustomRealm getRealm(CredentialsMatcher credentialsMatcher){
		this.customRealm.setCredentialsMatcher(credentialsMatcher);
		return this.customRealm;
	}

	public BizLogRecorder getBizLogRecorder() {
		return bizLogRecorder;
	}
	
	public CasFilter getCasFilter() {
		return this.casFilter;
	}
	
	public CodeService getCodeService(){
		return this.codeService;
	}
	
	public DataPermService getDataPermService(){
		return this.dataPermService;
	}
	
	public FormAuthenticationFilter getFormAuthenticationFilter() {
		return this.formAuthenticationFilter;
	}
	
	public JobInfoService getJobService(){
		return this.jobService;
	}
	
	public MenuService getMenuService() {
		return this.menuService;
	}
	public OrgService getOrgService() {
		return this.orgService;
	}
	
	public QueryService getQueryService(){
		return this.queryService;
	}
	
	public RoleService getRoleService() {
		return this.roleService;
	}
	
	public SecurityMgr getSecurityMgr() {
		return this.securityMgr;
	}
	
	/**
	 * Replaces the realm that later getRealm calls configure and return.
	 */
	public void setCustomRealm(CustomRealm customRealm) {
		this.customRealm = customRealm;
	}
	
	public void setBizLogRecorder(BizLogRecorder bizLogRecorder) {
		this.bizLogRecorder = bizLogRecorder;
	}
	public void setCasFilter(CasFilter casFilter) {
		this.casFilter = casFilter;
	}
	public void setCodeService(CodeService codeService) {
		this.codeService = codeService;
	}
	public void setDataPermService(DataPermService dataPermService) {
		this.dataPermService = dataPermService;
	}
	public void setFormAuthenticationFilter(FormAuthenticationFilter formAuthenticationFilter) {
		this.formAuthenticationFilter = formAuthenticationFilter;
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
	public void setSecurityMgr(SecurityMgr securityMgr) {
		this.securityMgr = securityMgr;
	}
	
	
}
