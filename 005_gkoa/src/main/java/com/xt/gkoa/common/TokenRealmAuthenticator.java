/*
 * Shiro authenticator that, with several realms configured, first collects the realms supporting
 * the token. With exactly one, it authenticates directly against that realm, so that realm's own
 * exception reaches the caller. Otherwise it defers to the default multi-realm strategy.
 */
package com.xt.gkoa.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.pam.ModularRealmAuthenticator;
import org.apache.shiro.realm.Realm;

/**
 * 多域认证器：表单令牌只由MyCustomRealm、CAS票据只由MyCasRealm认证。只有一个域支持该令牌时按单域认证，
 * 验证码、密码或票据的失败原因原样抛出（多域策略会把它们并成一个笼统的AuthenticationException）
 */
public class TokenRealmAuthenticator extends ModularRealmAuthenticator {

	@Override
	protected AuthenticationInfo doMultiRealmAuthentication(Collection<Realm> realms, AuthenticationToken token) {
		List<Realm> supporting = new ArrayList<Realm>();
		for (Realm realm : realms) {
			if (realm.supports(token)) {
				supporting.add(realm);
			}
		}
		// Zero supporting realms, or two and more, both fall through to the parent's handling.
		if (supporting.size() == 1) {
			return doSingleRealmAuthentication(supporting.get(0), token);
		}
		return super.doMultiRealmAuthentication(realms, token);
	}
}
