/*
 * Plain data holder with the same seven fields as GbxbEntity plus four extra String fields:
 * addTimeStart, addTimeEnd, isDone and status. It has no persistence annotations, so none of its
 * fields is mapped to a table by this class.
 */
package com.xt.gkoa.qlgk.gbxb.vo;

import com.xt.gkoa.common.dao.CommonVo;

public class GbxbVo extends CommonVo {

	private String id;//标题ID
	private String gstitle;//国税法规标题
	private String gssum;//国税法规内容简介
	private String wjtitle;//外经法规标题
	private String wjsum;//外经法规内容简介
	private String fjaid;//国稅附件
	private String fjbid;//外经附件
	/**
	 * The time bounds are Strings rather than dates, so parsing and format checks fall to whatever
	 * code reads them. A null or empty value passes through unchanged.
	 */
	private String addTimeStart;
	private String addTimeEnd;
	/**
	 * isDone is a String, not a boolean, so null, empty and arbitrary text are all possible
	 * values.
	 */
	private String isDone;
	private String status;
	

	/**
	 * Unlike the entity, id here has no generation annotation; it is whatever the caller sets, or
	 * null.
	 */
	public String getId() {
		return id;
	}

	public String getGstitle() {
		return gstitle;
	}

	public void setGstitle(String gstitle) {
		this.gstitle = gstitle;
	}

	public String getGssum() {
		return gssum;
	}

	public void setGssum(String gssum) {
		this.gssum = gssum;
	}

	public String getWjtitle() {
		return wjtitle;
	}

	public void setWjtitle(String wjtitle) {
		this.wjtitle = wjtitle;
	}

	public String getWjsum() {
		return wjsum;
	}

	public void setWjsum(String wjsum) {
		this.wjsum = wjsum;
	}

	public void setId(String id) {
		this.id = id;
	}

	
	
	
	public String getFjaid() {
		return fjaid;
	}

	public void setFjaid(String fjaid) {
		this.fjaid = fjaid;
	}

	

	public String getFjbid() {
		return fjbid;
	}

	public void setFjbid(String fjbid) {
		this.fjbid = fjbid;
	}

	public String getAddTimeStart() {
		return addTimeStart;
	}

	public void setAddTimeStart(String addTimeStart) {
		this.addTimeStart = addTimeStart;
	}

	public String getAddTimeEnd() {
		return addTimeEnd;
	}

	public void setAddTimeEnd(String addTimeEnd) {
		this.addTimeEnd = addTimeEnd;
	}

	public String getIsDone() {
		return isDone;
	}

	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	
	
}
