/*
 * Maps table t_oa_filelable, where each row records one user's label on one document and whether
 * it is currently set.
 */
package com.xt.gkoa.wdgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 类说明:文件标注
 */
@Entity
@Table(name = "t_oa_filelable")
public class FileLableEntity extends CommonEntity<String> {
	private static final long serialVersionUID = 6824825501288679884L;

	/** 主键 */
	private String id;

	/** 文件id（文档主键） */
	private String fileid;

	/** 标注用户id */
	private String userid;

	/** 标注状态 1已标注 0取消标注 */
	private String opstatus;

	/**
	 * The uuid strategy fills this key with a 32-character hex string on first save; since the
	 * annotations are on getters, every property here is persisted through its getter.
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
	 * The state is a String, so toggling a label means writing "1" or "0" and comparing with
	 * equals.
	 */
	public String getOpstatus() {
		return opstatus;
	}

	public void setOpstatus(String opstatus) {
		this.opstatus = opstatus;
	}
}
