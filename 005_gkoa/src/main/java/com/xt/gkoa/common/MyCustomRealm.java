/*
 * Authenticates username/password logins that also carry a captcha, and builds Shiro roles and
 * permissions for the logged-in user from the SecurityMgr services. A login gets past this realm
 * only if the typed captcha matches the session's copy, ignoring case, and the user exists; the
 * stored password is then left to the credentials matcher. Authorization collects the functions
 * granted to the user directly, through their org and through their roles, and turns them into
 * "app:menu:function" strings. securityMgr must be set before login or authorization runs, and
 * casRealm must be set before the cache is cleared.
 */
package com.xt.gkoa.common;

import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.SystemParam;
import com.dalvatia.sec.user.entity.UserEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.credential.CredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;

public class MyCustomRealm extends AuthorizingRealm {
	
	private SecurityMgr securityMgr;
	private MyCasRealm casRealm;

	public void setSecurityMgr(SecurityMgr securityMgr) {
		this.securityMgr = securityMgr;
	}

	public void setCasRealm(MyCasRealm casRealm) {
		this.casRealm = casRealm;
	}
	
	/**
	 * 验证登陆用户
	 * */
	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(
			AuthenticationToken authcToken) throws AuthenticationException {
		// The cast assumes the login code built a UsernamePasswordCaptchaToken; any other token
		// type throws ClassCastException here.
		UsernamePasswordCaptchaToken token = (UsernamePasswordCaptchaToken) authcToken;
		User user = securityMgr.userService().findByUname(token.getUsername());// 查询用户
		String captcha = token.getCaptcha();// 当前页面上填写的验证码
		// If the session holds no captcha, equalsIgnoreCase(null) is false and the login fails;
		// e.g. a typed "aB3d" matches a stored "AB3D".
		String exitCode = (String) SecurityUtils.getSubject().getSession().getAttribute("yzm");//session中保存的验证码
		//验证码比较时不区分大小写
		if (captcha == null || !captcha.equalsIgnoreCase(exitCode)) {
			// Returning null reports no account for this token, so Shiro fails the login without
			// comparing passwords.
			return null;
		} else {
			if (user!=null) {
				// The User itself becomes the principal, and the matcher compares the token's
				// password against this stored value.
				return new SimpleAuthenticationInfo(user, user.getPassword(), getName());
			} else {
				return null;
			}
		}
	}

	/**
	 * 清空登陆用户授权信息(权限)的缓存，CAS登录用户（casRealm）的一并清空
	 * */
	public void clearAllCachedAuthorizationInfo() {
		// This is null when no authorization cache is configured, and then only the CAS realm is
		// cleared.
		Cache<Object, ?> cache = getAuthorizationCache();
		if (cache != null) {
			Iterator<Object> keyIterator = cache.keys().iterator();
			while (keyIterator.hasNext()) {
				Object key = keyIterator.next();
				cache.remove(key);
			}
		}
		casRealm.clearAllCachedAuthorizationInfo();
	}

	public void clearCachedAuthorizationInfo(User user) {
		// Wrapping the user with this realm's name the same way SimpleAuthenticationInfo did at
		// login produces the key of that login's cached entry.
		SimplePrincipalCollection principals = new SimplePrincipalCollection(
				user, getName());
		clearCachedAuthorizationInfo(principals);
	}

	/**
	 * 授权当前登陆用户的功能权限
	 * */
	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(
			PrincipalCollection principals) {
		// Only principals added by this realm count, so a subject logged in through another realm
		// gets nothing here.
		if (principals.fromRealm(this.getName()).isEmpty())// 判断集合是否为空
			return null;
		UserEntity loginUser = (UserEntity) principals.fromRealm(this.getName())
				.iterator().next();
		Session session = SecurityUtils.getSubject().getSession();
		// The user is reloaded by id so that org and role changes made since login are picked up.
		User user = securityMgr.userService().findById(loginUser.getId());
		if (user != null) {
			SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();//角色权限信息用于验证权限
			List<Role> roles = securityMgr.roleService().findByUserId(user.getId());
			for (Role role : roles) {
				info.addRole(role.getCode());//角色编码
			}
			List<Function> userFuncs = securityMgr.menuService().findValidFunctionByUserId(
					user.getId());//直接赋给用户的功能权限
			List<Function> orgFuncs = securityMgr.menuService().findValidFunctionByOrgId(user.getOrg());//赋给组织的功能权限
			userFuncs.addAll(orgFuncs);

			List<Role> userRoles = securityMgr.roleService().findByUserId(user.getId());//角色列表
			for (Role r : userRoles) {
				List<Function> roleFuncs = securityMgr.menuService().findValidFunctionByRoleId(
						r.getId());//赋给角色的功能权限
				userFuncs.addAll(roleFuncs);
			}
			
			List<String> perms = new ArrayList<String>();
			for (Function f : userFuncs) {//生成去重后的"菜单编码:功能编码"权限字符串
				// Each function's menu is looked up for its code; e.g. menu "doc" with function
				// "add" gives "doc:add", and a function granted by user, org and role alike is
				// kept once.
				Menu m = securityMgr.menuService().findMenu(f.getMenu().getId());
				String perm = m.getCode() + ":" + f.getCode();
				if (!perms.contains(perm)) {
					perms.add(perm);
				}
			}
			for (String p : perms) info.addStringPermission(
					SystemParam.getAppName() + ":" + p);
			// The session copy is rewritten only when Shiro recomputes authorization, that is, on
			// a cache miss.
			session.setAttribute("_AUTH", info);//将登陆用户的权限信息保存到session
			return info;
		}
		// A user no longer found by id gets null, which Shiro treats as no roles or permissions.
		return null;
	}

	/**
	 * Each constructor passes the matcher, the cache manager or both straight to AuthorizingRealm.
	 */
	public MyCustomRealm(CredentialsMatcher credentialsMatcher) {
		super(credentialsMatcher);
	}

	public MyCustomRealm() {
		super();
	}

	public MyCustomRealm(CacheManager cacheManager, CredentialsMatcher matcher) {
		super(cacheManager, matcher);
	}

	public MyCustomRealm(CacheManager cacheManager) {
		super(cacheManager);
	}
}
