/*
 * Base for security services holding an entity manager, its factory, a bean map and a SecurityMgr,
 * each set from outside through setters; subclasses such as DataPermServiceImpl override init()
 * and expect the setters to have run first.
 */
package com.dalvatia.sec.common;

import com.dalvatia.core.base.service.BaseService;
import com.dalvatia.core.support.SecurityMgr;

import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * 权限服务基类。XtSecurityConfiguration先设置实体管理器、bean表和安全管理器，再调用init()，
 * 子类在init()中从bean表按名称取得DAO
 */
public abstract class BaseSecurityService extends BaseService {

	protected EntityManagerFactory entityManagerFactory;

	protected EntityManager entityManager;

	/**
	 * Keyed by bean name, for example "dataPermDao" or "bizLogDao"; subclasses cast what they
	 * fetch, so a bean of the wrong type fails with ClassCastException.
	 */
	protected Map<Object, Object> beans;

	protected SecurityMgr securityMgr;

	public Map<Object, Object> getBeans() {
		return beans;
	}

	public void setBeans(Map<Object, Object> beans) {
		this.beans = beans;
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void setEntityManagerFactory(EntityManagerFactory entityManagerFactory) {
		this.entityManagerFactory = entityManagerFactory;
	}

	public void setSecurityMgr(SecurityMgr securityMgr) {
		this.securityMgr = securityMgr;
	}
}
