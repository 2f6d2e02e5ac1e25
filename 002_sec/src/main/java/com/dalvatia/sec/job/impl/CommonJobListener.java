/*
 * Quartz job listener that records each job's start, veto and finish. Each callback reads the
 * JobInfo stored under the "jobInfo" key of the job's data map and writes a BizLogEntity row
 * through the log DAO plus a debug line. The start and finish callbacks first stamp a time on that
 * JobInfo and save it through the job service of the injected SecurityMgr. Both setMgr and
 * setLogDao must be called before any callback fires.
 */
package com.dalvatia.sec.job.impl;

import com.dalvatia.core.job.entity.JobInfo;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.log.dao.BizLogDao;
import com.dalvatia.sec.log.entity.BizLogEntity;

import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 简单定时任务监听器，用来将定时任务的执行写入日志和数据库。
 * 
 * @ClassName: CommonJobListener
 */
public class CommonJobListener implements JobListener {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Stays null until setMgr is called; jobToBeExecuted and jobWasExecuted both dereference it.
	 */
	private SecurityMgr mgr=null;
	@Override
	public String getName() {
		return CommonJobListener.class.getSimpleName();
	}
	/**
	 * 从运行上下文中获取作业实体
	 * 
	 * @param context
	 * @return 作业实体
	 */
	private JobInfo getJobInfoFromContext(JobExecutionContext context) {
		// The key matches the one JobInfoServiceImpl.addQuartzJob puts into the data map; a job
		// scheduled without that entry yields null here.
		return (JobInfo) context.getJobDetail().getJobDataMap()
				.get("jobInfo");
	}
	/**
	 * 将作业开始时间写入数据库中
	 */
	@Override
	public void jobToBeExecuted(JobExecutionContext context) {
		JobInfo info = getJobInfoFromContext(context);
		// The start time is persisted before the job body runs, so the stored row shows the fire
		// moment.
		info.setStartTime(new Date());
		mgr.jobService().save(info);
		BizLogEntity logEntity = new BizLogEntity();
		logEntity.setMethod("com.dalvatia.sec.job.impl.CommonJobListener.jobToBeExecuted");// 操作方法
		logEntity.setInsertTime(new Date());// 操作时间
		// The operator field is fixed to "sys" for every scheduled event logged by this listener.
		logEntity.setOs("sys");// 操作人
		logEntity.setRemark("start job ID:" + info.getId());

		logDao.save(logEntity);

		logger.debug("jobToBeExecuted:{}", info.getJobName());
	}

	/**
	 * 当整个作业被否决时
	 */
	@Override
	public void jobExecutionVetoed(JobExecutionContext context) {
		JobInfo info = getJobInfoFromContext(context);
		BizLogEntity logEntity = new BizLogEntity();
		logEntity.setMethod("com.dalvatia.sec.job.impl.CommonJobListener.jobExecutionVetoed");// 操作方法
		logEntity.setInsertTime(new Date());// 操作时间
		logEntity.setOs("sys");// 操作人
		logEntity.setRemark("vetoed job ID:" + info.getId());

		logDao.save(logEntity);
		logger.debug("jobExecutionVetoed:{}", info.getJobName());
	}
	/**
	 * 当作业结束后，将作业的结束时间写入数据库中
	 */
	@Override
	public void jobWasExecuted(JobExecutionContext context,
			JobExecutionException jobException) {
		JobInfo info = getJobInfoFromContext(context);
		// The end time is written whether or not jobException is non-null; the exception itself is
		// not recorded.
		info.setEndTime(new Date());
		mgr.jobService().save(info);
		BizLogEntity logEntity = new BizLogEntity();
		logEntity.setMethod("com.dalvatia.sec.job.impl.CommonJobListener.jobWasExecuted");// 操作方法
		logEntity.setInsertTime(new Date());// 操作时间
		logEntity.setOs("sys");// 操作人
		logEntity.setRemark("executed job ID:" + info.getId());

		logDao.save(logEntity);
		logger.debug("jobWasExecuted:{}", info.getJobName());
	}
	
	private BizLogDao logDao;
	
	
	public BizLogDao getLogDao() {
		return logDao;
	}
	public void setLogDao(BizLogDao logDao) {
		this.logDao = logDao;
	}
	public void setMgr(SecurityMgr mgr) {
		this.mgr = mgr;
	}
}
