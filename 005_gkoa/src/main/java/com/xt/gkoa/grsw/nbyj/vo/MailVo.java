/*
 * Flattens a mail for list and edit screens. It carries MailEntity's scalar fields plus names and
 * comma-separated id strings for receivers and copy receivers, so the MailUserEntity rows are
 * collapsed into text. None of these strings is derived here, and the code that fills the Vo must
 * build them.
 */
package com.xt.gkoa.grsw.nbyj.vo;

import com.xt.gkoa.common.dao.CommonVo;

import java.util.Date;

/**
 * 内部邮件Vo
 */
public class MailVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 标题 */
	private String title;

	/** 正文 */
	private String content;

	/** 发送时间 */
	private Date sendDate;

	/** 发件人ID */
	private String sendUser;

	/** 邮件状态；收件箱中为本人阅读状态：1 已读，2 未读 */
	private int status;

	/** 发件人姓名 */
	private String sendUserName;

	/** 收件人ID（逗号分隔） */
	private String receiveUser;

	/** 收件人姓名 */
	private String receiveUserName;

	/** 收件人ID（逗号分隔） */
	private String receiveUserIds;

	/** 抄送人ID（逗号分隔） */
	private String ccUser;

	/** 抄送人姓名 */
	private String ccUserName;

	/** 抄送人ID（逗号分隔） */
	private String ccUserIds;

	/** 本人收件记录ID */
	private String mailid;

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

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public String getSendUser() {
		return sendUser;
	}

	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}

	/**
	 * An unset int status reads as 0, which is neither documented value.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	/**
	 * receiveUser and receiveUserIds are separate fields both documented as comma-separated ids;
	 * this class keeps them independent, so code that reads both must fill both.
	 */
	public String getReceiveUser() {
		return receiveUser;
	}

	public void setReceiveUser(String receiveUser) {
		this.receiveUser = receiveUser;
	}

	public String getReceiveUserName() {
		return receiveUserName;
	}

	public void setReceiveUserName(String receiveUserName) {
		this.receiveUserName = receiveUserName;
	}

	public String getReceiveUserIds() {
		return receiveUserIds;
	}

	public void setReceiveUserIds(String receiveUserIds) {
		this.receiveUserIds = receiveUserIds;
	}

	/**
	 * The three cc fields mirror the three receive fields; a value such as "u1,u2" splits on
	 * commas into two ids.
	 */
	public String getCcUser() {
		return ccUser;
	}

	public void setCcUser(String ccUser) {
		this.ccUser = ccUser;
	}

	public String getCcUserName() {
		return ccUserName;
	}

	public void setCcUserName(String ccUserName) {
		this.ccUserName = ccUserName;
	}

	public String getCcUserIds() {
		return ccUserIds;
	}

	public void setCcUserIds(String ccUserIds) {
		this.ccUserIds = ccUserIds;
	}

	public String getMailid() {
		return mailid;
	}

	public void setMailid(String mailid) {
		this.mailid = mailid;
	}
}
