/*
 * Carries result-disclosure data between screens and queries. The first six properties repeat
 * JggkEntity's names and types, so a by-name copy moves them both ways. addTimeStart and
 * addTimeEnd bound a search, and username, bmname and typename hold display names that the entity
 * has no column for. The search dates are plain strings, so the code that builds the query turns
 * them into dates.
 */
package com.xt.gkoa.qlgk.jggk.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 结果公开Vo
 */
public class JggkVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 标题 */
	private String title;

	/** 事项类别 */
	private String type;

	/** 部门ID */
	private String bm;

	/** 发起人ID */
	private String userid;

	/** 业务主键 */
	private String busskeyid;

	/** 查询开始日期 */
	private String addTimeStart;

	/** 查询结束日期 */
	private String addTimeEnd;

	/** 发起人姓名 */
	private String username;

	/** 部门名称 */
	private String bmname;

	/** 事项类别名称 */
	private String typename;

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

	public void setType(String type) {
		this.type = type;
	}

	public String getBm() {
		return bm;
	}

	public void setBm(String bm) {
		this.bm = bm;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getBusskeyid() {
		return busskeyid;
	}

	public void setBusskeyid(String busskeyid) {
		this.busskeyid = busskeyid;
	}

	/**
	 * No format is checked here; whatever text the search form sends is handed on unchanged to the
	 * code that reads it.
	 */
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

	/**
	 * username has no counterpart in JggkEntity, which stores only userid; the same holds for
	 * bmname against bm and typename against type.
	 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBmname() {
		return bmname;
	}

	public void setBmname(String bmname) {
		this.bmname = bmname;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
