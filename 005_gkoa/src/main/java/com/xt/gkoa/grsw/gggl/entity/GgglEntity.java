/*
 * Maps one row of T_OA_GGGL plus a read-only, eagerly fetched list of the GgfwEntity rows whose
 * ggid column points to it. Loading one entity therefore also loads all of its receiver rows,
 * whether or not they are used. sendStatus and istop are strings compared by value, not booleans.
 * sendDate and topDate are independent dates that this class does not keep in step with those
 * flags.
 */
package com.xt.gkoa.grsw.gggl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.GenericGenerator;

/**
 * 公告实体
 */
@Entity
@Table(name = "T_OA_GGGL")
public class GgglEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 1928406325776210534L;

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
	/** 公告接收人（T_OA_GGFW.ggid） */
	private List<GgfwEntity> ggfw;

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

	/**
	 * sendStatus is a String, so checks must compare against the string value; a null sendStatus
	 * matches neither documented value.
	 */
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

	/**
	 * 接收记录由 GgfwEntity 自己保存（ggid），这里只读，不写外键列。
	 */
	@OneToMany(fetch = FetchType.EAGER, targetEntity = GgfwEntity.class)
	@JoinColumn(name = "ggid", insertable = false, updatable = false)
	@XmlTransient
	public List<GgfwEntity> getGgfw() {
		// The join column lives on GgfwEntity's table, so this is a unidirectional one-to-many.
		// @XmlTransient keeps the list out of JAXB XML output, so a notice serialized that way
		// carries no receivers.
		return ggfw;
	}

	public void setGgfw(List<GgfwEntity> ggfw) {
		this.ggfw = ggfw;
	}
}
