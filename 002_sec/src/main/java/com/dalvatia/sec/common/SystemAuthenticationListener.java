/*
 * Tracks logged-in users by mapping each principal collection to its session, so isLogin can tell
 * whether a login name has a live session. A successful login marks the session with an attribute
 * and records it. cleanCache runs on each login and each isLogin call, and drops entries whose
 * session lost the marker or can no longer be read. Every map access happens inside a synchronized
 * method, since the map is a plain HashMap.
 */
package com.dalvatia.sec.common;

import com.dalvatia.core.user.entity.User;
import com.dalvatia.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationListener;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.session.InvalidSessionException;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @Description : shiro登录监听
 */
 
@Component
public class SystemAuthenticationListener implements AuthenticationListener {
	private static final Logger LOG = LoggerFactory
			.getLogger(SystemAuthenticationListener.class);

	/**
	 * A later login with an equal principal collection replaces the earlier session.
	 */
	private Map<PrincipalCollection, Session> authSubjectMap = new HashMap<PrincipalCollection, Session>();
	private static final String SESSION_FLG = "session_outTime_flg";
	
	@Override
	public synchronized void onSuccess(AuthenticationToken token, AuthenticationInfo info) {
		Session session = SecurityUtils.getSubject().getSession();
		// A non-null marker; cleanCache treats any session lacking it as timed out.
		session.setAttribute(SESSION_FLG, "");
		authSubjectMap.put(info.getPrincipals(), session);
		LOG.debug("use login:" + token.getPrincipal());
		cleanCache();
	}

	@Override
	public void onFailure(AuthenticationToken token, AuthenticationException ae) {
		// do nothing
	}

	@Override
	public synchronized void onLogout(PrincipalCollection principals) {
		// The key removed is the current subject's principal collection; if no entry has it,
		// nothing changes.
		PrincipalCollection principal = SecurityUtils.getSubject()
				.getPrincipals();
		if (authSubjectMap.containsKey(principal)) {
			authSubjectMap.remove(principal);
			LOG.debug("use logout:" + principal);
		}
	}

	/**
	 * 清除无效的缓存
	 */
	private void cleanCache() {
		// 清除无效的缓存
		Iterator<Map.Entry<PrincipalCollection, Session>> it = authSubjectMap
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<PrincipalCollection, Session> entry = it.next();
			Session sessionOld = entry.getValue();
			// Reading an expired or stopped session may throw. Each such failure, like a missing
			// marker, removes the entry through the iterator, so the loop can continue.
			try {
				Object flg = sessionOld.getAttribute(SESSION_FLG);
				if (flg == null) {
					it.remove();
					LOG.debug("use timeout:" + entry.getKey());
				}
			} catch (InvalidSessionException e1) {
				it.remove();
				LOG.debug("use timeout:" + entry.getKey());
			} catch (IllegalStateException e1) {
				it.remove();
				LOG.debug("use timeout:" + entry.getKey());
			} 
		}
	}
	
	/**
	 * 判断用户是否登录
	 * @param userLoginName 用户登陆名
	 * @return
	 */
	public synchronized boolean isLogin(String userLoginName) {
		// A null or empty name never counts as logged in. Otherwise stale entries are purged
		// first, so only marked sessions can match on the User's uname.
		if(!StringUtils.hasLength(userLoginName)){
			return false;
		}
		cleanCache();
		for (Map.Entry<PrincipalCollection, Session> entry: authSubjectMap.entrySet()){
			Object user = entry.getKey().getPrimaryPrincipal();
			if (user instanceof User) {
				User u = (User) user;
				if(u != null && userLoginName.equals(u.getUname())){
					return true;
				}
			}
		}
		return false;
	}
}
