/*
 * Maps one row of T_OA_GRXX keyed by a generated UUID that is separate from userid, so lookups by
 * user go through the userid column. name and department are plain columns with no mapped
 * relation, and nothing here enforces one row per userid.
 */
package com.xt.gkoa.grsw.grxx.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 个人信息实体
 */
@Entity
@Table(name = "T_OA_GRXX")
public class GrxxEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 4487738904931120565L;

	/** 主键 */
	private String id;

	/** 用户ID */
	private String userid;

	/** 姓名 */
	private String name;

	/** 部门 */
	private String department;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}
}
