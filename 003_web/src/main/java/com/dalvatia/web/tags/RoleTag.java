/*
 * Base for JSP role tags that inherits Shiro's role checks unchanged.
 */
package com.dalvatia.web.tags;

/**
 * 角色标签基类，按角色编码判断
 */
public abstract class RoleTag extends org.apache.shiro.web.tags.RoleTag {

	private static final long serialVersionUID = 4390575402861130958L;

}
