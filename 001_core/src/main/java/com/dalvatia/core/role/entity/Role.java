package com.dalvatia.core.role.entity;

/**
 * 角色
 */
public interface Role {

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
	 * 获取 名称
	 *
	 * @return 名称
	 */
	String getName();

	/**
	 * 设置 名称
	 *
	 * @param name
	 *            名称
	 */
	void setName(String name);

	/**
	 * 获取 排序号
	 *
	 * @return 排序号
	 */
	int getSortno();

	/**
	 * 设置 排序号
	 *
	 * @param sortno
	 *            排序号
	 */
	void setSortno(int sortno);

	/**
	 * 获取 CODE
	 *
	 * @return CODE
	 */
	String getCode();

	/**
	 * 设置 CODE
	 *
	 * @param code
	 *            CODE
	 */
	void setCode(String code);

	/**
	 * 获取 ORGID
	 *
	 * @return ORGID
	 */
	String getOrgid();

	/**
	 * 设置 ORGID
	 *
	 * @param orgid
	 *            ORGID
	 */
	void setOrgid(String orgid);

	/**
	 * 获取 是否可用
	 *
	 * @return 是否可用
	 */
	Boolean getValid();

	/**
	 * 设置 是否可用
	 *
	 * @param valid
	 *            是否可用
	 */
	void setValid(Boolean valid);

}
