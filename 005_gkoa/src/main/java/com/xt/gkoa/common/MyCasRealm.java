/*
 * Shiro CAS realm. It checks a CAS service ticket with either the SAML 1.1 or the CAS 2.0
 * validator and loads the matching UserEntity as the principal. It then builds authorization from
 * the user's role codes plus the function permissions granted through the user, their organisation
 * and each role. Both steps need securityMgr, which is injected through setSecurityMgr. The
 * authorization info is also stored in the Shiro session under "_AUTH". Cache-clearing helpers let
 * callers drop cached authorization for one user or for all users.
 */
package com.xt.gkoa.common;

import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.support.aware.SecurityMgrAware;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.SystemParam;
import com.dalvatia.sec.user.entity.UserEntity;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cas.CasAuthenticationException;
import org.apache.shiro.cas.CasRealm;
import org.apache.shiro.cas.CasToken;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.AbstractUrlBasedTicketValidator;
import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.jasig.cas.client.validation.Saml11TicketValidator;
import org.jasig.cas.client.validation.TicketValidationException;
import org.jasig.cas.client.validation.TicketValidator;

public class MyCasRealm extends CasRealm implements SecurityMgrAware {

    /**
     * Set through SecurityMgrAware; both doGet methods need it before any login.
     */
    private SecurityMgr securityMgr;

    /**
     * Removes each cached key one at a time. When authorization caching is disabled the cache is
     * null and nothing happens.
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
     * 清除指定用户的权限信息
     * @param user
     */
    public void clearCachedAuthorizationInfo(UserEntity user) {
        // Builds the principal in the same shape doGetAuthenticationInfo produces, the user object
        // under this realm's name, so that the parent can locate the cached entry.
        SimplePrincipalCollection principals = new SimplePrincipalCollection(user,getName());
        clearCachedAuthorizationInfo(principals);
    }

    protected TicketValidator createTicketValidator() {
        String urlPrefix = getCasServerUrlPrefix();
        // Only "saml" in any letter case selects SAML 1.1. Any other value, including null, falls
        // through to the CAS 2.0 validator.
        if ("saml".equalsIgnoreCase(getValidationProtocol())) {
            return new Saml11TicketValidator(urlPrefix);
        }
        return new Cas20ServiceTicketValidator(urlPrefix);
    }

    /**
     * Authenticates a user and retrieves its information.
     *
     * 覆盖父类防止 直接生成 SimpleAccount
     */
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken)
            throws AuthenticationException {
        // Casting null yields null without an error, so the null check that follows still works.
        CasToken casToken = (CasToken)authcToken;
        if (authcToken == null) {
            return null;
        }

        String ticket = (String)casToken.getCredentials();
        // A blank or absent ticket ends authentication without contacting the CAS server.
        if (!StringUtils.hasText(ticket)) {
            return null;
        }

        // Works with either the CAS 2.0 or the SAML 1.1 validator.
        AbstractUrlBasedTicketValidator ticketValidator = (AbstractUrlBasedTicketValidator) ensureTicketValidator();
        // Sets UTF-8 on the shared validator on every call, before validation.
        ticketValidator.setEncoding("UTF-8");

        try {
            // contact CAS server to validate service ticket
            Assertion casAssertion = ticketValidator.validate(ticket, getCasService());
            // get principal, user id and attributes
            AttributePrincipal casPrincipal = casAssertion.getPrincipal();
            // The CAS principal name is used as the username for the user lookup below.
            String userId = casPrincipal.getName();

            Map attributes = casPrincipal.getAttributes();
            casToken.setUserId(userId);
            String rememberMeAttributeName = getRememberMeAttributeName();
            String rememberMeStringValue = (String) attributes.get(rememberMeAttributeName);
            // Boolean.parseBoolean accepts only "true" in any letter case; a missing attribute
            // leaves rememberMe unchanged.
            boolean isRemembered = rememberMeStringValue != null && Boolean.parseBoolean(rememberMeStringValue);
            if (isRemembered) {
                casToken.setRememberMe(true);
            }
            
            // The stored principal is this UserEntity, not the CAS id string.
            // doGetAuthorizationInfo relies on that when it casts the principal.
            UserEntity user = (UserEntity)securityMgr.userService().findByUname(userId);
            
            // create simple authentication info
            return new SimpleAuthenticationInfo(user, ticket, getName());
        } catch (TicketValidationException e) {
            // The ticket is included in the message, and the original validation error is kept as
            // the cause.
            throw new CasAuthenticationException("Unable to validate ticket [" + ticket + "]", e);
        }

    }

    protected AuthorizationInfo doGetAuthorizationInfo(
            PrincipalCollection principals) {

       // Only principals from this realm are considered; otherwise no authorization is granted
       // here.
       if(principals.fromRealm(getName()).isEmpty()) {
            return null;
        }
        
        //获得当前用户
        UserEntity loginUser = (UserEntity)principals.fromRealm(getName()).iterator().next();

        Session s = SecurityUtils.getSubject().getSession();
        
        //根据用户编码查找用户，并填充用户对象
        User user = securityMgr.userService().findById(loginUser.getId());
        // If the user id no longer resolves to a user, the subject receives no roles or
        // permissions.
        if(user == null) return null;//找不到用户
                
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        
        
        //查找角色
        List<Role> roles = securityMgr.roleService().findByUserId(user.getId());
        for(Role role : roles){
            // Role codes, not ids, become Shiro role names.
            info.addRole(role.getCode());
        }
        
        //合并用户、机构、角色的功能权限
        List<Function> userFuncs = securityMgr.menuService().findValidFunctionByUserId(user.getId());
        List<Function> orgFuncs = securityMgr.menuService().findValidFunctionByOrgId(user.getOrg());
        
        // Organisation functions are appended to the user's list, and role functions follow in the
        // loop below.
        userFuncs.addAll(orgFuncs);     
        
        List<Role> userRoles = securityMgr.roleService().findByUserId(user.getId());
        for(Role r: userRoles) {
            List<Function> roleFuncs = securityMgr.menuService().findValidFunctionByRoleId(r.getId());
            userFuncs.addAll(roleFuncs);
        }
        
        List<String> perms = new ArrayList<String>();
        for(Function f : userFuncs) {
            Menu m = securityMgr.menuService().findMenu(f.getMenu().getId());
            // Each function is keyed by its menu's code and its own code. Example: menu "doc" with
            // function "edit" gives "doc:edit". The contains check keeps each pair once, even when
            // several sources grant it.
            String perm = m.getCode() + ":" + f.getCode();
            if(!perms.contains(perm)){
                perms.add(perm);
            }
        }
        
        //添加权限
        for(String p:perms){
            // Prefixes the application name. With app name "oa", "doc:edit" becomes the permission
            // "oa:doc:edit".
            info.addStringPermission(SystemParam.getAppName()+":"+p);
        }
        // Stores the same object in the session so other code can read the computed permissions
        // without going back through the realm.
        s.setAttribute("_AUTH", info);
        
        return info;
    }

    public void setSecurityMgr(SecurityMgr securityMgr) {
        this.securityMgr = securityMgr;
    }
}
