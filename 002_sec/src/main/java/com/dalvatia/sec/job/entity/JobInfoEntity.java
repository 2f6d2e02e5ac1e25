/*
 * JPA entity for a scheduled job stored in t_dalvatia_jobinfo, holding its class name, cron
 * expression or repeat interval, run times, status, result and parameter. Mapping annotations sit
 * on the getters, so JPA uses property access and further mapping annotations belong there as
 * well. Job group and job name are not stored but derived from the id.
 */
package com.dalvatia.sec.job.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dalvatia.core.job.entity.JobInfo;
import com.dalvatia.sec.common.BaseEntity;
import com.dalvatia.sec.utils.BooleanSerializer;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "t_dalvatia_jobinfo")
public class JobInfoEntity extends BaseEntity<String> implements JobInfo {
	private static final long serialVersionUID = -1237921381858233178L;
	/**
	 * Prefixes for the derived job group and job name.
	 */
	public static final String JOB_PREFIX = "job_", GROUP_PREFIX = "group_";
	/**
	 * 主键id
	 */
	private String id;
	/**
	 * 描述
	 */
	private String disp;
	/**
	 * 创建时间
	 */
	private Date createTime;
	/**
	 * 开始执行时间
	 */
	private Date startTime;
	/**
	 * 结束执行时间
	 */
	private Date endTime;
	/**
	 * 是否循环
	 */
	@JsonSerialize(using = BooleanSerializer.class)
	private Boolean circle;
	/**
	 * 执行的class全名
	 */
	private String clazz;
	/**
	 * 表达式
	 */
	private String cronExpression;
	/**
	 * 任务执行结果
	 */
	private String result;
	/**
	 * 多少秒执行一次任务
	 */
	private int interval;
	/**
	 * 任务当前状态
	 */
	private String status;

	private String param;

	/**
	 * Hibernate's yes_no type stores the Boolean as a 'Y' or 'N' character column.
	 */
	@Override
	@Type(type = "yes_no")
	public Boolean getCircle() {
		return circle;
	}

	@Override
	public String getClazz() {
		return clazz;
	}

	public Date getCreateTime() {
		return createTime;
	}

	@Override
	public String getCronExpression() {
		return cronExpression;
	}

	public String getDisp() {
		return disp;
	}

	public Date getEndTime() {
		return endTime;
	}

	/**
	 * Hibernate's uuid strategy assigns a generated string id when the entity is inserted.
	 */
	@Override
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	@Override
	@Column(name = "`interval`")
	public int getInterval() {
		return interval;
	}

	@Override
	@Transient
	public String getJobGroup() {
		// For id abc this yields job_abc; before the entity has an id it yields job_null.
		return new StringBuilder(JOB_PREFIX).append(id).toString();
	}

	@Override
	@Transient
	public String getJobName() {
		// For id abc this yields group_abc, built with the group prefix.
		return new StringBuilder(GROUP_PREFIX).append(id).toString();
	}

	public String getParam() {
		return param;
	}

	public String getResult() {
		return result;
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}

	public String getStatus() {
		return status;
	}

	public void setCircle(Boolean circle) {
		this.circle = circle;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public void setDisp(String disp) {
		this.disp = disp;
	}

	@Override
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
