/*
 * A Spring factory bean that exposes an XtWebContext built from the injected XtWebConfiguration
 * and the Spring application context. When a Quartz scheduler is set, it asks the security
 * context's job service to register jobs with that scheduler.
 */
package com.dalvatia.web.support;

import com.dalvatia.core.job.service.JobInfoService;

import org.quartz.Scheduler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class XtWebContextFactoryBean implements FactoryBean<XtWebContext>,DisposableBean,ApplicationContextAware{

	private static Logger log = LoggerFactory.getLogger(XtWebContextFactoryBean.class);

	private XtWebConfiguration webConfiguration;
	private XtWebContext webContext;

	/**ApplicationContext对象*/
	protected ApplicationContext applicationContext;

	private Scheduler scheduler;
	
	private JobInfoService jobService;
	
	@Override
	public void destroy() throws Exception {
		// Only logs; nothing is released here.
		log.info("XtWebContextFactoryBean destroy");
	}

	@Override
	public XtWebContext getObject() throws Exception {
		// Builds a new context on every call; because isSingleton returns true, Spring caches the
		// first result.
		this.webContext = webConfiguration.buildFrameContext(applicationContext);
		if(this.scheduler!=null){
			// Job setup is skipped when there is no scheduler or when the security context has no
			// job service.
			this.jobService = webContext.getSecurityContext().getJobService();
			if(this.jobService!=null){
				this.initJob();
			}
		}
		return webContext;
	}

	private void initJob() {
		jobService.initJobs(this.scheduler);
	}

	@Override
	public Class<?> getObjectType() {
		return XtWebContext.class;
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

	public Scheduler getScheduler() {
		return scheduler;
	}

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public void setWebConfiguration(XtWebConfiguration webConfiguration) {
		this.webConfiguration = webConfiguration;
	}

	public XtWebConfiguration getWebConfiguration() {
		return webConfiguration;
	}
}
