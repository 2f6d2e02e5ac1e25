/*
 * Flattens a notice for list screens. It repeats GgglEntity's scalar fields and replaces the ggfw
 * list with two comma-separated strings, ggrs and ggrnames. It adds status, isDone and viewflag,
 * which no entity here holds, so the code filling the Vo must derive them.
 */
package com.xt.gkoa.grsw.gggl.vo;

import com.xt.gkoa.common.dao.CommonVo;

import java.util.Date;

/**
 * 公告列表VO
 */
public class GgglVo extends CommonVo {

	/** 主键 */
	private String id;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 发布人姓名 */
	private String senduser;
	/** 发送日期 */
	private Date sendDate;
	/** 是否已发送（0：否 1：是） */
	private String sendStatus;
	/** 是否置顶（0：否 1：是） */
	private String istop;
	/** 置顶日期 */
	private Date topDate;
	/** 当前环节名称，结束为“完成” */
	private String status;
	/** 办理状态（1：待办 2：已办） */
	private String isDone;
	/** 是否已查看（1：是 0：否） */
	private String viewflag;
	/** 接收人ID，逗号分隔 */
	private String ggrs;
	/** 接收人姓名，逗号分隔 */
	private String ggrnames;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSenduser() {
		return senduser;
	}

	public void setSenduser(String senduser) {
		this.senduser = senduser;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public Date getTopDate() {
		return topDate;
	}

	public void setTopDate(Date topDate) {
		this.topDate = topDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * isDone and viewflag are both strings whose documented codes differ (1/2 versus 1/0), so the
	 * same digit means different things in each field.
	 */
	public String getIsDone() {
		return isDone;
	}

	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}

	public String getViewflag() {
		return viewflag;
	}

	public void setViewflag(String viewflag) {
		this.viewflag = viewflag;
	}

	/**
	 * ggrs and ggrnames line up only if they are built in the same order, e.g. "u1,u2" with "A,B"
	 * pairs u1 with A; nothing here checks that the two counts agree.
	 */
	public String getGgrs() {
		return ggrs;
	}

	public void setGgrs(String ggrs) {
		this.ggrs = ggrs;
	}

	public String getGgrnames() {
		return ggrnames;
	}

	public void setGgrnames(String ggrnames) {
		this.ggrnames = ggrnames;
	}
}
