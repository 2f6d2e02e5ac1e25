/*
 * Maps table t_oa_xfj, one row per petition case, holding the case number and type, the
 * petitioner's personal and contact details, the submitted content and date, the reply and its
 * date, and eight long text columns for the opinion at each review step.
 */
package com.xt.gkoa.xfjbl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 信访件实体
 */
@Entity
@Table(name = "t_oa_xfj")
public class XfjEntity extends CommonEntity<String> {

	private static final long serialVersionUID = -6057431926481129950L;

	/** 主键 */
	private String id;
	/** 办件编号 */
	private String bjNo;
	/** 办件类型 */
	private String bjType;
	/** 标题 */
	private String title;
	/** 信访人姓名 */
	private String name;
	/** 性别 */
	private int sex;
	/** 年龄 */
	private int age;
	/** 证件类型 */
	private String cardType;
	/** 证件号码 */
	private String cardNo;
	/** 地址 */
	private String addr;
	/** 邮编 */
	private String postcode;
	/** 电话 */
	private String tel;
	/** 手机 */
	private String mobile;
	/** 电子邮箱 */
	private String email;
	/** 来信IP */
	private String fjIp;
	/** 提交日期 */
	private Date commitDate;
	/** 信访内容 */
	private String content;
	/** 是否公开 */
	private int isGk;
	/** 答复机构 */
	private String dfjg;
	/** 答复内容 */
	private String dfContent;
	/** 答复日期 */
	private Date dfDate;
	/** 拟稿意见 */
	private String ng;
	/** 部门核稿意见 */
	private String bmhg;
	/** 会签意见 */
	private String hq;
	/** 综合科核稿意见 */
	private String bgshg;
	/** 分管领导审签意见 */
	private String fgldsq;
	/** 签发意见 */
	private String qf;
	/** 清稿校对意见 */
	private String jd;
	/** 印制意见 */
	private String jy;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBjNo() {
		return bjNo;
	}

	public void setBjNo(String bjNo) {
		this.bjNo = bjNo;
	}

	public String getBjType() {
		return bjType;
	}

	public void setBjType(String bjType) {
		this.bjType = bjType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * sex is a primitive int, so an unset value is stored as 0 and a NULL in the column cannot be
	 * loaded into it; any meaning of the numbers is set outside this class.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Like sex, age defaults to 0 when unset, so 0 here cannot tell a missing age from an actual
	 * 0.
	 */
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFjIp() {
		return fjIp;
	}

	public void setFjIp(String fjIp) {
		this.fjIp = fjIp;
	}

	/**
	 * Returns the stored Date object itself, so a caller that changes it changes this entity's
	 * value too.
	 */
	public Date getCommitDate() {
		return commitDate;
	}

	public void setCommitDate(Date commitDate) {
		this.commitDate = commitDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * isGk is an int rather than a boolean, so it defaults to 0 when unset and cannot hold NULL on
	 * load.
	 */
	public int getIsGk() {
		return isGk;
	}

	public void setIsGk(int isGk) {
		this.isGk = isGk;
	}

	public String getDfjg() {
		return dfjg;
	}

	public void setDfjg(String dfjg) {
		this.dfjg = dfjg;
	}

	public String getDfContent() {
		return dfContent;
	}

	public void setDfContent(String dfContent) {
		this.dfContent = dfContent;
	}

	/**
	 * As with commitDate, the Date object is returned and stored by reference, not copied.
	 */
	public Date getDfDate() {
		return dfDate;
	}

	public void setDfDate(Date dfDate) {
		this.dfDate = dfDate;
	}

	/**
	 * Each step opinion is widened from the JPA default of 255 to 4000 characters for schema
	 * generation, and text longer than 4000 characters still does not fit; the same width is
	 * repeated on each of the eight opinion getters, so a new step column needs its own
	 * annotation.
	 */
	@Column(length = 4000)
	public String getNg() {
		return ng;
	}

	public void setNg(String ng) {
		this.ng = ng;
	}

	@Column(length = 4000)
	public String getBmhg() {
		return bmhg;
	}

	public void setBmhg(String bmhg) {
		this.bmhg = bmhg;
	}

	@Column(length = 4000)
	public String getHq() {
		return hq;
	}

	public void setHq(String hq) {
		this.hq = hq;
	}

	@Column(length = 4000)
	public String getBgshg() {
		return bgshg;
	}

	public void setBgshg(String bgshg) {
		this.bgshg = bgshg;
	}

	@Column(length = 4000)
	public String getFgldsq() {
		return fgldsq;
	}

	public void setFgldsq(String fgldsq) {
		this.fgldsq = fgldsq;
	}

	@Column(length = 4000)
	public String getQf() {
		return qf;
	}

	public void setQf(String qf) {
		this.qf = qf;
	}

	@Column(length = 4000)
	public String getJd() {
		return jd;
	}

	public void setJd(String jd) {
		this.jd = jd;
	}

	@Column(length = 4000)
	public String getJy() {
		return jy;
	}

	public void setJy(String jy) {
		this.jy = jy;
	}
}
