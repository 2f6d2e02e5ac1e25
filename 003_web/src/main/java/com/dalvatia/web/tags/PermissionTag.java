/*
 * Base for JSP permission tags that checks page-level permission names against the current Shiro
 * subject after prefixing them with the application name and a colon.
 */
package com.dalvatia.web.tags;

import com.dalvatia.core.utils.SystemParam;

import org.apache.shiro.subject.Subject;

/**
 * 权限标签基类。页面上的权限名不含系统名，判断时加上SystemParam.appName前缀，与域中授予的权限字符串一致
 */
public abstract class PermissionTag extends org.apache.shiro.web.tags.PermissionTag {

	private static final long serialVersionUID = -1783561539364862401L;

	@Override
	protected boolean isPermitted(String p) {
		Subject subject = getSubject();
		// A missing subject counts as not permitted instead of failing.
		return subject != null && subject.isPermitted(SystemParam.getAppName() + ":" + p);
	}
}
