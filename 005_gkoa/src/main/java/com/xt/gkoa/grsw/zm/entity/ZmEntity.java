/*
 * Maps one row of T_OA_ZM keyed by a generated UUID, with name, reason and the owning userid as
 * plain string columns. The owner is matched by value only, with no mapped relation, and none of
 * the columns is marked non-null or length-limited here.
 */
package com.xt.gkoa.grsw.zm.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 个人证明（通讯录分组）实体
 */
@Entity
@Table(name = "T_OA_ZM")
public class ZmEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 3031333808614065463L;

	/** 主键 */
	private String id;

	/** 名称 */
	private String name;

	/** 说明 */
	private String reason;

	/** 所属用户ID */
	private String userid;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
