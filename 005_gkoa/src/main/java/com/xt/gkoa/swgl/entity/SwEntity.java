/*
 * Maps an incoming document to table t_oa_sw with JPA property access. A row stores the
 * registration data: sender's reference, receiving number, title, sender, type and date. It also
 * stores seven opinion and instruction columns, each widened to 4000 characters, plus isgd and lsh
 * for archiving. Every other String column keeps the JPA default length of 255.
 */
package com.xt.gkoa.swgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 收文实体
 */
@Entity
@Table(name = "t_oa_sw")
public class SwEntity extends CommonEntity<String> {

	/**
	 * Version stamp for Java serialization; leave it unchanged while the class stays compatible
	 * with instances that were already serialized.
	 */
	private static final long serialVersionUID = -3290611873625083947L;

	/** 主键 */
	private String id;
	/** 来文文号 */
	private String no;
	/** 收文编号（年份-序号） */
	private String swnum;
	/** 标题 */
	private String title;
	/** 来文单位 */
	private String company;
	/** 收文类型 */
	private String swtype;
	/** 收文日期 */
	private Date swdate;
	/** 拟办意见 */
	private String ybopinion;
	/** 部门意见（科长） */
	private String bmopinion;
	/** 办理意见（科员） */
	private String blopinion;
	/** 分管领导批示 */
	private String fgldinstructions;
	/** 局领导批示 */
	private String ldinstructions;
	/** 会办、承办意见 */
	private String opinion;
	/** 文书处理意见 */
	private String remarks;
	/** 是否已归档（1：是） */
	private String isgd;
	/** 归档流水号 */
	private String lsh;

	/**
	 * Hibernate's "uuid" generator assigns a 32-character hex key when the document is saved.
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

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * swnum is text, so receiving numbers sort character by character. With unpadded sequence
	 * parts, a number ending in "-10" sorts before one ending in "-9", because '1' comes before
	 * '9'.
	 */
	public String getSwnum() {
		return swnum;
	}

	public void setSwnum(String swnum) {
		this.swnum = swnum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSwtype() {
		return swtype;
	}

	public void setSwtype(String swtype) {
		this.swtype = swtype;
	}

	/**
	 * swdate is a Date here but a String in SwVo, so a by-name copy between the two skips it and
	 * the caller converts the value.
	 */
	public Date getSwdate() {
		return swdate;
	}

	public void setSwdate(Date swdate) {
		this.swdate = swdate;
	}

	/**
	 * length = 4000 lifts this column above the default 255; the six opinion and instruction
	 * getters that follow are widened the same way.
	 */
	@Column(length = 4000)
	public String getYbopinion() {
		return ybopinion;
	}

	public void setYbopinion(String ybopinion) {
		this.ybopinion = ybopinion;
	}

	@Column(length = 4000)
	public String getBmopinion() {
		return bmopinion;
	}

	public void setBmopinion(String bmopinion) {
		this.bmopinion = bmopinion;
	}

	@Column(length = 4000)
	public String getBlopinion() {
		return blopinion;
	}

	public void setBlopinion(String blopinion) {
		this.blopinion = blopinion;
	}

	@Column(length = 4000)
	public String getFgldinstructions() {
		return fgldinstructions;
	}

	public void setFgldinstructions(String fgldinstructions) {
		this.fgldinstructions = fgldinstructions;
	}

	@Column(length = 4000)
	public String getLdinstructions() {
		return ldinstructions;
	}

	public void setLdinstructions(String ldinstructions) {
		this.ldinstructions = ldinstructions;
	}

	@Column(length = 4000)
	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	@Column(length = 4000)
	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * isgd is "1" once the document is archived. SwVo's filter also uses "0", so rows whose isgd
	 * is null match neither value in a strict equality check.
	 */
	public String getIsgd() {
		return isgd;
	}

	public void setIsgd(String isgd) {
		this.isgd = isgd;
	}

	/**
	 * lsh holds the archive serial number as text and is not the table's key.
	 */
	public String getLsh() {
		return lsh;
	}

	public void setLsh(String lsh) {
		this.lsh = lsh;
	}
}
