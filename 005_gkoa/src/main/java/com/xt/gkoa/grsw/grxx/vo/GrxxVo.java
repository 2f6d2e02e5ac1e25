/*
 * Carries every GrxxEntity field with the same names and types, so a property-by-name copy between
 * the two maps field to field in either direction; beyond that it has only what CommonVo
 * contributes.
 */
package com.xt.gkoa.grsw.grxx.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 个人信息Vo（单位通讯录）
 */
public class GrxxVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 用户ID */
	private String userid;

	/** 姓名 */
	private String name;

	/** 部门 */
	private String department;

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
