/*
 * Shiro realm that checks a user name and password against the user service, then builds each
 * user's permissions from functions granted directly, through the user's organisation and through
 * each of the user's roles. Authentication stores the User object itself as the principal, and
 * authorization later casts that principal to UserEntity and reloads the user by id. The resulting
 * permissions go into Shiro's authorization cache and into the current session under "_AUTH". The
 * two clear methods drop cached entries so that changed grants take effect on the next check.
 * securityMgr must be injected before either lookup runs.
 */
package com.dalvatia.sec.realm;

import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.support.aware.SecurityMgrAware;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.SystemParam;
import com.dalvatia.sec.user.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;

public class CustomRealm extends AuthorizingRealm implements SecurityMgrAware {

	private SecurityMgr securityMgr;

	/**
	 * Removes every cached authorization entry one by one, so every subject is rebuilt on its next
	 * permission check; does nothing when no cache is configured.
	 */
	public void clearAllCachedAuthorizationInfo() {
		Cache<Object, AuthorizationInfo> cache = getAuthorizationCache();
		if (cache != null) {
			for (Object key : cache.keys()) {
				cache.remove(key);
			}
		}
	}

	/**
	 * Wraps the user with this realm's name so the collection can match the cache key Shiro stored
	 * for that user at login.
	 */
	public void clearCachedAuthorizationInfo(User user) {
		SimplePrincipalCollection principals = new SimplePrincipalCollection(
				user, getName());
		clearCachedAuthorizationInfo(principals);
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(
			AuthenticationToken authcToken) throws AuthenticationException {
		UsernamePasswordToken token = (UsernamePasswordToken) authcToken;
		User user = securityMgr.userService().findByUname(token.getUsername());
		// Returning the stored password lets Shiro's credentials matcher compare it with the
		// submitted one; a null result means there is no account with that name.
		if (user != null) {
			return new SimpleAuthenticationInfo(user, user.getPassword(),
					getName());

		}
		return null;
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(
			PrincipalCollection principals) {

		UserEntity loginUser = (UserEntity) principals.fromRealm(getName())
				.iterator().next();
		Subject subject = SecurityUtils.getSubject();
		Session s = subject.getSession();
		User user = securityMgr.userService().findById(loginUser.getId());
		if (user != null) {
			SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
			List<Role> roles = securityMgr.roleService().findByUserId(
					user.getId());

			for (Role role : roles) {
				info.addRole(role.getCode());
			}

			List<Function> userFuncs = securityMgr.menuService()
					.findValidFunctionByUserId(user.getId());

			List<Function> orgFuncs = securityMgr.menuService()
					.findValidFunctionByOrgId(user.getOrg());

			userFuncs.addAll(orgFuncs);

			List<Role> userRoles = securityMgr.roleService().findByUserId(
					user.getId());

			for (Role r : userRoles) {
				List<Function> roleFuncs = securityMgr.menuService()
						.findValidFunctionByRoleId(r.getId());
				userFuncs.addAll(roleFuncs);
			}
			// Each permission is menuCode:functionCode, e.g. menu "user" with function "add" gives
			// "user:add"; the contains check keeps a function reached through several grants to a
			// single entry.
			List<String> perms = new ArrayList<>();

			for (Function f : userFuncs) {
				Menu m = securityMgr.menuService().findMenu(f.getMenu().getId());
				String perm = m.getCode() + ":" + f.getCode();
				if (!perms.contains(perm))
					perms.add(perm);
			}
			for (String p : perms) {
				// Final strings take the form appName:menuCode:functionCode.
				info.addStringPermission(SystemParam.getAppName() + ":" + p);
			}
			s.setAttribute("_AUTH", info);
			return info;
		}
		return null;
	}

	@Override
	public void setSecurityMgr(SecurityMgr securityMgr) {
		this.securityMgr = securityMgr;
	}
}
