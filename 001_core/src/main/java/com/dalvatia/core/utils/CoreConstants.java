package com.dalvatia.core.utils;

/**
 * @Description: 系统常量
 */
public interface CoreConstants {

	/**
	 * 通用是否代码类型
	 */
    String CODE_TY_SF="TY_SF";
    /**
	 * 通用是代码
	 */
	String CODE_TY_SF_YES="Y";
	/**
	 * 通用否代码
	 */
	String CODE_TY_SF_NO="N";
	/**
	 * 授权信息
	 */
	String SESSION_KEY_AUTH = "_AUTH";
	/**
	 * 单位信息
	 */
	String SESSION_KEY_ORG = "_ORG";
	/**
	 * 系统显示名称
	 */
	String SESSION_SYS_NAME = "_SYS_NAME";
}
