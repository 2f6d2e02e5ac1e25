/*
 * Maps table t_oa_viewflag, where each row pairs a business key, a step name and a user id under a
 * string key generated on insert.
 */
package com.xt.gkoa.viewflag.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 查看标记实体：记录用户在某一环节已查看过该业务
 */
@Entity
@Table(name = "t_oa_viewflag")
public class ViewflagEntity extends CommonEntity<String> {

	private static final long serialVersionUID = -1570288426127361839L;

	/** 主键 */
	private String id;
	/** 业务主键 */
	private String wfid;
	/** 环节名称 */
	private String stepname;
	/** 用户ID */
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

	public String getWfid() {
		return wfid;
	}

	public void setWfid(String wfid) {
		this.wfid = wfid;
	}

	public String getStepname() {
		return stepname;
	}

	public void setStepname(String stepname) {
		this.stepname = stepname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
