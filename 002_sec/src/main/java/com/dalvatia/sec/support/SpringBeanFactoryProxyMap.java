/*
 * HashMap whose get falls back to a Spring ApplicationContext, looking up the key as a bean name
 * when the map holds no entry.
 */
package com.dalvatia.sec.support;

import java.util.HashMap;

import org.springframework.context.ApplicationContext;

/**
 * 以Spring容器为后备的bean表：表中没有的键按bean名称从容器取得
 */
public class SpringBeanFactoryProxyMap extends HashMap<Object, Object> {

	private static final long serialVersionUID = -3160233151541271740L;

	private final transient ApplicationContext applicationContext;

	public SpringBeanFactoryProxyMap(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	@Override
	public Object get(Object key) {
		Object bean = super.get(key);
		// Entries put into the map win over container beans. Non-String keys and unknown names
		// return null instead of raising the container's exception. A fetched bean is not stored,
		// so each miss asks the container again.
		if (bean == null && key instanceof String && applicationContext.containsBean((String) key)) {
			bean = applicationContext.getBean((String) key);
		}
		return bean;
	}
}
