/*
 * One object serves the incoming-document list, the search form and the detail page. It repeats
 * SwEntity's properties except lsh, and it holds swdate as a String. It adds a date range for
 * searching, the workflow status, pending and viewed flags, and four cx-prefixed properties that
 * carry shortened copies of list columns.
 */
package com.xt.gkoa.swgl.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 收文列表、查询条件与查看页面使用的VO
 */
public class SwVo extends CommonVo {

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
	/** 收文日期（字符串，查询条件与列表显示；与实体的 Date 类型不同，复制属性时不带过来，由调用方赋值） */
	private String swdate;
	/** 收文日期起（查询条件，yyyy-MM-dd） */
	private String addTimeStart;
	/** 收文日期止（查询条件，yyyy-MM-dd） */
	private String addTimeEnd;
	/** 是否已归档（查询条件：1 已归档，0 未归档） */
	private String isgd;
	/** 当前环节名称，结束为“完成” */
	private String status;
	/** 办理状态（1：待办 2：已办） */
	private String isDone;
	/** 是否已查看（1：是 0：否） */
	private String viewflag;
	/** 列表显示的收文编号（超长截断） */
	private String cxswnum;
	/** 列表显示的来文文号（超长截断） */
	private String cxno;
	/** 列表显示的标题（超长截断） */
	private String cxtitle;
	/** 列表显示的来文单位（超长截断） */
	private String cxcompany;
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
	 * swdate is a String here and a Date in SwEntity, so a by-name copy leaves it unset and the
	 * caller fills it in formatted form.
	 */
	public String getSwdate() {
		return swdate;
	}

	public void setSwdate(String swdate) {
		this.swdate = swdate;
	}

	/**
	 * As yyyy-MM-dd text the bounds compare in date order, because every part has a fixed width
	 * with leading zeros; a month written "09" sorts before "10".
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
	 * When used as a filter, "1" selects archived rows and "0" unarchived ones; a null isgd on a
	 * stored row equals neither.
	 */
	public String getIsgd() {
		return isgd;
	}

	public void setIsgd(String isgd) {
		this.isgd = isgd;
	}

	/**
	 * status is display text rather than a code, so checks for a finished item compare against the
	 * text used for the finished step.
	 */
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

	/**
	 * viewflag and isDone are separate fields, so an item can be pending and already viewed at the
	 * same time.
	 */
	public String getViewflag() {
		return viewflag;
	}

	public void setViewflag(String viewflag) {
		this.viewflag = viewflag;
	}

	/**
	 * cxswnum holds a shortened copy for list cells while swnum keeps the full value; cxno,
	 * cxtitle and cxcompany pair with no, title and company the same way.
	 */
	public String getCxswnum() {
		return cxswnum;
	}

	public void setCxswnum(String cxswnum) {
		this.cxswnum = cxswnum;
	}

	public String getCxno() {
		return cxno;
	}

	public void setCxno(String cxno) {
		this.cxno = cxno;
	}

	public String getCxtitle() {
		return cxtitle;
	}

	public void setCxtitle(String cxtitle) {
		this.cxtitle = cxtitle;
	}

	public String getCxcompany() {
		return cxcompany;
	}

	public void setCxcompany(String cxcompany) {
		this.cxcompany = cxcompany;
	}

	/**
	 * The opinion properties carry no length limit here; SwEntity's columns allow at most 4000
	 * characters each.
	 */
	public String getYbopinion() {
		return ybopinion;
	}

	public void setYbopinion(String ybopinion) {
		this.ybopinion = ybopinion;
	}

	public String getBmopinion() {
		return bmopinion;
	}

	public void setBmopinion(String bmopinion) {
		this.bmopinion = bmopinion;
	}

	public String getBlopinion() {
		return blopinion;
	}

	public void setBlopinion(String blopinion) {
		this.blopinion = blopinion;
	}

	public String getFgldinstructions() {
		return fgldinstructions;
	}

	public void setFgldinstructions(String fgldinstructions) {
		this.fgldinstructions = fgldinstructions;
	}

	public String getLdinstructions() {
		return ldinstructions;
	}

	public void setLdinstructions(String ldinstructions) {
		this.ldinstructions = ldinstructions;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
