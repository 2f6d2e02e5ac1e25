/*
 * Maps table t_oa_wjj_power, with one row per folder id and a string status under a generated
 * string key.
 */
package com.xt.gkoa.wdgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 类说明:文件夹部门权限
 */
@Entity
@Table(name = "t_oa_wjj_power")
public class DirRoleEntity extends CommonEntity<String> {
	private static final long serialVersionUID = 7320411078613694351L;

	/** 主键 */
	private String id;

	/** 文件夹id */
	private String wjjid;

	/** 权限状态 */
	private String status;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWjjid() {
		return wjjid;
	}

	public void setWjjid(String wjjid) {
		this.wjjid = wjjid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
