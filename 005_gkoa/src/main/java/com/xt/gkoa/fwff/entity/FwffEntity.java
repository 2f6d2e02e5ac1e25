/*
 * Maps one row of table t_oa_fwff through JPA property access. Because @Id sits on getId,
 * Hibernate reads and writes every column through the getters and setters, so renaming a getter
 * renames its column under default naming. The id is a generated UUID hex string, and businesskey
 * is a plain string column with no JPA relationship declared, so the linked record is matched by
 * value only.
 */
package com.xt.gkoa.fwff.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 发文分发实体：每个接收人一条，记录状态 0 未阅、2 已阅
 */
@Entity
@Table(name = "t_oa_fwff")
public class FwffEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 2863715036493840125L;

	/** 主键 */
	private String id;
	/** 发文主键 */
	private String businesskey;
	/** 发文文号 */
	private String no;
	/** 标题 */
	private String title;
	/** 接收人ID */
	private String receiveid;
	/** 接收人姓名 */
	private String receivename;
	/** 分发日期 */
	private Date senddate;
	/** 分发人ID */
	private String senduserid;
	/** 分发人姓名 */
	private String sendusername;
	/** 阅读日期 */
	private Date readdate;

	/**
	 * The uuid strategy fills the id when the row is first saved, so a new instance has a null id
	 * until then.
	 */
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBusinesskey() {
		return businesskey;
	}

	public void setBusinesskey(String businesskey) {
		this.businesskey = businesskey;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReceiveid() {
		return receiveid;
	}

	public void setReceiveid(String receiveid) {
		this.receiveid = receiveid;
	}

	public String getReceivename() {
		return receivename;
	}

	public void setReceivename(String receivename) {
		this.receivename = receivename;
	}

	public Date getSenddate() {
		return senddate;
	}

	public void setSenddate(Date senddate) {
		this.senddate = senddate;
	}

	public String getSenduserid() {
		return senduserid;
	}

	public void setSenduserid(String senduserid) {
		this.senduserid = senduserid;
	}

	public String getSendusername() {
		return sendusername;
	}

	public void setSendusername(String sendusername) {
		this.sendusername = sendusername;
	}

	/**
	 * readdate stays null until something sets it, and this class has no status field or other
	 * value kept in step with it.
	 */
	public Date getReaddate() {
		return readdate;
	}

	public void setReaddate(Date readdate) {
		this.readdate = readdate;
	}
}
