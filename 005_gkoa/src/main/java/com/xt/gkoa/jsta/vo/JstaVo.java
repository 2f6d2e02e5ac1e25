/*
 * Plain carrier for JstaEntity data between layers, with no persistence annotations and the same
 * property names and types as the entity. It adds cxtitle, mjStr, viewflag, status and isDone,
 * which JstaEntity has no properties for. It extends CommonVo, so any shared fields come from
 * there. Since nothing here checks lengths, the 4000-character limits on the entity's columns are
 * not enforced at this level.
 */
package com.xt.gkoa.jsta.vo;

import com.xt.gkoa.common.dao.CommonVo;

import java.util.Date;

public class JstaVo extends CommonVo{
	/**
	 * Kept as a String to match the entity's generated key; it stays null for a record that has
	 * not been saved.
	 */
	private String id;
	private String title;
	/**
	 * A separate property from title; JstaEntity has no cxtitle, so it never reaches the table
	 * unless copied into another field.
	 */
	private String cxtitle;
	private String no;
	private Date fwdate;
	private String zsdw;
	private String csdw;
	private String mj;
	/**
	 * Stored beside mj as its own value; nothing in this class derives it from mj, so whoever
	 * fills the object must set both.
	 */
	private String mjStr;
	private String fs;
	private String cbdw;
	private String ngyj;
	private String bmhgyj;
	private String hqyj;
	private String qfyj;
	private String jdyj;
	private String pbyj;
	private String dyyj;
	/**
	 * Has no entity counterpart, so it lives only on this object.
	 */
	private String viewflag;

	private String mm;
	private String gkly;
	private String wscl;
	private String bh;
	private String pb;
	private String dzgz;
	private String gd;

	
	/**
	 * Mirrors a 4000-length column on the entity, but no length check exists here.
	 */
	private String fgldyj;
	
	/**
	 * status and isDone are Strings with no JstaEntity counterpart, so any value comparison on
	 * them is a string comparison.
	 */
	private String status;

	private String isDone;
	
	
	public String getMm() {
		return mm;
	}

	public void setMm(String mm) {
		this.mm = mm;
	}

	public String getGkly() {
		return gkly;
	}

	public void setGkly(String gkly) {
		this.gkly = gkly;
	}

	public String getJdyj() {
		return jdyj;
	}

	public void setJdyj(String jdyj) {
		this.jdyj = jdyj;
	}

	public String getPbyj() {
		return pbyj;
	}

	public void setPbyj(String pbyj) {
		this.pbyj = pbyj;
	}

	public String getDyyj() {
		return dyyj;
	}

	public void setDyyj(String dyyj) {
		this.dyyj = dyyj;
	}

	public String getMjStr() {
		return mjStr;
	}

	public void setMjStr(String mjStr) {
		this.mjStr = mjStr;
	}

	/**
	 * Plain accessor pair; the name is kept as isDone, so bean tools see the property as "isDone",
	 * not "done".
	 */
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

	public String getZsdw() {
		return zsdw;
	}

	public void setZsdw(String zsdw) {
		this.zsdw = zsdw;
	}

	public String getCsdw() {
		return csdw;
	}

	public void setCsdw(String csdw) {
		this.csdw = csdw;
	}

	public String getMj() {
		return mj;
	}

	public void setMj(String mj) {
		this.mj = mj;
	}

	public String getFs() {
		return fs;
	}

	public void setFs(String fs) {
		this.fs = fs;
	}

	public String getCbdw() {
		return cbdw;
	}

	public void setCbdw(String cbdw) {
		this.cbdw = cbdw;
	}

	public String getNgyj() {
		return ngyj;
	}

	public void setNgyj(String ngyj) {
		this.ngyj = ngyj;
	}

	public String getBmhgyj() {
		return bmhgyj;
	}

	public void setBmhgyj(String bmhgyj) {
		this.bmhgyj = bmhgyj;
	}

	public String getHqyj() {
		return hqyj;
	}

	public void setHqyj(String hqyj) {
		this.hqyj = hqyj;
	}

	public String getQfyj() {
		return qfyj;
	}

	public void setQfyj(String qfyj) {
		this.qfyj = qfyj;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public Date getFwdate() {
		return fwdate;
	}

	public void setFwdate(Date fwdate) {
		this.fwdate = fwdate;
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
	public String getCxtitle() {
		return cxtitle;
	}

	public void setCxtitle(String cxtitle) {
		this.cxtitle = cxtitle;
	}

	public String getViewflag() {
		return viewflag;
	}

	public void setViewflag(String viewflag) {
		this.viewflag = viewflag;
	}

	public String getFgldyj() {
		return fgldyj;
	}

	public void setFgldyj(String fgldyj) {
		this.fgldyj = fgldyj;
	}

	public String getWscl() {
		return wscl;
	}

	public void setWscl(String wscl) {
		this.wscl = wscl;
	}

	public String getBh() {
		return bh;
	}

	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getPb() {
		return pb;
	}

	public void setPb(String pb) {
		this.pb = pb;
	}

	public String getDzgz() {
		return dzgz;
	}

	public void setDzgz(String dzgz) {
		this.dzgz = dzgz;
	}

	public String getGd() {
		return gd;
	}

	public void setGd(String gd) {
		this.gd = gd;
	}
	
}
