/*
 * Maps one recipient row in t_oa_mail_user and owns the mailid column that MailEntity's recipient
 * list reads, so each receiver or copy receiver of a mail is one row here. status and type are
 * primitive ints that start at 0 on a new instance, which matches no documented code for either
 * field, so both must be set before saving.
 */
package com.xt.gkoa.grsw.nbyj.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 内部邮件收件人实体
 */
@Entity
@Table(name = "t_oa_mail_user")
public class MailUserEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 8584004113825682221L;

	/** 主键 */
	private String id;

	/** 邮件ID */
	private String mailid;

	/** 收件人ID */
	private String receiveUser;

	/** 阅读状态：1 已读，2 未读 */
	private int status;

	/** 收件类型：1 收件人，2 抄送人 */
	private int type;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMailid() {
		return mailid;
	}

	public void setMailid(String mailid) {
		this.mailid = mailid;
	}

	public String getReceiveUser() {
		return receiveUser;
	}

	public void setReceiveUser(String receiveUser) {
		this.receiveUser = receiveUser;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
