/*
 * Mirrors YszxEntity's seven properties by name and type. It adds a string date range for
 * searching, isDone to separate pending from handled items and status for the current step. The
 * opinions are plain Strings here, so nothing in this class holds them to the 4000 characters the
 * entity columns allow.
 */
package com.xt.gkoa.qlgk.yszx.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 预算执行Vo
 */
public class YszxVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 标题 */
	private String title;

	/** 事由 */
	private String reason;

	/** 部门负责人意见 */
	private String bmopinion;

	/** 领导意见 */
	private String ldopinion;

	/** 厅务会议意见 */
	private String twhopinion;

	/** 下达计划意见 */
	private String jhopinion;

	/** 查询开始日期 */
	private String addTimeStart;

	/** 查询结束日期 */
	private String addTimeEnd;

	/** 办理状态：1 待办，2 已办 */
	private String isDone;

	/** 当前环节 */
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getBmopinion() {
		return bmopinion;
	}

	public void setBmopinion(String bmopinion) {
		this.bmopinion = bmopinion;
	}

	public String getLdopinion() {
		return ldopinion;
	}

	public void setLdopinion(String ldopinion) {
		this.ldopinion = ldopinion;
	}

	public String getTwhopinion() {
		return twhopinion;
	}

	public void setTwhopinion(String twhopinion) {
		this.twhopinion = twhopinion;
	}

	public String getJhopinion() {
		return jhopinion;
	}

	public void setJhopinion(String jhopinion) {
		this.jhopinion = jhopinion;
	}

	/**
	 * Both search bounds are strings and are passed on without any format check.
	 */
	public String getAddTimeStart() {
		return addTimeStart;
	}

	public void setAddTimeStart(String addTimeStart) {
		this.addTimeStart = addTimeStart;
	}

	public String getAddTimeEnd() {
		return addTimeEnd;
	}

	public void setAddTimeEnd(String addTimeEnd) {
		this.addTimeEnd = addTimeEnd;
	}

	/**
	 * isDone is "1" for pending and "2" for handled, compared as strings; null matches neither.
	 */
	public String getIsDone() {
		return isDone;
	}

	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
