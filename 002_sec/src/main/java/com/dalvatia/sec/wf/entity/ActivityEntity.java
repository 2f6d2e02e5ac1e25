/*
 * JPA entity for one jump rule: within workflow wfid, activity nextAct can be reached from
 * activity currAct in direction dir. ActivityDao reads and clears rules in groups by wfid, currAct
 * and dir, so one activity has as many rows as it has targets in a direction. No column
 * annotations are given, so the columns follow the default naming from the properties.
 */
package com.dalvatia.sec.wf.entity;

import com.dalvatia.sec.common.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 流程环节跳转规则
 */
@Entity
@Table(name = "T_DALVATIA_ACTIVITY")
public class ActivityEntity extends BaseEntity<String> {

	private static final long serialVersionUID = 2310751942725468535L;

	private String id;
	/** 流程定义ID */
	private String wfid;
	/** 当前环节 */
	private String currAct;
	/** 可到达环节 */
	private String nextAct;
	/** 方向（up回退，down跳转） */
	private String dir;

	/**
	 * Null until Hibernate's uuid generator assigns it on save.
	 */
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWfid() {
		return wfid;
	}

	public void setWfid(String wfid) {
		this.wfid = wfid;
	}

	public String getCurrAct() {
		return currAct;
	}

	public void setCurrAct(String currAct) {
		this.currAct = currAct;
	}

	public String getNextAct() {
		return nextAct;
	}

	public void setNextAct(String nextAct) {
		this.nextAct = nextAct;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}
}
