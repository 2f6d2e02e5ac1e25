/*
 * Activiti session factory that returns one preset session for a given session type, so the engine
 * resolves that type to the supplied identity manager.
 */
package com.dalvatia.wf.support;

import org.activiti.engine.impl.interceptor.Session;
import org.activiti.engine.impl.interceptor.SessionFactory;

/**
 * 把自定义的身份管理器（MyUserEntityManager、MyGroupEntityManager）登记为流程引擎的会话工厂
 */
public class IdentitySessionFactory implements SessionFactory {

	private final Class<?> sessionType;

	private final Session session;

	/**
	 * @param sessionType 替换的引擎会话类型，如UserIdentityManager、GroupIdentityManager
	 * @param session 身份管理器
	 */
	public IdentitySessionFactory(Class<?> sessionType, Session session) {
		this.sessionType = sessionType;
		this.session = session;
	}

	@Override
	public Class<?> getSessionType() {
		return sessionType;
	}

	@Override
	public Session openSession() {
		// The same instance is returned for every open request, so one session object serves all
		// command contexts.
		return session;
	}
}
