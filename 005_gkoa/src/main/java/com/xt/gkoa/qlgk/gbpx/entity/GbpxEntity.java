/*
 * Maps one row of T_OA_GBPX keyed by a generated UUID, holding text columns and a single date,
 * rdate. author is a stored name string rather than a user id or relation, so it does not follow
 * later changes to that user's name.
 */
package com.xt.gkoa.qlgk.gbpx.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 干部培训实体
 */
@Entity
@Table(name = "T_OA_GBPX")
public class GbpxEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 8916037214816190709L;

	/** 主键 */
	private String id;

	/** 培训内容 */
	private String content;

	/** 授课人 */
	private String teacher;

	/** 录入人姓名 */
	private String author;

	/** 下达日期 */
	private Date rdate;

	/** 培训地点 */
	private String address;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Date getRdate() {
		return rdate;
	}

	public void setRdate(Date rdate) {
		this.rdate = rdate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
