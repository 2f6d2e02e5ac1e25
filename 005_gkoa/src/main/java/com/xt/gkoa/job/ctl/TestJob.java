/*
 * Quartz job that only reads its execution context: the scheduler, its key name and group, the
 * "jobInfo" entry of its JobDataMap, the "applicationContext" entry of the scheduler context and
 * the securityMgr bean. It checks jobInfo with Assert.notNull after the context lookup. A
 * SchedulerException is printed, not rethrown.
 */
package com.xt.gkoa.job.ctl;

import com.dalvatia.core.job.entity.JobInfo;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.utils.Assert;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.springframework.context.ApplicationContext;

public class TestJob implements Job{

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		context.getScheduler();
		context.getJobDetail().getKey().getName();
		context.getJobDetail().getKey().getGroup();
		JobInfo info = (JobInfo) context.getJobDetail().getJobDataMap().get("jobInfo");
		try {
			SchedulerContext schCtx = context.getScheduler().getContext();
	        ApplicationContext appCtx = (ApplicationContext) schCtx.get("applicationContext");
			Assert.notNull(info, "JobInfo is null!");
			SecurityMgr bean = (SecurityMgr) appCtx.getBean("securityMgr");
		} catch (SchedulerException e1) {
			e1.printStackTrace();
		}
		
	}

}
