/*
 * View-side carrier that mirrors ZcsgslEntity's seven properties under the same names and String
 * types. A copy by property name therefore transfers every field without conversion.
 */
package com.xt.gkoa.qlgk.zcsg.vo;

import com.xt.gkoa.common.dao.CommonVo;

public class ZcsgslVo extends CommonVo{

	private String id;
	
	/**
	 * Carries the same sgid value that ZcsgslService.queryBySgid groups rows by.
	 */
	private String sgid;//申购id
	
	private String zcname;//资产名称
	
	private String zcfl;//分类
	
	private String ggxh;//规格型号
	
	private String zmjz;//总金额
	
	private String zcsl;//数量

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSgid() {
		return sgid;
	}

	public void setSgid(String sgid) {
		this.sgid = sgid;
	}

	public String getZcname() {
		return zcname;
	}

	public void setZcname(String zcname) {
		this.zcname = zcname;
	}

	public String getZcfl() {
		return zcfl;
	}

	public void setZcfl(String zcfl) {
		this.zcfl = zcfl;
	}

	public String getGgxh() {
		return ggxh;
	}

	public void setGgxh(String ggxh) {
		this.ggxh = ggxh;
	}

	public String getZmjz() {
		return zmjz;
	}

	public void setZmjz(String zmjz) {
		this.zmjz = zmjz;
	}

	public String getZcsl() {
		return zcsl;
	}

	public void setZcsl(String zcsl) {
		this.zcsl = zcsl;
	}
	
	
	
}
