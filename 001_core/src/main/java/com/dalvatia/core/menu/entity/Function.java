package com.dalvatia.core.menu.entity;

/**
 * 功能
 */
public interface Function {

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

	/**
	 * 获取 menu
	 *
	 * @return menu
	 */
	Menu getMenu();

	/**
	 * 设置 menu
	 *
	 * @param menu
	 *            menu
	 */
	void setMenu(Menu menu);
}
