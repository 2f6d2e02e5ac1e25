/*
 * Maps one row of table t_oa_zcsg through JPA. Each row holds a generated string id and nine
 * String properties. It extends CommonEntity<String>, and ZcsgService with ZcsgServiceImpl save
 * it, load it and logically delete it.
 */
package com.xt.gkoa.qlgk.zcsg.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name="t_oa_zcsg")
public class ZcsgEntity extends CommonEntity<String>{

	private static final long serialVersionUID = 7674158895311503225L;
	
	private String id;

	private String sqbm;//申请部门名称
	
	/**
	 * Held as a String, so nothing in this class checks that the value is numeric.
	 */
	private String ysze;//预算总额
	
	private String gzreason;//购置原因
	
	private String kssh;//科室审核
	
	private String zcbsh;//资产买审核
	
	private String cwbsh;//财务部审核
	
	private String jldsh;//经理审核
	
	private String jbr;//申请经办人
	
	private String sqbmname;//申请人

	@Id
    @GenericGenerator(name = "systemUUID", strategy = "uuid")
    @GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSqbm() {
		return sqbm;
	}

	public void setSqbm(String sqbm) {
		this.sqbm = sqbm;
	}

	public String getYsze() {
		return ysze;
	}

	public void setYsze(String ysze) {
		this.ysze = ysze;
	}

	public String getGzreason() {
		return gzreason;
	}

	public void setGzreason(String gzreason) {
		this.gzreason = gzreason;
	}

	public String getKssh() {
		return kssh;
	}

	public void setKssh(String kssh) {
		this.kssh = kssh;
	}

	public String getZcbsh() {
		return zcbsh;
	}

	public void setZcbsh(String zcbsh) {
		this.zcbsh = zcbsh;
	}

	public String getCwbsh() {
		return cwbsh;
	}

	public void setCwbsh(String cwbsh) {
		this.cwbsh = cwbsh;
	}

	public String getJldsh() {
		return jldsh;
	}

	public void setJldsh(String jldsh) {
		this.jldsh = jldsh;
	}

	public String getJbr() {
		return jbr;
	}

	public void setJbr(String jbr) {
		this.jbr = jbr;
	}

	public String getSqbmname() {
		return sqbmname;
	}

	public void setSqbmname(String sqbmname) {
		this.sqbmname = sqbmname;
	}

	
	
}
