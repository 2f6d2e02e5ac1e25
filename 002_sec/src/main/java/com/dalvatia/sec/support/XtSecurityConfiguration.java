/*
 * Builds the security context by creating a DefaultSecurityMgr and wiring the default service,
 * realm, filter and log recorder instances into it. Callers may replace any instance and supply
 * the bean map and JPA objects through the setters, before calling buildFrameContext(). That call
 * makes sure a bean map exists, creates a new manager and passes each component through
 * initService(). initService() gives BaseSecurityService objects the JPA objects, map and manager
 * and then calls their init(), and gives SecurityMgrAware objects the manager. Each component is
 * then registered on the manager, and the result is wrapped in an XtSecurityContext.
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
import com.dalvatia.core.support.aware.SecurityMgrAware;
import com.dalvatia.core.user.service.UserService;
import com.dalvatia.sec.code.service.impl.CodeServiceImpl;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.common.CaptchaFormAuthenticationFilter;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.data.service.impl.DataPermServiceImpl;
import com.dalvatia.sec.job.impl.JobInfoServiceImpl;
import com.dalvatia.sec.log.service.impl.SpringMvcBizLogRecorder;
import com.dalvatia.sec.menu.service.impl.MenuServiceImpl;
import com.dalvatia.sec.org.service.impl.OrgServiceImpl;
import com.dalvatia.sec.realm.CustomRealm;
import com.dalvatia.sec.role.service.impl.RoleServiceImpl;
import com.dalvatia.sec.user.service.impl.UserServiceImpl;
import com.dalvatia.sec.wf.service.ActivityService;
import com.dalvatia.sec.wf.service.WfConfigClrService;
import com.dalvatia.sec.wf.service.WfConfigService;
import com.dalvatia.sec.wf.service.WfConfigStepService;
import com.dalvatia.sec.wf.service.impl.ActivityServiceImpl;
import com.dalvatia.sec.wf.service.impl.WfConfigClrServiceImpl;
import com.dalvatia.sec.wf.service.impl.WfConfigServiceImpl;
import com.dalvatia.sec.wf.service.impl.WfConfigStepServiceImpl;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.shiro.cas.CasFilter;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;

public class XtSecurityConfiguration {
	
	/*服务实例*/
	protected MenuService menuService = new MenuServiceImpl();
	/**
	 * Its init() reads "roleDao" and "orgDao" from the bean map, so both must be in the map before
	 * the context is built.
	 */
	protected RoleService roleService = new RoleServiceImpl();
	protected OrgService orgService = new OrgServiceImpl();
	protected CodeService codeService = new CodeServiceImpl();
	protected UserService userService = new UserServiceImpl();
	protected QueryService queryService = new QueryServiceImpl();
	protected DataPermService dataPermService = new DataPermServiceImpl();
	protected JobInfoService jobService = new JobInfoServiceImpl();
	private ActivityService activityService= new ActivityServiceImpl();
	private WfConfigStepService wfConfigStepService = new WfConfigStepServiceImpl();
	private WfConfigClrService wfConfigClrService = new WfConfigClrServiceImpl();
	private WfConfigService wfConfigService = new WfConfigServiceImpl();
	
	/*日志*/
	protected BizLogRecorder bizLogRecorder = new SpringMvcBizLogRecorder();
	/**
	 * Replaced by a new DefaultSecurityMgr on every initServices() call, so a value given to
	 * setSecurityMgr() does not survive buildFrameContext().
	 */
	protected SecurityMgr securityMgr;
	/**
	 * The same map object is handed to every BaseSecurityService, and those services look up their
	 * DAOs in it during init().
	 */
	protected Map<Object,Object> beans;
	/*自定义域*/
	protected CustomRealm customRealm = new CustomRealm();
	/**
	 * Passed through initService() but never registered on the manager; it can be reached only
	 * through getCasFilter().
	 */
	protected CasFilter casFilter = new DalvatiaCasFilter();
	protected FormAuthenticationFilter formAuthenticationFilter = new CaptchaFormAuthenticationFilter();
	
	
	/**
	 * Both JPA objects are passed as they are to each BaseSecurityService, and they stay null
	 * unless set before building.
	 */
	protected EntityManager entityManager;
	
	protected EntityManagerFactory entityManagerFactory;
	
	
	public XtSecurityConfiguration() {
		super();
	}
	

	public WfConfigService getWfConfigService() {
		return wfConfigService;
	}


	public void setWfConfigService(WfConfigService wfConfigService) {
		this.wfConfigService = wfConfigService;
	}


	/**
	 * Each call reruns init(): every service gets its setters and init() again, and securityMgr is
	 * replaced by a fresh manager.
	 */
	public XtSecurityContext buildFrameContext(){
		init();
		return new XtSecurityContext(this);
	}
	
	public ActivityService getActivityService() {
		return activityService;
	}

	
	public Map<Object, Object> getBeans() {
		return beans;
	}
	
	public BizLogRecorder getBizLogRecorder() {
		return bizLogRecorder;
	}
	
	
	public CasFilter getCasFilter() {
		return casFilter;
	}
	
	public CodeService getCodeService() {
		return codeService;
	}

	public CustomRealm getCustomRealm() {
		return customRealm;
	}

	public DataPermService getDataPermService() {
		return dataPermService;
	}
	
	public EntityManager getEntityManager() {
		return entityManager;
	}

	public EntityManagerFactory getEntityManagerFactory() {
		return entityManagerFactory;
	}

	public FormAuthenticationFilter getFormAuthenticationFilter() {
		return formAuthenticationFilter;
	}
	
	public JobInfoService getJobService() {
		return jobService;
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
	
	public SecurityMgr getSecurityMgr() {
		return securityMgr;
	}

	public UserService getUserService() {
		return userService;
	}
	
	public WfConfigClrService getWfConfigClrService() {
		return wfConfigClrService;
	}

	public WfConfigStepService getWfConfigStepService() {
		return wfConfigStepService;
	}
	
	
	
	protected void init(){
		// The bean map comes first because services read it during their own init().
		initBeans();
		initServices();
	}

	protected void initBeans(){
		// A map supplied through setBeans() is kept with whatever entries it holds; only a missing
		// map is replaced by an empty one.
		if(beans==null){
			beans = new HashMap<Object,Object>();
		}
	}
	
	
	/**
	 * The setters run before bs.init(), so init() already sees the JPA objects, map and manager.
	 * An object matching both checks receives the manager twice. Null or unrelated objects pass
	 * neither check and are left alone.
	 */
	protected void initService(Object service){
		if(service instanceof BaseSecurityService){
			BaseSecurityService bs = (BaseSecurityService)service;
			bs.setEntityManagerFactory(entityManagerFactory);
			bs.setEntityManager(entityManager);
			bs.setBeans(beans);
			bs.setSecurityMgr(securityMgr);
			bs.init();
		}
		if(service instanceof SecurityMgrAware){
			((SecurityMgrAware)service).setSecurityMgr(securityMgr);
		}
	}
	
	protected void initServices(){
		// The manager is created and stored first so that initService() hands this same instance
		// to every component.
		DefaultSecurityMgr dgr = new DefaultSecurityMgr();
		securityMgr = dgr;
		
		// Each service is registered only after its own init(). During an init(), the manager
		// therefore still returns null for services registered later, such as roleService() while
		// queryService is initialising.
		initService(queryService);
		dgr.setQueryService(queryService);
		initService(menuService);
		dgr.setMenuService(menuService);
		initService(roleService);
		dgr.setRoleService(roleService);
		initService(orgService);
		dgr.setOrgService(orgService);
		initService(codeService);
		dgr.setCodeService(codeService);
		initService(userService);
		dgr.setUserService(userService);
		
		// The realm and both filters go through the same checks, but only the realm and the form
		// filter are stored on the manager.
		initService(customRealm);
		dgr.setCustomRealm(customRealm);
		initService(casFilter);

		initService(this.formAuthenticationFilter);
		dgr.setFormAuthenticationFilter(this.formAuthenticationFilter);
		
		//日志记录器
		initService(bizLogRecorder);
		
		//数据权限服务
		initService(dataPermService);
		dgr.setDataPermService(dataPermService);
		
		// 任务服务
		initService(jobService);
		dgr.setJobService(jobService);
		
		// The four workflow services are initialised and registered after the core ones, so no
		// core service can reach them through the manager during its own init().
		initService(activityService);
		dgr.setActivityService(activityService);
		
		initService(wfConfigStepService);
		dgr.setWfConfigStepService(wfConfigStepService);
		
		initService(wfConfigClrService);
		dgr.setWfConfigClrService(wfConfigClrService);
		
		initService(wfConfigService);
		dgr.setWfConfigService(wfConfigService);
	}
	
	public void setActivityService(ActivityService activityService) {
		this.activityService = activityService;
	}
	
	/**
	 * Returns this so calls can be chained, e.g. new
	 * XtSecurityConfiguration().setBeans(map).buildFrameContext().
	 */
	public XtSecurityConfiguration setBeans(Map<Object, Object> beans) {
		this.beans = beans;
		return this;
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


	public void setCustomRealm(CustomRealm customRealm) {
		this.customRealm = customRealm;
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void setEntityManagerFactory(EntityManagerFactory entityManagerFactory) {
		this.entityManagerFactory = entityManagerFactory;
	}


	public void setFormAuthenticationFilter(
			FormAuthenticationFilter formAuthenticationFilter) {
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


	/**
	 * Has no effect on a later build, since initServices() assigns its own manager.
	 */
	public void setSecurityMgr(SecurityMgr securityMgr) {
		this.securityMgr = securityMgr;
	}
	
	public void setUserService(UserService userService) {
		this.userService = userService;
	}


	public void setWfConfigClrService(WfConfigClrService wfConfigClrService) {
		this.wfConfigClrService = wfConfigClrService;
	}


	public void setWfConfigStepService(WfConfigStepService wfConfigStepService) {
		this.wfConfigStepService = wfConfigStepService;
	}


	
	
}
