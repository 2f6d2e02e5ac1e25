/*
 * Mapped superclass placing security entities under the core Entity base with a chosen ID type; it
 * declares no columns of its own.
 */
package com.dalvatia.sec.common;

import com.dalvatia.core.base.entity.Entity;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * 权限系统实体基类，子类在getter上标注映射
 * 
 * @param <ID>
 *            主键类型
 */
@MappedSuperclass
public abstract class BaseEntity<ID extends Serializable> extends Entity<ID> {

	private static final long serialVersionUID = 2397658021418532263L;

}
