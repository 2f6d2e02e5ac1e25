/*
 * Maps one row of t_oa_fwbh with a generated UUID key and two plain string columns, lx and nf, all
 * read and written through the getters because @Id is on getId.
 */
package com.xt.gkoa.fwgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 发文编号实体
 */
@Entity
@Table(name = "t_oa_fwbh")
public class FwbhEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 5310278942275166583L;

	/** 主键 */
	private String id;
	/** 编号类型 */
	private String lx;
	/** 年份 */
	private String nf;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLx() {
		return lx;
	}

	public void setLx(String lx) {
		this.lx = lx;
	}

	/**
	 * nf is a String, so any comparison or ordering on it is textual rather than numeric.
	 */
	public String getNf() {
		return nf;
	}

	public void setNf(String nf) {
		this.nf = nf;
	}
}
