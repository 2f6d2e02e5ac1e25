/*
 * Maps an official overseas-trip application to table T_OA_YGCG with JPA property access. The
 * annotations sit on the getters, so those methods define the columns. A row records the
 * applicant, department, companions, reason, head count, transport, destination, departure and
 * return dates, and two approval opinions. The two opinion getters widen their columns to 4000
 * characters; every other String column keeps the JPA default length of 255.
 */
package com.xt.gkoa.qlgk.ygcg.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 因公出国实体
 */
@Entity
@Table(name = "T_OA_YGCG")
public class YgcgEntity extends CommonEntity<String> {

	/**
	 * Version stamp for Java serialization; leave it unchanged while the class stays compatible
	 * with instances that were already serialized.
	 */
	private static final long serialVersionUID = 7958091579637239479L;

	/** 主键 */
	private String id;

	/** 申请人ID */
	private String appuserid;

	/** 申请部门 */
	private String bm;

	/** 同行人员 */
	private String colleague;

	/** 出国事由 */
	private String reason;

	/** 人数 */
	private String num;

	/** 交通工具 */
	private String transportation;

	/** 出访地点 */
	private String location;

	/** 出发日期 */
	private Date begintime;

	/** 返回日期 */
	private Date endtime;

	/** 部门负责人意见 */
	private String bmopinion;

	/** 局长意见 */
	private String ldopinion;

	/**
	 * Hibernate's "uuid" generator assigns a 32-character hex key when the entity is saved.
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

	public String getAppuserid() {
		return appuserid;
	}

	public void setAppuserid(String appuserid) {
		this.appuserid = appuserid;
	}

	public String getBm() {
		return bm;
	}

	public void setBm(String bm) {
		this.bm = bm;
	}

	public String getColleague() {
		return colleague;
	}

	public void setColleague(String colleague) {
		this.colleague = colleague;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * num is a String, so the head count is stored exactly as entered; arithmetic on it needs
	 * parsing first, and non-numeric text is not rejected here.
	 */
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTransportation() {
		return transportation;
	}

	public void setTransportation(String transportation) {
		this.transportation = transportation;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * begintime and endtime are java.util.Date values, so they carry a time of day as well as the
	 * day. The entity enforces no order between departure and return.
	 */
	public Date getBegintime() {
		return begintime;
	}

	public void setBegintime(Date begintime) {
		this.begintime = begintime;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}

	/**
	 * length = 4000 raises this column above the JPA default of 255 so that long approval text
	 * fits; ldopinion below gets the same width.
	 */
	@Column(length = 4000)
	public String getBmopinion() {
		return bmopinion;
	}

	public void setBmopinion(String bmopinion) {
		this.bmopinion = bmopinion;
	}

	@Column(length = 4000)
	public String getLdopinion() {
		return ldopinion;
	}

	public void setLdopinion(String ldopinion) {
		this.ldopinion = ldopinion;
	}
}
