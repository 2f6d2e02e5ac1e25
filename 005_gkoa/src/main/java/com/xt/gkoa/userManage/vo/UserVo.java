/*
 * Plain holder for a user on management screens: id, display name, login name, organisation id and
 * name, sort order, enabled flag, weixinid and the user's role names joined into one string. Like
 * RoleVo, it does not extend CommonVo.
 */
package com.xt.gkoa.userManage.vo;

/**
 * 类说明:用户Vo
 */
public class UserVo {

	/** 主键 */
	private String id;

	/** 姓名 */
	private String name;

	/** 登录名 */
	private String uname;

	/** 所属组织id */
	private String org;

	/** 所属组织名称 */
	private String orgName;

	/** 排序号 */
	private int sortno;

	/** 是否可用 */
	private Boolean valid;

	/** 微信id */
	private String weixinid;

	/** 角色名称（逗号分隔） */
	private String rolename;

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

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * sortno is a primitive int, so a user built without setSortno sorts as 0.
	 */
	public int getSortno() {
		return sortno;
	}

	public void setSortno(int sortno) {
		this.sortno = sortno;
	}

	/**
	 * valid may be null, meaning neither enabled nor disabled; unboxing it into a boolean when it
	 * is null throws NullPointerException.
	 */
	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	public String getWeixinid() {
		return weixinid;
	}

	public void setWeixinid(String weixinid) {
		this.weixinid = weixinid;
	}

	/**
	 * rolename joins several role names with commas, so splitting on "," recovers them; a single
	 * role name that itself contains a comma would come apart into two.
	 */
	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
}
