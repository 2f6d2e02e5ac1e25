/*
 * Form and view carrier with the same property names as ZcsgEntity's id through sqbmname. It adds
 * addUsername, updateUsername, status and isDone, which have no counterpart in that entity.
 * Because the names match, a copy by property name such as Spring's BeanUtils.copyProperties moves
 * the shared fields and leaves the extra four untouched.
 */
package com.xt.gkoa.qlgk.zcsg.vo;

import com.xt.gkoa.common.dao.CommonVo;

public class ZcsgVo extends CommonVo{

	private String id;

	private String sqbm;//申请部门名称
	
	/**
	 * Kept as a String as in ZcsgEntity, so a name-based copy needs no type conversion.
	 */
	private String ysze;//预算总额
	
	private String gzreason;//购置原因
	
	private String kssh;//科室审核
	
	private String zcbsh;//资产买审核
	
	private String cwbsh;//财务部审核
	
	private String jldsh;//经理审核
	
	/**
	 * Not a property of ZcsgEntity, so a copy into the entity drops it, and a copy from the entity
	 * leaves it as it was.
	 */
	private String addUsername;
	
	private String updateUsername;
	
	/**
	 * Status and isDone are free Strings, and this class enforces no allowed values.
	 */
	private String status;
	
	private String isDone;
	
	private String sqbmname;//申请人
	
	private String jbr;//申请经办人
	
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

	public String getAddUsername() {
		return addUsername;
	}

	public void setAddUsername(String addUsername) {
		this.addUsername = addUsername;
	}

	public String getUpdateUsername() {
		return updateUsername;
	}

	public void setUpdateUsername(String updateUsername) {
		this.updateUsername = updateUsername;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsDone() {
		return isDone;
	}

	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}

	public String getSqbmname() {
		return sqbmname;
	}

	public void setSqbmname(String sqbmname) {
		this.sqbmname = sqbmname;
	}

	public String getJbr() {
		return jbr;
	}

	public void setJbr(String jbr) {
		this.jbr = jbr;
	}
	
}
