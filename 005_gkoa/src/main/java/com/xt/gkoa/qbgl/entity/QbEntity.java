package com.xt.gkoa.qbgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "t_oa_qb")
public class QbEntity extends CommonEntity<String>{
	
	private static final long serialVersionUID = 5951523673825956059L;
	
	private String id;
	
	private String title;
	
	private String no;
	
	private String company;
	
	private String bmopinion;//部门批示
	
	private String hbopinion;//季风统筹
	
	private String ldopinion;//领导批示
	
	private String bl;//部领导协办
	
	private String wscl;//文书处理
	
	private String qgjd;//各区接待
	
	private String cy;//信访承拥
	
	private String gd;//涉及耕地情况
	
	private String bhflag;//是否保护标记 为空可删  01不可删
	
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

	@Column(length = 4000)
	public String getBmopinion() {
		return bmopinion;
	}

	public void setBmopinion(String bmopinion) {
		this.bmopinion = bmopinion;
	}

	@Column(length = 4000)
	public String getHbopinion() {
		return hbopinion;
	}

	public void setHbopinion(String hbopinion) {
		this.hbopinion = hbopinion;
	}

	@Column(length = 4000)
	public String getLdopinion() {
		return ldopinion;
	}

	public void setLdopinion(String ldopinion) {
		this.ldopinion = ldopinion;
	}

	/**
	 * @return the bl
	 */
	@Column(length = 4000)
	public String getBl() {
		return bl;
	}

	/**
	 * @param bl the bl to set
	 */
	public void setBl(String bl) {
		this.bl = bl;
	}

	/**
	 * @return the wscl
	 */
	@Column(length = 4000)
	public String getWscl() {
		return wscl;
	}

	/**
	 * @param wscl the wscl to set
	 */
	public void setWscl(String wscl) {
		this.wscl = wscl;
	}

	/**
	 * @return the qgjd
	 */
	@Column(length = 4000)
	public String getQgjd() {
		return qgjd;
	}

	/**
	 * @param qgjd the qgjd to set
	 */
	public void setQgjd(String qgjd) {
		this.qgjd = qgjd;
	}

	/**
	 * @return the cy
	 */
	@Column(length = 4000)
	public String getCy() {
		return cy;
	}

	/**
	 * @param cy the cy to set
	 */
	public void setCy(String cy) {
		this.cy = cy;
	}

	/**
	 * @return the gd
	 */
	@Column(length = 4000)
	public String getGd() {
		return gd;
	}

	/**
	 * @param gd the gd to set
	 */
	public void setGd(String gd) {
		this.gd = gd;
	}

	/**
	 * @return the bhflag
	 */
	public String getBhflag() {
		return bhflag;
	}

	/**
	 * @param bhflag the bhflag to set
	 */
	public void setBhflag(String bhflag) {
		this.bhflag = bhflag;
	}
	
	
}
