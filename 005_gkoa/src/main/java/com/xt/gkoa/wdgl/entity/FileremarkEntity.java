/*
 * Maps table t_oa_fileremark, with one free-text remark per row tied to a document key.
 */
package com.xt.gkoa.wdgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 类说明:文件备注
 */
@Entity
@Table(name = "t_oa_fileremark")
public class FileremarkEntity extends CommonEntity<String> {
	private static final long serialVersionUID = 6755550900387895675L;

	/** 主键 */
	private String id;

	/** 文件id（文档主键） */
	private String fileid;

	/** 备注内容 */
	private String remarks;

	/**
	 * The key is filled by the uuid generator as a 32-character hex string when first saved;
	 * fileid and remarks are mapped through their getters.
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

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
