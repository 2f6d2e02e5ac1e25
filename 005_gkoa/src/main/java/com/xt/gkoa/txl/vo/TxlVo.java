/*
 * Carries address-book entries between screens and storage. It has the same ten properties, names
 * and types as TxlEntity, so a by-name copy moves every field, and it declares no fields of its
 * own beyond those.
 */
package com.xt.gkoa.txl.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 个人通讯录Vo
 */
public class TxlVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 姓名 */
	private String name;

	/** 单位ID */
	private String orgid;

	/** 单位名称 */
	private String orgname;

	/** 电话 */
	private String tel;

	/** 手机 */
	private String mobile;

	/** 电子邮箱 */
	private String email;

	/** 分组ID */
	private String zmid;

	/** 所属用户ID */
	private String userid;

	/** 排序号 */
	private Integer sortno;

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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getZmid() {
		return zmid;
	}

	public void setZmid(String zmid) {
		this.zmid = zmid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * sortno is an Integer, as in TxlEntity, so it stays null when unset, unlike the int sortno of
	 * RoleVo and UserVo, which defaults to 0.
	 */
	public Integer getSortno() {
		return sortno;
	}

	public void setSortno(Integer sortno) {
		this.sortno = sortno;
	}
}
