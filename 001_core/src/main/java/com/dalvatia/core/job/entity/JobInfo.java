package com.dalvatia.core.job.entity;

import java.util.Date;

/**
 * The Class JobInfo 任务信息类
 *
 */
public interface JobInfo {
	/** 主键ID. */
	String getId();

	/** 任务名称. */
	String getJobName();

	/** 任务分组. */
	String getJobGroup();

	/** 任务类名. */
	String getClazz();

	/** 任务参数. */
	String getParam();

	/** 任务执行时间. cron表达式. */
	String getCronExpression();

	/** 任务时间间隔. */
	int getInterval();

	/** 任务是否循环执行. */
	Boolean getCircle();

	/** 任务开始时间. */
	Date getStartTime();

	/** 任务结束时间. */
	Date getEndTime();

	/** 任务状态。00已启动03已停止04已暂停. */
	String getStatus();

	/** 任务结果信息. */
	String getResult();

	/** 业务描述. */
	String getDisp();

	/** 创建时间. */
	Date getCreateTime();

	/**
	 * 设置 主键ID
	 * 
	 * @param id
	 *            主键ID
	 */
	void setId(String id);

	/**
	 * 设置 任务类名
	 * 
	 * @param clazz
	 *            任务类名
	 */
	void setClazz(String clazz);

	/**
	 * 设置 任务参数
	 * 
	 * @param param
	 *            任务参数
	 */
	void setParam(String param);

	/**
	 * 设置 任务执行时间. cron表达式
	 * 
	 * @param cronExpression
	 *            任务执行时间. cron表达式
	 */
	void setCronExpression(String cronExpression);

	/**
	 * 设置 任务时间间隔
	 * 
	 * @param interval
	 *            任务时间间隔
	 */
	void setInterval(int interval);

	/**
	 * 设置 任务是否循环执行
	 * 
	 * @param circle
	 *            任务是否循环执行
	 */
	void setCircle(Boolean circle);

	/**
	 * 设置 任务开始时间
	 * 
	 * @param startTime
	 *            任务开始时间
	 */
	void setStartTime(Date startTime);

	/**
	 * 设置 任务结束时间
	 * 
	 * @param endTime
	 *            任务结束时间
	 */
	void setEndTime(Date endTime);

	/**
	 * 设置 任务状态。00已启动03已停止04已暂停
	 * 
	 * @param status
	 *            任务状态。00已启动03已停止04已暂停
	 */
	void setStatus(String status);

	/**
	 * 设置 任务结果信息
	 * 
	 * @param result
	 *            任务结果信息
	 */
	void setResult(String result);

	/**
	 * 设置 业务描述
	 * 
	 * @param disp
	 *            业务描述
	 */
	void setDisp(String disp);

	/**
	 * 设置 创建时间
	 * 
	 * @param createTime
	 *            创建时间
	 */
	void setCreateTime(Date createTime);
}
