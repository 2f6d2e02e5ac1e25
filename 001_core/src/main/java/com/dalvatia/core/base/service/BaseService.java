/*
 * Parent class whose empty init() is the hook that subclasses override to set themselves up.
 */
package com.dalvatia.core.base.service;

/**
 * 服务基类，子类在init()中完成初始化
 */
public abstract class BaseService {

	public void init() {
	}
}
