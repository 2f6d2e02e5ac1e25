/*
 * Builds the web-layer context. buildFrameContext stores the Spring application context, creates a
 * security context if none was injected, loads system parameters into SystemParam, and wraps the
 * result in a new XtWebContext. initServices passes the entity manager and factory to a new
 * XtSecurityConfiguration, so they must be set before buildFrameContext is called. The security
 * context's query service supplies SystemParamEntity rows. Each row is written by reflection into
 * a SystemParam field, or into its paramMap when setting the field fails.
 */
package com.dalvatia.web.support;

import com.dalvatia.core.utils.SystemParam;
import com.dalvatia.sec.common.SystemParamEntity;
import com.dalvatia.sec.support.SpringBeanFactoryProxyMap;
import com.dalvatia.sec.support.XtSecurityConfiguration;
import com.dalvatia.sec.support.XtSecurityContext;
import com.dalvatia.util.Reflections;
import com.dalvatia.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class XtWebConfiguration {
	
	Logger logger = LoggerFactory.getLogger(this.getClass());

	/**-----------------配置Persistence对象----------------------*/
	protected EntityManager entityManager;
	protected EntityManagerFactory entityManagerFactory;

	/**返回Web应用上下文*/
	private XtWebContext webContext;
	/**返回安全部分上下文*/
	private XtSecurityContext securityContext;
	
	private ApplicationContext applicationContext;
	
	/**应用程序名称*/
	private String appName = "frame";
	
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * The Spring context must be stored before init runs, because initServices wraps it as the
	 * bean map for the security configuration.
	 */
	public XtWebContext buildFrameContext(ApplicationContext applicationContext){
		this.applicationContext = applicationContext;
		init();
		// Each call returns a new XtWebContext; the webContext field is not set here.
		return new XtWebContext(this);//lint !e603
	}
	
	public EntityManager getEntityManager() {
		return entityManager;
	}

	public EntityManagerFactory getEntityManagerFactory() {
		return entityManagerFactory;
	}

	public XtSecurityContext getSecurityContext() {
		return securityContext;
	}

	public XtWebContext getWebContext() {
		return webContext;
	}

	/**
	 * Order matters: initSystemParam reads its query service from the security context that
	 * initServices creates.
	 */
	protected void init(){
		initServices();
		initSystemParam();
	}
	
	private void initServices(){
		// An injected security context is kept as it is, and no new one is built.
		if(securityContext==null){
			XtSecurityConfiguration securityConfiguration = new XtSecurityConfiguration();
			securityConfiguration.setEntityManagerFactory(this.entityManagerFactory);
			securityConfiguration.setEntityManager(this.entityManager);
			// When the configuration has no beans, it falls back to a map backed by the Spring
			// application context.
			if(securityConfiguration.getBeans()==null){
				securityConfiguration.setBeans(new SpringBeanFactoryProxyMap(applicationContext));
			}
	    	this.securityContext = securityConfiguration.buildFrameContext();
		}
	}
	
	
	
	@SuppressWarnings("unchecked")
	private void initSystemParam(){
		if(this.securityContext!=null&&this.securityContext.getQueryService()!=null){
			List<SystemParamEntity> spList = (List<SystemParamEntity>) this
					.securityContext.getQueryService().findAll(null,
							SystemParamEntity.class);
			@SuppressWarnings("rawtypes")
			Map paramMap = new HashMap();
			// Skips invalid rows and rows whose clazz names another class. Rows with a blank
			// clazz, or one equal to SystemParam's class name ignoring case, are applied.
			for (SystemParamEntity sp : spList) {
				if (!sp.getValid() || !StringUtils.isEmpty(sp.getClazz())
						&& !sp.getClazz().equalsIgnoreCase(SystemParam.class.getName()))
					continue;
				// Each key is first tried as a SystemParam field; any exception while setting it
				// sends the pair to paramMap instead, and for duplicate keys the later row wins.
				try {
					Reflections
							.setFieldValue(SystemParam.class, sp.getKey(), sp.getValue());
				} catch (Exception e) {
					paramMap.put(sp.getKey(), sp.getValue());
				}
			}
			// This replaces SystemParam's paramMap as a whole, so keys from an earlier load that
			// are absent now are dropped.
			Reflections.setFieldValue(SystemParam.class, "paramMap", paramMap);
		}
		else{
			// Without a query service, no parameters are loaded and SystemParam keeps its current
			// values.
			logger.info("无法获取查询服务，系统参数初始化失败！");
		}
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}
	
	public void setEntityManagerFactory(
			EntityManagerFactory entityManagerFactory) {
		this.entityManagerFactory = entityManagerFactory;
	}

	public void setSecurityContext(XtSecurityContext securityContext) {
		this.securityContext = securityContext;
	}

	public void setWebContext(XtWebContext webContext) {
		this.webContext = webContext;
	}
}
