package com.dalvatia.core.job.service;

import com.dalvatia.core.job.entity.JobInfo;

import java.util.List;

/**
 * The Interface JobInfoService
 * 
 */
public interface JobInfoService {
	/**
	 * Shared key name; every user of this constant sees any change to it.
	 */
	public static final String PARAM_JOB = "jobInfo";

	/**
	 * Add job.
	 *
	 * @param jobInfo
	 *            the job info
	 * @return the int
	 */
	int addJob(JobInfo jobInfo);

	/**
	 * Pause job.
	 *
	 * @param jobInfo
	 *            the job info
	 * @return the int
	 */
	int pauseJob(JobInfo jobInfo);

	/**
	 * Delete job.
	 *
	 * @param jobInfo
	 *            the job info
	 * @return the int
	 */
	int deleteJob(JobInfo jobInfo);

	/**
	 * Resume job.
	 *
	 * @param jobInfo
	 *            the job info
	 * @return the int
	 */
	int resumeJob(JobInfo jobInfo);

	/**
	 * 任务调度启动节点，从数据表读取任务
	 *
	 * @param context
	 *            the context
	 */
	void initJobs(Object context);

	/**
	 * Query all job.
	 *
	 * @return the list
	 */
	List<JobInfo> queryAllJob();

	/**
	 * Trigger job.
	 *
	 * @param jobInfo
	 *            the job info
	 * @return the int
	 */
	int triggerJob(JobInfo jobInfo);

	/**
	 * Update job.
	 *
	 * @param jobInfo
	 *            the job info
	 * @return the int
	 */
	int updateJob(JobInfo jobInfo);

	/**
	 * These three persist the job record itself, unlike the int-returning control methods above;
	 * delete accepts any number of ids and reports its outcome as a String.
	 */
	JobInfo findOne(String id);

	JobInfo save(JobInfo jobInfo);

	String delete(String... ids);

}
