/*
 * JPA entity mapped to table t_oa_zw, holding a title, a type string, two unit strings and one
 * free-text opinion per processing step. Mapping annotations sit on the getters, so the
 * persistence provider reads and writes through the accessors rather than the fields.
 */
package com.xt.gkoa.zwxx.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 政务信息实体
 */
@Entity
@Table(name = "t_oa_zw")
public class ZwEntity extends CommonEntity<String> {

	/**
	 * A fixed value used by Java serialization, so the serialized form does not depend on a class
	 * hash computed from the members.
	 */
	private static final long serialVersionUID = 7795207419052466013L;

	/** 主键 */
	private String id;
	/** 标题 */
	private String title;
	/** 类型（0：简报 1：专报） */
	private String type;
	/** 主送单位 */
	private String zsdw;
	/** 抄送单位 */
	private String csdw;
	/** 拟稿意见 */
	private String ngopinion;
	/** 部门核稿意见 */
	private String bmopinion;
	/** 科室审核意见 */
	private String kssh;
	/** 综合科核稿意见 */
	private String bgsopinion;
	/** 局领导审核意见 */
	private String ldopinion;
	/** 文书处理意见 */
	private String wscl;
	/** 清稿校对意见 */
	private String qgjd;
	/** 归档意见 */
	private String gd;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	/**
	 * Stores any string; the field comment names "0" and "1", but nothing here restricts the
	 * value.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getZsdw() {
		return zsdw;
	}

	public void setZsdw(String zsdw) {
		this.zsdw = zsdw;
	}

	public String getCsdw() {
		return csdw;
	}

	public void setCsdw(String csdw) {
		this.csdw = csdw;
	}

	/**
	 * Widens this column to 4000 characters, and each opinion getter repeats the setting. Title,
	 * type, zsdw and csdw keep the JPA default length of 255.
	 */
	@Column(length = 4000)
	public String getNgopinion() {
		return ngopinion;
	}

	public void setNgopinion(String ngopinion) {
		this.ngopinion = ngopinion;
	}

	@Column(length = 4000)
	public String getBmopinion() {
		return bmopinion;
	}

	public void setBmopinion(String bmopinion) {
		this.bmopinion = bmopinion;
	}

	@Column(length = 4000)
	public String getKssh() {
		return kssh;
	}

	public void setKssh(String kssh) {
		this.kssh = kssh;
	}

	@Column(length = 4000)
	public String getBgsopinion() {
		return bgsopinion;
	}

	public void setBgsopinion(String bgsopinion) {
		this.bgsopinion = bgsopinion;
	}

	@Column(length = 4000)
	public String getLdopinion() {
		return ldopinion;
	}

	public void setLdopinion(String ldopinion) {
		this.ldopinion = ldopinion;
	}

	@Column(length = 4000)
	public String getWscl() {
		return wscl;
	}

	public void setWscl(String wscl) {
		this.wscl = wscl;
	}

	@Column(length = 4000)
	public String getQgjd() {
		return qgjd;
	}

	public void setQgjd(String qgjd) {
		this.qgjd = qgjd;
	}

	@Column(length = 4000)
	public String getGd() {
		return gd;
	}

	public void setGd(String gd) {
		this.gd = gd;
	}
}
