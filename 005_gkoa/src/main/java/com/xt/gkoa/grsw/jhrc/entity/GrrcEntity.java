/*
 * Maps one schedule row of T_OA_GRRC, keyed by a generated UUID and owned by the user in userid,
 * with two dates, createtime and remindtime. Nothing in the class enforces the midnight rule on
 * createtime, so a writer must zero the time part itself, e.g. 14:30:05 becomes 00:00:00 on the
 * same day, or lookups by exact day will miss the row. No order between the two dates is enforced
 * either.
 */
package com.xt.gkoa.grsw.jhrc.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 个人日程实体
 */
@Entity
@Table(name = "T_OA_GRRC")
public class GrrcEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 2487283207494314404L;

	/** 主键 */
	private String id;

	/** 所属用户ID */
	private String userid;

	/** 日程所在日期（当天 00:00:00） */
	private Date createtime;

	/** 提醒时间 */
	private Date remindtime;

	/** 状态：0 需要提醒 */
	private String status;

	/** 日程内容 */
	private String scheduleinfo;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Date getRemindtime() {
		return remindtime;
	}

	public void setRemindtime(Date remindtime) {
		this.remindtime = remindtime;
	}

	/**
	 * status is a String, so the reminder code must be compared as the text "0", not the number 0.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getScheduleinfo() {
		return scheduleinfo;
	}

	public void setScheduleinfo(String scheduleinfo) {
		this.scheduleinfo = scheduleinfo;
	}
}
