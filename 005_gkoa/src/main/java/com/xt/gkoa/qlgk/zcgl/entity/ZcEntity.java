/*
 * Maps an asset-register entry to table T_OA_ZC with JPA property access. A row records the
 * asset's name, number, category code, model, purchase date and status, and the user and
 * department it belongs to. The user and the department are each stored as both an id and a name.
 * Because the names are copies, renaming a user or department does not change these rows unless
 * they are rewritten.
 */
package com.xt.gkoa.qlgk.zcgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 资产登记实体
 */
@Entity
@Table(name = "T_OA_ZC")
public class ZcEntity extends CommonEntity<String> {

	/**
	 * Version stamp for Java serialization; leave it unchanged while the class stays compatible
	 * with instances that were already serialized.
	 */
	private static final long serialVersionUID = 3932197720939127694L;

	/** 主键 */
	private String id;

	/** 资产名称 */
	private String name;

	/** 资产编号 */
	private String zcbh;

	/** 资产类别（代码 ZCFL） */
	private String zcfl;

	/** 规格型号 */
	private String ggxh;

	/** 使用人ID */
	private String saveuserid;

	/** 使用人 */
	private String saveusername;

	/** 部门ID */
	private String orgid;

	/** 部门名称 */
	private String orgname;

	/** 购置日期 */
	private Date gzdate;

	/** 资产状态：0 正常，1 报废 */
	private String status;

	/**
	 * Hibernate's "uuid" generator assigns the key on save; zcbh is a separate column and this
	 * mapping does not make it unique.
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZcbh() {
		return zcbh;
	}

	public void setZcbh(String zcbh) {
		this.zcbh = zcbh;
	}

	/**
	 * zcfl stores a code from the ZCFL code set, not the category name.
	 */
	public String getZcfl() {
		return zcfl;
	}

	public void setZcfl(String zcfl) {
		this.zcfl = zcfl;
	}

	public String getGgxh() {
		return ggxh;
	}

	public void setGgxh(String ggxh) {
		this.ggxh = ggxh;
	}

	public String getSaveuserid() {
		return saveuserid;
	}

	public void setSaveuserid(String saveuserid) {
		this.saveuserid = saveuserid;
	}

	public String getSaveusername() {
		return saveusername;
	}

	public void setSaveusername(String saveusername) {
		this.saveusername = saveusername;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	/**
	 * gzdate is a java.util.Date, so it carries a time of day along with the purchase day.
	 */
	public Date getGzdate() {
		return gzdate;
	}

	public void setGzdate(Date gzdate) {
		this.gzdate = gzdate;
	}

	/**
	 * status is the string "0" for in use or "1" for scrapped; a null status matches neither code.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
