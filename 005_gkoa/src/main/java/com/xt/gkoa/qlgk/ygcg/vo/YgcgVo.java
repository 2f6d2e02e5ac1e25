/*
 * Mirrors YgcgEntity's properties with the same names and types, including Date for the trip
 * dates, so a by-name copy can move them in either direction. It adds appusername, a string search
 * range, isDone and status for lists, searches and workflow display. None of those five extra
 * fields has a column behind it.
 */
package com.xt.gkoa.qlgk.ygcg.vo;

import com.xt.gkoa.common.dao.CommonVo;

import java.util.Date;

/**
 * 因公出国Vo
 */
public class YgcgVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 申请人ID */
	private String appuserid;

	/** 申请部门 */
	private String bm;

	/** 同行人员 */
	private String colleague;

	/** 出国事由 */
	private String reason;

	/** 人数 */
	private String num;

	/** 交通工具 */
	private String transportation;

	/** 出访地点 */
	private String location;

	/** 出发日期 */
	private Date begintime;

	/** 返回日期 */
	private Date endtime;

	/** 部门负责人意见 */
	private String bmopinion;

	/** 局长意见 */
	private String ldopinion;

	/** 申请人姓名 */
	private String appusername;

	/** 查询开始日期 */
	private String addTimeStart;

	/** 查询结束日期 */
	private String addTimeEnd;

	/** 办理状态：1 待办，2 已办 */
	private String isDone;

	/** 当前环节 */
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppuserid() {
		return appuserid;
	}

	public void setAppuserid(String appuserid) {
		this.appuserid = appuserid;
	}

	public String getBm() {
		return bm;
	}

	public void setBm(String bm) {
		this.bm = bm;
	}

	public String getColleague() {
		return colleague;
	}

	public void setColleague(String colleague) {
		this.colleague = colleague;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTransportation() {
		return transportation;
	}

	public void setTransportation(String transportation) {
		this.transportation = transportation;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * The trip dates keep the entity's Date type, while addTimeStart and addTimeEnd are strings,
	 * so form binding has to convert the two kinds of date differently.
	 */
	public Date getBegintime() {
		return begintime;
	}

	public void setBegintime(Date begintime) {
		this.begintime = begintime;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}

	public String getBmopinion() {
		return bmopinion;
	}

	public void setBmopinion(String bmopinion) {
		this.bmopinion = bmopinion;
	}

	public String getLdopinion() {
		return ldopinion;
	}

	public void setLdopinion(String ldopinion) {
		this.ldopinion = ldopinion;
	}

	/**
	 * appusername has no column in YgcgEntity, which stores only appuserid, so it is empty on a VO
	 * copied straight from the entity.
	 */
	public String getAppusername() {
		return appusername;
	}

	public void setAppusername(String appusername) {
		this.appusername = appusername;
	}

	/**
	 * The search bounds are free text; this class checks no format and does not check that the
	 * start lies before the end.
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
	 * isDone is the string "1" for pending or "2" for handled; a null value is neither.
	 */
	public String getIsDone() {
		return isDone;
	}

	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}

	/**
	 * status holds the name of the current workflow step as text, not as a code.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
