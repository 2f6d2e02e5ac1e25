package com.xt.gkoa.qbgl.vo;

import com.xt.gkoa.common.dao.CommonVo;

public class QbVo extends CommonVo{
	
	private String id;
	
	private String title;
	
	private String no;
	
	private String cxtitle;
	
	private String tmpadddate;
	
	private String status;
	
	private String company;
	
	private String cxcompany;
	
	private String bmopinion;//部门批示
	
	private String hbopinion;//季风统筹
	
	private String ldopinion;//领导批示
	
	private String isDone;
	
	private String viewflag;
	
	private String bl;//部领导协办
	
	private String wscl;//文书处理
	
	private String qgjd;//各区接待
	
	private String cy;//信访承拥
	
	private String gd;//涉及耕地情况
	
	private boolean cltype;

	/**
	 * @return the isDone
	 */
	public String getIsDone() {
		return isDone;
	}

	/**
	 * @param isDone the isDone to set
	 */
	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}

	
	
	
	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getBmopinion() {
		return bmopinion;
	}

	public void setBmopinion(String bmopinion) {
		this.bmopinion = bmopinion;
	}

	public String getHbopinion() {
		return hbopinion;
	}

	public void setHbopinion(String hbopinion) {
		this.hbopinion = hbopinion;
	}

	public String getLdopinion() {
		return ldopinion;
	}

	public void setLdopinion(String ldopinion) {
		this.ldopinion = ldopinion;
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
	 * @return the viewflag
	 */
	public String getViewflag() {
		return viewflag;
	}

	/**
	 * @param viewflag the viewflag to set
	 */
	public void setViewflag(String viewflag) {
		this.viewflag = viewflag;
	}

	/**
	 * @return the tmpadddate
	 */
	public String getTmpadddate() {
		return tmpadddate;
	}

	/**
	 * @param tmpadddate the tmpadddate to set
	 */
	public void setTmpadddate(String tmpadddate) {
		this.tmpadddate = tmpadddate;
	}

	/**
	 * @return the bl
	 */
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
	 * @return the cltype
	 */
	public boolean isCltype() {
		return cltype;
	}

	/**
	 * @param cltype the cltype to set
	 */
	public void setCltype(boolean cltype) {
		this.cltype = cltype;
	}
	
	
}
