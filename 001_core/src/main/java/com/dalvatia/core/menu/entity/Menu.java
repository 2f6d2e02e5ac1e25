package com.dalvatia.core.menu.entity;

/**
 * 功能菜单
 */
public interface Menu {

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
	 * 获取 图标
	 *
	 * @return 图标
	 */
	String getIcon();

	/**
	 * 设置 图标
	 *
	 * @param icon
	 *            图标
	 */
	void setIcon(String icon);

	/**
	 * 获取 Icon2
	 *
	 * @return Icon2
	 */
	String getIcon2();

	/**
	 * 设置 Icon2
	 *
	 * @param icon2
	 *            Icon2
	 */
	void setIcon2(String icon2);

	/**
	 * 获取 功能路径
	 *
	 * @return 功能路径
	 */
	String getUrl();

	/**
	 * 设置 功能路径
	 *
	 * @param url
	 *            功能路径
	 */
	void setUrl(String url);

	/**
	 * 获取 是否叶子节点 0否；1是
	 *
	 * @return 是否叶子节点 0否；1是
	 */
	Boolean getLeaf();

	/**
	 * 设置 是否叶子节点 0否；1是
	 *
	 * @param leaf
	 *            是否叶子节点 0否；1是
	 */
	void setLeaf(Boolean leaf);

	/**
	 * 获取 是否外部链接 0否；1是
	 *
	 * @return 是否外部链接 0否；1是
	 */
	Boolean getOutLink();

	/**
	 * 设置 是否外部链接 0否；1是
	 *
	 * @param outLink
	 *            是否外部链接 0否；1是
	 */
	void setOutLink(Boolean outLink);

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
