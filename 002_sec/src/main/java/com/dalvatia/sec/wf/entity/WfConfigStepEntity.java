/*
 * JPA entity for one allowed transition from a task point to a next task point inside a process,
 * identified by processKey, taskKey and nextTaskKey. It also stores the next task's name, a
 * default flag, a display order and a validity flag. Mapping annotations sit on the getters, and
 * Boolean fields are persisted as Y/N columns and serialized through BooleanSerializer.
 * WfConfigStepDao lists the steps leaving a task point either with or without the valid filter.
 */
package com.dalvatia.sec.wf.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dalvatia.sec.common.BaseEntity;
import com.dalvatia.sec.utils.BooleanSerializer;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * 工作流步骤配置表
 */
@Entity
@Table(name = "T_DALVATIA_WF_CONFIG_STEP")
public class WfConfigStepEntity extends BaseEntity<String>{
	
	private static final long serialVersionUID = 553874722186203040L;
	
	private String id;//主键
	private String processKey;//流程定义KEY
	private String taskKey;//任务点key
	private String nextTaskKey;//下级任务KEY
	private String nextTaskName;//下级任务KEY名称
	@JsonSerialize(using=BooleanSerializer.class)
	private Boolean sfmr;//是否默认
	private int sortno = 0;//显示顺序
	/**
	 * The annotated (processKey, taskKey) query in WfConfigStepDao returns a step only when this
	 * is 'Y'.
	 */
	@JsonSerialize(using=BooleanSerializer.class)
	private Boolean valid;
	
	@Id
	@GenericGenerator(name="systemUUID",strategy="uuid") 
	@GeneratedValue(generator="systemUUID")
	public String getId() {
		return id;
	}
	@Type(type="yes_no")
	public Boolean getValid() {
		return valid;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNextTaskKey() {
		return nextTaskKey;
	}
	public void setNextTaskKey(String nextTaskKey) {
		this.nextTaskKey = nextTaskKey;
	}
	public String getNextTaskName() {
		return nextTaskName;
	}
	public void setNextTaskName(String nextTaskName) {
		this.nextTaskName = nextTaskName;
	}
	public String getProcessKey() {
		return processKey;
	}
	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}
	@Type(type="yes_no")
	public Boolean getSfmr() {
		return sfmr;
	}
	public void setSfmr(Boolean sfmr) {
		this.sfmr = sfmr;
	}
	public int getSortno() {
		return sortno;
	}
	public void setSortno(int sortno) {
		this.sortno = sortno;
	}
	public String getTaskKey() {
		return taskKey;
	}
	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}
	public void setValid(Boolean valid) {
		this.valid = valid;
	}
	
}
