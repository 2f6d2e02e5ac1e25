/*
 * Builds on Activiti's service base and adds no members of its own yet.
 */
package com.dalvatia.wf.engine.impl;

import com.dalvatia.wf.engine.ActService;

import org.activiti.engine.impl.ServiceImpl;

public class ActServiceImpl extends ServiceImpl implements ActService {

	/**
	 * 扩展
	 */

}
