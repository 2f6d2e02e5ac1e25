/*
 * Engine contract adding access to one extra service beyond Activiti's ProcessEngine.
 */
package com.dalvatia.wf.engine;

import org.activiti.engine.ProcessEngine;

public interface ActProcessEngine extends ProcessEngine {

	/**
	 * 提供扩展方法
	 */
	public ActService getActService();

}
