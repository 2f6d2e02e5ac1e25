/*
 * Data carrier extending CommonVo, made of plain getter and setter pairs with no checks, so null
 * and empty values pass through as given. Unlike ZcglVo, it has a Date field gzdate and splits the
 * user into saveuserid and saveusername. It has no zmjz, sgid or sgslid fields.
 */
package com.xt.gkoa.qlgk.zcgl.vo;

import com.xt.gkoa.common.dao.CommonVo;

import java.util.Date;

public class ZcVo extends CommonVo {

    private String id;
    private String name;
    private String ggxh;
    private String zcfl;
    private String orgid;
    private String orgname;
    /**
     * The only Date field; every other property in this class is a String.
     */
    private Date gzdate;
    //经办人id
    private String saveuserid;
    //经办人
    private String saveusername;

    private String zcbh;

    private String status;

    /**
     * Name-only fields with no matching id field in this class, unlike saveuserid and
     * saveusername.
     */
    private String addUsername;

    private String updateUsername;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGgxh() {
        return ggxh;
    }

    public void setGgxh(String ggxh) {
        this.ggxh = ggxh;
    }

    public String getZcfl() {
        return zcfl;
    }

    public void setZcfl(String zcfl) {
        this.zcfl = zcfl;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getZcbh() {
        return zcbh;
    }

    public void setZcbh(String zcbh) {
        this.zcbh = zcbh;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    /**
     * Returns the stored reference itself, so changing the returned Date also changes this
     * object's value. setGzdate likewise keeps the caller's instance without copying it.
     */
    public Date getGzdate() {
        return gzdate;
    }

    public void setGzdate(Date gzdate) {
        this.gzdate = gzdate;
    }

    public String getSaveuserid() {
        return saveuserid;
    }

    public void setSaveuserid(String saveuserid) {
        this.saveuserid = saveuserid;
    }

    public String getSaveusername() {
        return saveusername;
    }

    public void setSaveusername(String saveusername) {
        this.saveusername = saveusername;
    }
}
