/*
 * Maps a budget-execution request to table T_OA_YSZX with JPA property access. It stores a title
 * and a reason plus four opinions from the department head, the leader, the office meeting and
 * plan issuance. Each opinion column is widened to 4000 characters.
 */
package com.xt.gkoa.qlgk.yszx.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 预算执行实体
 */
@Entity
@Table(name = "T_OA_YSZX")
public class YszxEntity extends CommonEntity<String> {

	/**
	 * Version stamp for Java serialization; keep it stable while the class stays compatible with
	 * instances that were already serialized.
	 */
	private static final long serialVersionUID = 3379841403574009607L;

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

	/**
	 * Hibernate's "uuid" generator fills id with a 32-character hex string on save.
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

	@Column(length = 4000)
	public String getBmopinion() {
		return bmopinion;
	}

	public void setBmopinion(String bmopinion) {
		this.bmopinion = bmopinion;
	}

	@Column(length = 4000)
	public String getLdopinion() {
		return ldopinion;
	}

	public void setLdopinion(String ldopinion) {
		this.ldopinion = ldopinion;
	}

	@Column(length = 4000)
	public String getTwhopinion() {
		return twhopinion;
	}

	public void setTwhopinion(String twhopinion) {
		this.twhopinion = twhopinion;
	}

	@Column(length = 4000)
	public String getJhopinion() {
		return jhopinion;
	}

	public void setJhopinion(String jhopinion) {
		this.jhopinion = jhopinion;
	}
}
