/*
 * Plain holder for a role's id, owning organisation, name, code, sort order and enabled flag. It
 * does not extend CommonVo, unlike the module VOs.
 */
package com.xt.gkoa.role.vo;

/**
 * 类说明:角色Vo
 */
public class RoleVo {

	/** 主键 */
	private String id;

	/** 所属组织id */
	private String orgid;

	/** 角色名称 */
	private String name;

	/** 角色编码 */
	private String code;

	/** 排序号 */
	private int sortno;

	/** 是否可用 */
	private Boolean valid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * sortno is a primitive int, so a role built without setSortno has the value 0 and sorts as 0.
	 */
	public int getSortno() {
		return sortno;
	}

	public void setSortno(int sortno) {
		this.sortno = sortno;
	}

	/**
	 * valid is a Boolean object and may be null, which is neither enabled nor disabled; unboxing a
	 * null into a boolean throws NullPointerException.
	 */
	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}
}
