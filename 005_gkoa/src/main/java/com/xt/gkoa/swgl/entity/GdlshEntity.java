/*
 * Maps one archive serial-number record to table t_oa_gdlsh. The record ties a business key and an
 * attachment type to the serial number issued for them.
 */
package com.xt.gkoa.swgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 归档流水号实体：每归档一个附件记一条
 */
@Entity
@Table(name = "t_oa_gdlsh")
public class GdlshEntity extends CommonEntity<String> {

	/**
	 * Version stamp for Java serialization; keep it stable while the class stays compatible with
	 * instances that were already serialized.
	 */
	private static final long serialVersionUID = 4571930682215437712L;

	/** 主键 */
	private String id;
	/** 业务主键 */
	private String businesskey;
	/** 归档类型（附件类型：fw、fwzw、sw、swfj等） */
	private String gdtype;
	/** 流水号（前缀+yyyymmdd+三位序号） */
	private String lsh;

	/**
	 * The key is a generated UUID that is separate from lsh, so the serial number is not the
	 * primary key and this mapping puts no unique constraint on it.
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

	public String getBusinesskey() {
		return businesskey;
	}

	public void setBusinesskey(String businesskey) {
		this.businesskey = businesskey;
	}

	/**
	 * gdtype is free text; the attachment-type codes are not checked against a fixed list here.
	 */
	public String getGdtype() {
		return gdtype;
	}

	public void setGdtype(String gdtype) {
		this.gdtype = gdtype;
	}

	public String getLsh() {
		return lsh;
	}

	public void setLsh(String lsh) {
		this.lsh = lsh;
	}
}
