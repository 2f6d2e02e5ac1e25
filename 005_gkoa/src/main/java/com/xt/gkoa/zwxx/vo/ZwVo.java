/*
 * Holds one record's values as String fields, on top of whatever CommonVo carries. Each field has
 * a plain getter and setter that store and return the value as given, with no checks, defaults or
 * conversion.
 */
package com.xt.gkoa.zwxx.vo;

import com.xt.gkoa.common.dao.CommonVo;

public class ZwVo extends CommonVo {
    /**
     * Every field starts as null and stays null until its setter is called, so callers must handle
     * null for any field that was never filled in.
     */
    private String id;

    private String title;

    private String cxtitle;

    private String type;

    private String typename;

    /**
     * The opinion fields bmopinion, bgsopinion, ldopinion and ngopinion are separate free-text
     * slots, and setting one leaves the others untouched.
     */
    private String bmopinion;

    private String zsdw;

    private String csdw;

    private String bgsopinion;

    private String ldopinion;

    private String ngopinion;

    /**
     * status, isDone and viewflag are plain strings, so no set of allowed values is enforced here.
     */
    private String status;

    private String isDone;

    private String viewflag;

    private String kssh;

    private String wscl;

    private String qgjd;

    private String gd;

    /**
     * Because the accessors are named getIsDone and setIsDone, JavaBeans introspection exposes
     * this as a property called isDone, not done.
     */
    public String getIsDone() {
        return isDone;
    }

    public void setIsDone(String isDone) {
        this.isDone = isDone;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBmopinion() {
        return bmopinion;
    }

    public void setBmopinion(String bmopinion) {
        this.bmopinion = bmopinion;
    }

    public String getBgsopinion() {
        return bgsopinion;
    }

    public void setBgsopinion(String bgsopinion) {
        this.bgsopinion = bgsopinion;
    }

    public String getLdopinion() {
        return ldopinion;
    }

    public void setLdopinion(String ldopinion) {
        this.ldopinion = ldopinion;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCxtitle() {
        return cxtitle;
    }

    public void setCxtitle(String cxtitle) {
        this.cxtitle = cxtitle;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getViewflag() {
        return viewflag;
    }

    public void setViewflag(String viewflag) {
        this.viewflag = viewflag;
    }

    public String getNgopinion() {
        return ngopinion;
    }

    public void setNgopinion(String ngopinion) {
        this.ngopinion = ngopinion;
    }

	public String getKssh() {
		return kssh;
	}

	public void setKssh(String kssh) {
		this.kssh = kssh;
	}

	public String getWscl() {
		return wscl;
	}

	public void setWscl(String wscl) {
		this.wscl = wscl;
	}

	public String getQgjd() {
		return qgjd;
	}

	public void setQgjd(String qgjd) {
		this.qgjd = qgjd;
	}

	/**
	 * Like the other accessors, this returns the stored reference unchanged, so it gives null when
	 * setGd was never called.
	 */
	public String getGd() {
		return gd;
	}

	public void setGd(String gd) {
		this.gd = gd;
	}

}
