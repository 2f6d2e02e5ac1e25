/*
 * Carries four string values, id, wjjid, userid and funid, through plain getters and setters on
 * top of CommonVo; nothing is checked, so any of them may be null.
 */
package com.xt.gkoa.wdgl.vo;

import com.xt.gkoa.common.dao.CommonVo;

public class DirfunVo extends CommonVo {

	private String id;
	private String wjjid;//文件夹ID
	private String userid;
	private String funid;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWjjid() {
		return wjjid;
	}
	public void setWjjid(String wjjid) {
		this.wjjid = wjjid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getFunid() {
		return funid;
	}
	public void setFunid(String funid) {
		this.funid = funid;
	}
	
}
