/*
 * Maps table t_oa_wjj, one row per folder, holding its on-disk name and location, its parent path
 * and three text columns that each hold a comma-separated list of department or user ids.
 */
package com.xt.gkoa.wdgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 类说明:文件夹
 */
@Entity
@Table(name = "t_oa_wjj")
public class DirEntity extends CommonEntity<String> {
	private static final long serialVersionUID = 7083880180032577661L;

	/** 主键 */
	private String id;

	/** 文件夹编号（磁盘上的目录名） */
	private String dirid;

	/** 文件夹名称 */
	private String name;

	/** 上级目录路径 */
	private String priId;

	/** 所在磁盘位置 */
	private String location;

	/** 部门权限（部门id，逗号分隔） */
	private String bmqx;

	/** 查看人员（用户id，逗号分隔） */
	private String ckrr;

	/** 排除人员（用户id，逗号分隔） */
	private String pcrr;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDirid() {
		return dirid;
	}

	public void setDirid(String dirid) {
		this.dirid = dirid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPriId() {
		return priId;
	}

	public void setPriId(String priId) {
		this.priId = priId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * The JPA default string length is 255, so bmqx, ckrr and pcrr are each widened to 4000 for
	 * schema generation; as an example, 4000 characters fits 121 entries of 32 characters plus a
	 * comma (121 × 33 = 3993), and a longer list will not fit.
	 */
	@Column(length = 4000)
	public String getBmqx() {
		return bmqx;
	}

	public void setBmqx(String bmqx) {
		this.bmqx = bmqx;
	}

	@Column(length = 4000)
	public String getCkrr() {
		return ckrr;
	}

	public void setCkrr(String ckrr) {
		this.ckrr = ckrr;
	}

	@Column(length = 4000)
	public String getPcrr() {
		return pcrr;
	}

	public void setPcrr(String pcrr) {
		this.pcrr = pcrr;
	}
}
