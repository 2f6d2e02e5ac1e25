/*
 * Holds annual-budget data for lists and forms: title, budget year, summary and two review
 * opinions. It also carries status for the current workflow step, the initiator's display name and
 * isDone, which separates pending items from handled ones.
 */
package com.xt.gkoa.qlgk.ndys.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 年度预算Vo
 */
public class NdysVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 标题 */
	private String title;

	/** 预算年度 */
	private String ysnd;

	/** 预算摘要 */
	private String yszy;

	/** 厅务会意见 */
	private String twhzy;

	/** 财政厅意见 */
	private String cztzy;

	/** 当前环节 */
	private String status;

	/** 发起人姓名 */
	private String addUsername;

	/** 办理状态：1 待办，2 已办 */
	private String isDone;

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

	/**
	 * ysnd is text rather than a number, so years compare as strings; four-digit years still sort
	 * in numeric order because equal-length digit strings order the same way as their values.
	 */
	public String getYsnd() {
		return ysnd;
	}

	public void setYsnd(String ysnd) {
		this.ysnd = ysnd;
	}

	public String getYszy() {
		return yszy;
	}

	public void setYszy(String yszy) {
		this.yszy = yszy;
	}

	public String getTwhzy() {
		return twhzy;
	}

	public void setTwhzy(String twhzy) {
		this.twhzy = twhzy;
	}

	public String getCztzy() {
		return cztzy;
	}

	public void setCztzy(String cztzy) {
		this.cztzy = cztzy;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddUsername() {
		return addUsername;
	}

	public void setAddUsername(String addUsername) {
		this.addUsername = addUsername;
	}

	/**
	 * isDone holds the strings "1" and "2", so it must be compared with equals against those
	 * strings; a null value matches neither state.
	 */
	public String getIsDone() {
		return isDone;
	}

	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}
}
