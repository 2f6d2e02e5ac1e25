/*
 * Mirrors every property of ZcglEntity with the same names and String types, plus addUsername and
 * updateUsername, which ZcglEntity does not declare itself. Because the names and types line up, a
 * by-name property copy between the two carries every entity field. The two extra fields have no
 * counterpart among the entity's own declared properties. All members are plain accessors with no
 * validation, so null and empty values pass through as given.
 */
package com.xt.gkoa.qlgk.zcgl.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 固定资产获取的界面数据
 */
public class ZcglVo extends CommonVo {

    private String id;
    private String name;
    private String ggxh;
    private String zcfl;
    private String orgid;
    /**
     * A single String, unlike ZcVo, which splits the user into saveuserid and saveusername.
     */
    private String saveuser;
    /**
     * Copied as an opaque String; no allowed values are checked here.
     */
    private String status;

    private String addUsername;

    private String updateUsername;

    //自定义静值
    private String zmjz;
    //申购ID
    private String sgid;
    //申购审领ID
    private String sgslid;
    private String zcbh;
    private String orgname;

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

    public String getSaveuser() {
        return saveuser;
    }

    public void setSaveuser(String saveuser) {
        this.saveuser = saveuser;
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

    public String getZmjz() {
        return zmjz;
    }

    public void setZmjz(String zmjz) {
        this.zmjz = zmjz;
    }

    public String getSgid() {
        return sgid;
    }

    /**
     * Has the same name as the sgid column that ZcglDao.queryBySgid filters on, so it carries that
     * key when copied onto ZcglEntity.
     */
    public void setSgid(String sgid) {
        this.sgid = sgid;
    }

    public String getSgslid() {
        return sgslid;
    }

    public void setSgslid(String sgslid) {
        this.sgslid = sgslid;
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
}
