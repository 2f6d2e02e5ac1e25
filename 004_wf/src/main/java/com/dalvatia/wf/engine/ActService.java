/*
 * Empty contract for the engine's extra service; it declares no methods yet.
 */
package com.dalvatia.wf.engine;

public interface ActService {

	/**
	 * 提供扩展方法
	 */

}
