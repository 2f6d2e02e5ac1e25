/*
 * Maps one mail in t_oa_mail and, read-only, the MailUserEntity rows that point to it through
 * their mailid column. The mail row and its recipient rows are written separately, because saving
 * this entity never inserts or updates mailid. Recipients therefore exist only once their own rows
 * are saved with this mail's generated id, so the mail has to be saved first.
 */
package com.xt.gkoa.grsw.nbyj.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 内部邮件实体
 */
@Entity
@Table(name = "t_oa_mail")
public class MailEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 2296031127299357468L;

	/** 主键 */
	private String id;

	/** 标题 */
	private String title;

	/** 正文 */
	private String content;

	/** 发送（保存）时间 */
	private Date sendDate;

	/** 发件人ID */
	private String sendUser;

	/** 邮件状态：1 草稿，2 已发送 */
	private int status;

	/** 收件人记录（按 mailid 关联） */
	private List<MailUserEntity> mailuserid;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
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
	 * 正文为富文本（含转发/回复引用的原邮件），按大字段存储
	 */
	@Lob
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
	 * status is a primitive int, so an instance whose status was never set reads as 0, which is
	 * neither documented value.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 收件人记录只读关联，由 MailUserEntity.mailid 维护
	 */
	@OneToMany(fetch = FetchType.EAGER)
	@JoinColumn(name = "mailid", insertable = false, updatable = false)
	public List<MailUserEntity> getMailuserid() {
		// EAGER fetch loads every recipient row with each mail; despite its name, mailuserid holds
		// entities, not ids.
		return mailuserid;
	}

	public void setMailuserid(List<MailUserEntity> mailuserid) {
		this.mailuserid = mailuserid;
	}
}
