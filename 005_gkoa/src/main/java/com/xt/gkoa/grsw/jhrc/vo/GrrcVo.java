/*
 * Carries one day for a schedule view: its label, whether it has a task and an optional month
 * string.
 */
package com.xt.gkoa.grsw.jhrc.vo;

/**
 * 个人日程VO
 */
public class GrrcVo {
	// 日期
	private String day;
	// 当天是否有任务
	private boolean hasTask;
	
	private String month;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public boolean isHasTask() {
		return hasTask;
	}

	public void setHasTask(boolean hasTask) {
		this.hasTask = hasTask;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public GrrcVo(String day, boolean hasTask,String month) {
		super();
		this.day = day;
		this.hasTask = hasTask;
		this.month = month;
	}

	/**
	 * This form leaves month unset, so getMonth returns null.
	 */
	public GrrcVo(String day, boolean hasTask) {
		super();
		this.day = day;
		this.hasTask = hasTask;
	}

	
}
