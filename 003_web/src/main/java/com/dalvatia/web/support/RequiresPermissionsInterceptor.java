/*
 * Enforces @RequiresPermissions in Spring MVC before a controller method runs. It reads the
 * annotation from the handler method, or from the controller class when the method has none. It
 * checks each listed permission against the current Shiro subject after prefixing it with the
 * application name and a colon. With Logical.AND, the first denied permission throws
 * UnauthorizedException; otherwise at least one permission must be granted.
 */
package com.dalvatia.web.support;

import com.dalvatia.core.anon.auth.Logical;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.utils.SystemParam;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.subject.Subject;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 检查处理方法（或其控制器类）上的@RequiresPermissions。注解中的权限不含系统名，检查时加上SystemParam.appName前缀，
 * 与域中授予的权限字符串一致；没有权限时抛出UnauthorizedException
 */
public class RequiresPermissionsInterceptor extends HandlerInterceptorAdapter {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		// Handlers that are not controller methods carry no annotation, so they pass unchecked.
		if (!(handler instanceof HandlerMethod)) {
			return true;
		}
		HandlerMethod hm = (HandlerMethod) handler;
		RequiresPermissions rp = hm.getMethodAnnotation(RequiresPermissions.class);
		// A method annotation wins outright; the class annotation is read only when the method has
		// none, and the two are never merged.
		if (rp == null) {
			rp = hm.getBeanType().getAnnotation(RequiresPermissions.class);
		}
		if (rp == null) {
			return true;
		}
		Subject subject = SecurityUtils.getSubject();
		boolean any = false;
		// Example with OR and values {view, edit}: if only edit is granted, any becomes true and
		// the request continues.
		for (String p : rp.value()) {
			boolean permitted = subject.isPermitted(SystemParam.getAppName() + ":" + p);
			if (!permitted && rp.logical() == Logical.AND) {
				throw new UnauthorizedException("没有权限：" + p);
			}
			any = any || permitted;
		}
		// Under AND this is reached only when value() is empty; under OR it is reached when no
		// listed permission was granted or the list was empty.
		if (!any) {
			throw new UnauthorizedException("没有权限：" + String.join(",", rp.value()));
		}
		return true;
	}
}
