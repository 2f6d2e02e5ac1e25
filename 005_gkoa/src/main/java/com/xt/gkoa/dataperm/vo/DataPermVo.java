/*
 * Carries one data-permission row as a plain bean. Each field is a private String read and written
 * only through its getter and setter pair, with no defaults, logic or validation, so every field
 * is null until set. Unlike the Vo classes around it, it extends nothing and does not implement
 * Serializable, so it has no CommonVo members.
 */
package com.xt.gkoa.dataperm.vo;

/**
 * 类说明:数据权限Vo
 */
public class DataPermVo {

	/** 主键 */
	private String id;

	/** 业务主键 */
	private String busskey;

	/** 数据类型 */
	private String dataType;

	/** 权限类型 */
	private String oper;

	/** 授权用户ID */
	private String userId;

	/** 授权用户姓名 */
	private String userName;

	/** 授权角色CODE */
	private String roleCode;

	/** 备用字符串字段1 */
	private String text1;

	/** 备用字符串字段2 */
	private String text2;

	/** 备用字符串字段3 */
	private String text3;

	/** 备用字符串字段4 */
	private String text4;

	/** 备用字符串字段5 */
	private String text5;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBusskey() {
		return busskey;
	}

	public void setBusskey(String busskey) {
		this.busskey = busskey;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Nothing here ties roleCode to userId and userName: both, either or neither may be set, and
	 * any rule between them has to live with the caller.
	 */
	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	/**
	 * text1 to text5 have no fixed meaning in this class; whatever a caller stores in them is
	 * passed through unchanged.
	 */
	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getText3() {
		return text3;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public String getText4() {
		return text4;
	}

	public void setText4(String text4) {
		this.text4 = text4;
	}

	public String getText5() {
		return text5;
	}

	public void setText5(String text5) {
		this.text5 = text5;
	}
}
