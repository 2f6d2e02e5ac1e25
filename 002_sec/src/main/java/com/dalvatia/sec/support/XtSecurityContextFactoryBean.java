/*
 * Spring FactoryBean that builds the XtSecurityContext from an injected XtSecurityConfiguration.
 * If the configuration has no bean map yet, it is given one backed by the application context, so
 * setApplicationContext must have run before getObject.
 */
package com.dalvatia.sec.support;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class XtSecurityContextFactoryBean  implements FactoryBean<XtSecurityContext>,
		DisposableBean, ApplicationContextAware {

	private static Logger log = LoggerFactory.getLogger(XtSecurityContextFactoryBean.class);
	private XtSecurityConfiguration securityConfiguration;
	private XtSecurityContext securityContext;
	
	protected ApplicationContext applicationContext;
	
	@Override
	public void destroy() throws Exception {
		log.info("FrameContextFactoryBean destroy");
	}

	public XtSecurityConfiguration getSecurityConfiguration() {
		return securityConfiguration;
	}

	@Override
	public XtSecurityContext getObject() throws Exception {
		
		
		// An existing bean map is kept, and only a missing one is replaced by the Spring-backed
		// proxy.
		if(securityConfiguration.getBeans()==null)
 		   securityConfiguration.setBeans(new SpringBeanFactoryProxyMap(applicationContext));
		
		// Each call builds a fresh context. Because isSingleton returns true, Spring normally
		// caches the first one.
		securityContext =  securityConfiguration.buildFrameContext();
		
		return securityContext;

	}

	@Override
	public Class<?> getObjectType() {
		return XtSecurityContext.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;

	}

	public void setSecurityConfiguration(
			XtSecurityConfiguration securityConfiguration) {
		this.securityConfiguration = securityConfiguration;
	}

}
