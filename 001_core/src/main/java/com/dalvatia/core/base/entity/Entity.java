package com.dalvatia.core.base.entity;

import java.io.Serializable;

/**
 * The Class Entity
 * 
 * @param <ID>
 *            主键类型
 */
public abstract class Entity<ID extends Serializable> implements Serializable {

	/**
	 * The Constant serialVersionUID.
	 */
	private static final long serialVersionUID = -6673000649753054544L;

}
