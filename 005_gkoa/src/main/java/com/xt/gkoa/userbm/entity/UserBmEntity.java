/*
 * Maps each row of table t_oa_user_bm to one object holding a generated string key, a login name
 * and a department code, with no logic beyond plain getters and setters.
 */
package com.xt.gkoa.userbm.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 类说明:用户部门编码
 */
@Entity
@Table(name = "t_oa_user_bm")
public class UserBmEntity extends CommonEntity<String> {
	private static final long serialVersionUID = 8111851092093930121L;

	/** 主键 */
	private String id;

	/** 登录名 */
	private String uname;

	/** 部门编码 */
	private String bmid;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getBmid() {
		return bmid;
	}

	public void setBmid(String bmid) {
		this.bmid = bmid;
	}
}
