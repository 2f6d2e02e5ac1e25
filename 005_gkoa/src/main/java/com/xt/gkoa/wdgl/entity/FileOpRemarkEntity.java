/*
 * Maps table t_oa_fileopremark, one row per lock, unlock or commit action on a document, with its
 * remark, its operation type and a status column.
 */
package com.xt.gkoa.wdgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 类说明:文件操作记录
 */
@Entity
@Table(name = "t_oa_fileopremark")
public class FileOpRemarkEntity extends CommonEntity<String> {
	private static final long serialVersionUID = 4032994933614700145L;

	/** 主键 */
	private String id;

	/** 文件id（文档主键） */
	private String fileid;

	/** 操作说明 */
	private String remarks;

	/** 操作类型（锁定、取消锁定、提交更新） */
	private String oper_type;

	/** 记录状态 0锁定 1已解锁或已提交 */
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

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getOper_type() {
		return oper_type;
	}

	public void setOper_type(String oper_type) {
		this.oper_type = oper_type;
	}

	/**
	 * Status is a String ("0" while locked, "1" once unlocked or committed), so queries that look
	 * for the open lock on a file match the text "0" together with fileid.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
