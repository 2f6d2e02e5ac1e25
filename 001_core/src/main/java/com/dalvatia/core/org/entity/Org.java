package com.dalvatia.core.org.entity;

/**
 * 组织机构
 */
public interface Org {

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
	 * 获取 PID
	 *
	 * @return PID
	 */
	String getPid();

	/**
	 * 设置 pid
	 *
	 * @param pid
	 *            pid
	 */
	void setPid(String pid);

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
	 * 获取 描述
	 *
	 * @return 描述
	 */
	String getRemark();

	/**
	 * 设置 描述
	 *
	 * @param remark
	 *            描述
	 */
	void setRemark(String remark);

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
