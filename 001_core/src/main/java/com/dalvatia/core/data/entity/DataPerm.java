package com.dalvatia.core.data.entity;

/**
 * 数据权限
 */
public interface DataPerm {

	/**
	 * 获取 id
	 *
	 * @return id
	 */
	String getId();

	/**
	 * 设置 id
	 *
	 * @param id
	 *            id
	 */
	void setId(String id);

	/**
	 * 获取 业务主键
	 *
	 * @return 业务主键
	 */
	String getBusskey();

	/**
	 * 设置 业务主键
	 *
	 * @param busskey
	 *            业务主键
	 */
	void setBusskey(String busskey);

	/**
	 * 获取 数据类型
	 *
	 * @return 数据类型
	 */
	String getDataType();

	/**
	 * 设置 数据类型
	 *
	 * @param dataType
	 *            数据类型
	 */
	void setDataType(String dataType);

	/**
	 * 通过UserId方式的权限的权限类型
	 *
	 * @return 权限类型
	 */
	String getOper();

	/**
	 * 设置 权限类型
	 *
	 * @param oper
	 *            权限类型
	 */
	void setOper(String oper);

	/**
	 * 获取 通过UserId方式的授权用户ID
	 *
	 * @return 通过UserId方式的授权用户ID
	 */
	String getUserId();

	/**
	 * 设置 通过UserId方式的授权用户ID
	 *
	 * @param userId
	 *            通过UserId方式的授权用户ID
	 */
	void setUserId(String userId);

	/**
	 * 获取 通过RoleCode方式的授权角色CODE
	 *
	 * @return 通过RoleCode方式的授权角色CODE
	 */
	String getRoleCode();

	/**
	 * 设置 通过RoleCode方式的授权角色CODE
	 *
	 * @param roleCode
	 *            通过RoleCode方式的授权角色CODE
	 */
	void setRoleCode(String roleCode);

	/**
	 * 获取 备用字符串字段1
	 *
	 * @return 备用字符串字段1
	 */
	String getText1();

	/**
	 * 设置 备用字符串字段1
	 *
	 * @param text1
	 *            备用字符串字段1
	 */
	void setText1(String text1);

	/**
	 * 获取 备用字符串字段2
	 *
	 * @return 备用字符串字段2
	 */
	String getText2();

	/**
	 * 设置 备用字符串字段2
	 *
	 * @param text2
	 *            备用字符串字段2
	 */
	void setText2(String text2);

	/**
	 * 获取 备用字符串字段3
	 *
	 * @return 备用字符串字段3
	 */
	String getText3();

	/**
	 * 设置 备用字符串字段3
	 *
	 * @param text3
	 *            备用字符串字段3
	 */
	void setText3(String text3);

	/**
	 * 获取 备用字符串字段4
	 *
	 * @return 备用字符串字段4
	 */
	String getText4();

	/**
	 * 设置 备用字符串字段4
	 *
	 * @param text4
	 *            备用字符串字段4
	 */
	void setText4(String text4);

	/**
	 * 获取 备用字符串字段5
	 *
	 * @return 备用字符串字段5
	 */
	String getText5();

	/**
	 * 设置 备用字符串字段5
	 *
	 * @param text5
	 *            备用字符串字段5
	 */
	void setText5(String text5);

}
