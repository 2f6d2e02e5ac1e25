/*
 * JPA entity describing one task point of a workflow process: its process and task keys and names,
 * a type code, a handling-rule code, a flag for whether the point can be sent back, a sort order
 * and a remark. The public constants are the values written into type and blgz. Mapping
 * annotations sit on the getters, so Hibernate uses property access, and the id comes from
 * Hibernate's uuid generator. WfConfigDao looks a row up by process key and task key and returns
 * it only when valid is 'Y'.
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
 * 工作流任务点配置表
 */
@Entity
@Table(name = "T_DALVATIA_WF_CONFIG")
public class WfConfigEntity extends BaseEntity<String>{
	
	private static final long serialVersionUID = 3535275281909599779L;
	
	/** 办理规则-唯一规则 **/
	public static final String BLGZ_ONE = "1";
	/** 办理规则-全部必须规则 **/
	public static final String BLGZ_ALL = "2";
	
	/** 任务类型-开始任务 **/
	public static final String TYPE_START = "1";
	/** 任务类型-结束任务 **/
	public static final String TYPE_END = "2";
	/** 任务类型-审批人 **/
	public static final String TYPE_NORMAL = "3";
	/** 任务类型-并行/会签 **/
	public static final String TYPE_PARALLEL = "4";
	
	private String id;//主键
	private String processKey;//流程KEY
	private String processName;//流程Name
	private String taskKey;//任务点KEY
	private String taskName;//任务点名称
	/**
	 * Holds one of the TYPE_ constants, for example "4" (TYPE_PARALLEL) marks a parallel or
	 * countersign approval point.
	 */
	private String type;//任务类型1开始2结束3正常审批人任务点4并行审批任务点
	/**
	 * Holds BLGZ_ONE ("1") or BLGZ_ALL ("2").
	 */
	private String blgz;//办理规则1唯一规则2全部必须规则
	@JsonSerialize(using=BooleanSerializer.class)
	private Boolean sfkth;//是否可退回
	@JsonSerialize(using=BooleanSerializer.class)
	private Boolean valid;
	private int sortno = 0;//排序
	private String remark;//备注
	
	/**
	 * The primary key is a string that Hibernate's uuid generator assigns when the row is
	 * persisted, so new entities are saved without an id.
	 */
	@Id
	@GenericGenerator(name="systemUUID",strategy="uuid") 
	@GeneratedValue(generator="systemUUID")
	public String getId() {
		return id;
	}
	/**
	 * Stored as a 'Y'/'N' character column; WfConfigDao matches only rows whose value is 'Y'.
	 */
	@Type(type="yes_no")
	public Boolean getValid() {
		return valid;
	}
	public String getBlgz() {
		return blgz;
	}
	public void setBlgz(String blgz) {
		this.blgz = blgz;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProcessKey() {
		return processKey;
	}
	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * Persisted as a Y/N column in the same way as valid.
	 */
	@Type(type="yes_no")
	public Boolean getSfkth() {
		return sfkth;
	}
	public void setSfkth(Boolean sfkth) {
		this.sfkth = sfkth;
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
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setValid(Boolean valid) {
		this.valid = valid;
	}
	
	
	
}
