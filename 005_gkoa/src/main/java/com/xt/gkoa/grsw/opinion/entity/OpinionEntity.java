/*
 * Maps one row of t_oa_opinion keyed by a generated UUID. userid is a plain string column, not a
 * relation, so a user's entries are found by matching that value, and nothing here prevents two
 * rows with the same name for one user.
 */
package com.xt.gkoa.grsw.opinion.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 个人常用意见实体
 */
@Entity
@Table(name = "t_oa_opinion")
public class OpinionEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 8394032210768950271L;

	/** 主键 */
	private String id;
	/** 意见内容 */
	private String name;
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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
