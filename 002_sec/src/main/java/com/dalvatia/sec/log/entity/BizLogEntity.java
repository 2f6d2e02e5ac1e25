/*
 * JPA entity for one business-log record in T_DALVATIA_BIZLOG. SpringMvcBizLogRecorder fills it
 * with the handler's class and method name, the time, the current user name, the BizLog category
 * name, the duration and a remark. Mapping annotations are on the getters, and the id is a uuid
 * string generated on insert.
 */
package com.dalvatia.sec.log.entity;

import com.dalvatia.sec.common.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 业务日志
 */
@Entity
@Table(name = "T_DALVATIA_BIZLOG")
public class BizLogEntity extends BaseEntity<String> {

	private static final long serialVersionUID = -8290478102368150427L;

	private String id;
	/** 操作方法 */
	private String method;
	/** 操作时间 */
	private Date insertTime;
	/** 操作人 */
	private String os;
	/** 日志类型 */
	private String type;
	/** 耗时（毫秒） */
	private long cost;
	/** 说明 */
	private String remark;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Date getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(Date insertTime) {
		this.insertTime = insertTime;
	}

	/**
	 * Null when no current user was found at logging time.
	 */
	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	/**
	 * Holds a BizLog.LogType name: ADD, DELETE or OTHER.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Primitive long, so an unset cost saves as 0.
	 */
	public long getCost() {
		return cost;
	}

	public void setCost(long cost) {
		this.cost = cost;
	}

	/**
	 * The request URI, followed by the exception text when the handler failed.
	 */
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
