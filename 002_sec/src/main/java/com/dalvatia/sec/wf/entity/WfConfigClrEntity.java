/*
 * JPA entity for one claimer of a workflow task point, linking a process key and task key to an
 * org, role or user identified by clrid, with clrmc as its display name. The mapping annotations
 * sit on the getters, so Hibernate reads and writes through the properties. The id comes from
 * Hibernate's uuid generator. The valid flag is stored as a Y/N column and serialized to JSON
 * through BooleanSerializer. Instances order by sortno, which lets a list of claimers be sorted
 * for display.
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
 * 工作流步骤认领人表
 */
@Entity
@Table(name = "T_DALVATIA_WF_CONFIG_CLR")
public class WfConfigClrEntity extends BaseEntity<String> implements Comparable<WfConfigClrEntity>{
	
	
	/**
	 * The codes stored in type; type decides whether clrid refers to an org ("1"), a role ("2") or
	 * a user ("3").
	 */
	public static final String TYPE_ORG = "1";//机构
	public static final String TYPE_ROLE = "2";//角色
	public static final String TYPE_USER = "3";//人员
	
	private static final long serialVersionUID = 2201278660310436030L;
	
	private String id;//主键
	private String processKey;//流程key
	private String taskKey;//任务key
	private String type;//机构/角色/人员
	private String clrid;//认领ID 
	private String clrmc;//认领名称
	@JsonSerialize(using=BooleanSerializer.class)
	private Boolean valid;
	/**
	 * Defaults to 0, so rows without an explicit order compare as equal to one another.
	 */
	private int sortno = 0;//显示顺序
	
	@Id
	@GenericGenerator(name="systemUUID",strategy="uuid") 
	@GeneratedValue(generator="systemUUID")
	public String getId() {
		return id;
	}
	/**
	 * The yes_no type maps the Boolean to a 'Y'/'N' column, which is why queries elsewhere compare
	 * valid with 'Y'.
	 */
	@Type(type="yes_no")
	public Boolean getValid() {
		return valid;
	}
	public String getClrid() {
		return clrid;
	}
	public void setClrid(String clrid) {
		this.clrid = clrid;
	}
	public String getClrmc() {
		return clrmc;
	}
	public void setClrmc(String clrmc) {
		this.clrmc = clrmc;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setValid(Boolean valid) {
		this.valid = valid;
	}
	
	@Override
	public int compareTo(WfConfigClrEntity o) {
		// Ascending by sortno: a claimer with sortno 2 comes before one with sortno 5 because 2 -
		// 5 = -3 is negative.
		return this.sortno - o.sortno;
	}
	
}
