/*
 * Shiro realm for CAS single sign-on: the parent class validates the CAS ticket, then the local
 * user with the resolved name becomes the principal. Permissions are built as the union of the
 * user's own functions, the organisation's functions and each role's functions. Authorization
 * results are cached by Shiro and also stored in the session under "_AUTH", and the clear methods
 * remove cached entries so edited grants apply on the next check. securityMgr must be set before
 * login.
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
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cas.CasRealm;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;

/**
 * cas客户端的域
 */
public class XtCasRealm extends CasRealm  implements SecurityMgrAware{
	
	private SecurityMgr securityMgr;

	/**
	 * Removes every cached authorization entry; does nothing when caching is disabled.
	 */
	public void clearAllCachedAuthorizationInfo() {
		Cache<Object, AuthorizationInfo> cache = getAuthorizationCache();
		if (cache != null) {
			for (Object key : cache.keys()) {
				cache.remove(key);
			}
		}
	}
	
	public void clearCachedAuthorizationInfo(User user) {
		SimplePrincipalCollection principals = new SimplePrincipalCollection(user, getName());
		clearCachedAuthorizationInfo(principals);
	}

	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
			// The parent call must run first: it validates the ticket against the CAS server and,
			// on success, the token's principal holds the user name that the next line looks up.
			SimpleAuthenticationInfo si = (SimpleAuthenticationInfo) super.doGetAuthenticationInfo(authcToken);
			User user=securityMgr.userService().findByUname((String) authcToken.getPrincipal());
			if(user!=null){
				// Keeps the credentials from the parent result and swaps only the principal for
				// the local User; null means the ticket's user has no local account.
				return new SimpleAuthenticationInfo(user,si.getCredentials(), getName());
			}
			return null;
	}
	
	
	
	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(
			PrincipalCollection principals) {
		UserEntity loginUser= (UserEntity) principals.fromRealm(getName()).iterator().next();
		Subject subject = SecurityUtils.getSubject();
		Session s = subject.getSession();
		User user=securityMgr.userService().findById(loginUser.getId());
		if(user!=null){
			SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
			
			List<Function> userFuncs=securityMgr.menuService().findValidFunctionByUserId(user.getId());
			List<Function> orgFuncs = securityMgr.menuService().findValidFunctionByOrgId(user.getOrg());
			userFuncs.addAll(orgFuncs);
			
			List<Role> userRoles= securityMgr.roleService().findByUserId(user.getId());
			
			for(Role r:userRoles){
				List<Function> roleFuncs = securityMgr.menuService().findValidFunctionByRoleId(r.getId());
				userFuncs.addAll(roleFuncs);
			}
			// Entries are menuCode:functionCode and are deduplicated, so a function granted both
			// to the user and through a role yields one string; each is then prefixed with the
			// application name.
			List<String> perms = new ArrayList<>();
			
			for(Function f:userFuncs){
				Menu m=securityMgr.menuService().findMenu(f.getMenu().getId());
				String perm = m.getCode()+":"+f.getCode();
				if(!perms.contains(perm))
					perms.add(perm);
			}
			for(String p:perms){
				info.addStringPermission(SystemParam.getAppName()+":"+p);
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
