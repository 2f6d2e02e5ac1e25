/*
 * JPA entity mapped to table t_oa_zcgl, with a generated String id and plain String properties.
 * The mapping annotations sit on the getters, so the provider reads and writes state through these
 * accessors. No property carries @Column, so each one maps to a column derived from its name. Rows
 * are grouped by sgid, the column that ZcglDao.queryBySgid filters on.
 */
package com.xt.gkoa.qlgk.zcgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 固定资产实体类
 */
@Entity
@Table(name="t_oa_zcgl")
public class ZcglEntity extends CommonEntity<String> {

    private static final long serialVersionUID = 7374214191819014124L;

    private String id;

    /**
     * ZcglDao.queryLikeName searches this value by substring.
     */
    private String name;

    private String ggxh;

    private String zcfl;

    private String orgid;

    private String saveuser;

    /**
     * A column of its own, separate from the record_status column that every ZcglDao query filters
     * on.
     */
    private String status;
    //自定义静值
    private String zmjz;
    //申购ID
    private String sgid;
    //申购审领ID
    private String sgslid;

    private String zcbh;

    private String orgname;

    @Id
    @GenericGenerator(name = "systemUUID", strategy = "uuid")
    @GeneratedValue(generator = "systemUUID")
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
     * Changing sgid moves the record from one result set of ZcglDao.queryBySgid to another.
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
