/*
 * Maps table t_oa_file_fun, one row per user, document and function-point grant, under a generated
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
 * 类说明:文件用户权限
 */
@Entity
@Table(name = "t_oa_file_fun")
public class FilefunEntity extends CommonEntity<String> {
	private static final long serialVersionUID = 3827888363374934535L;

	/** 主键 */
	private String id;

	/** 文件id */
	private String fileid;

	/** 用户id */
	private String userid;

	/** 功能点 1查看 2下载 */
	private String funid;

	/**
	 * Annotations on the getter mean property access; the uuid strategy assigns the 32-character
	 * hex id on first save.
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

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Only one function point fits in each row, so a user allowed both to view and to download one
	 * file needs two rows, one with "1" and one with "2".
	 */
	public String getFunid() {
		return funid;
	}

	public void setFunid(String funid) {
		this.funid = funid;
	}
}
