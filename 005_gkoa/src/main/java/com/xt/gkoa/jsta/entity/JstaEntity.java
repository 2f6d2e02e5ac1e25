/*
 * JPA entity mapped to table t_oa_jsta, keyed by a generated String id and holding a title, a
 * number, one Date and many String properties. Because @Id sits on a getter, the provider uses
 * property access: it reads and writes state through each getter/setter pair, not through the
 * fields. Each pair therefore becomes a column named after the property. Getters marked
 * @Column(length = 4000) allow long text, and the others take the provider's default column
 * length. Records are persisted through JstaDao.
 */
package com.xt.gkoa.jsta.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Every instance maps to one row of t_oa_jsta, with the inherited CommonEntity state mapped
 * alongside these properties.
 */
@Entity
@Table(name = "t_oa_jsta")
public class JstaEntity extends CommonEntity<String> {

	/**
	 * Fixed so that serialized instances stay compatible as long as the class shape is unchanged.
	 */
	private static final long serialVersionUID = 5951523673825956059L;

	/**
	 * Holds the primary key; it stays null until the generator assigns one on first persist.
	 */
	private String id;

	private String title;
	private String no;
	private Date fwdate;
	private String zsdw;
	private String csdw;
	private String mj;
	private String fs;
	private String cbdw;
	private String ngyj;
	private String bmhgyj;
	private String hqyj;
	private String qfyj;
	private String jdyj;
	private String pbyj;
	private String dyyj;
	private String fgldyj;
	private String mm;
	private String gkly;

	private String wscl;
	private String bh;
	private String pb;
	private String dzgz;
	private String gd;
	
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

	/**
	 * Sets the column width; under property access, the length must be declared on the getter to
	 * take effect.
	 */
	@Column(length = 4000)
	public String getJdyj() {
		return jdyj;
	}

	public void setJdyj(String jdyj) {
		this.jdyj = jdyj;
	}

	@Column(length = 4000)
	public String getPbyj() {
		return pbyj;
	}

	public void setPbyj(String pbyj) {
		this.pbyj = pbyj;
	}

	@Column(length = 4000)
	public String getDyyj() {
		return dyyj;
	}

	public void setDyyj(String dyyj) {
		this.dyyj = dyyj;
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

	@Column(length = 4000)
	public String getNgyj() {
		return ngyj;
	}

	public void setNgyj(String ngyj) {
		this.ngyj = ngyj;
	}

	@Column(length = 4000)
	public String getBmhgyj() {
		return bmhgyj;
	}

	public void setBmhgyj(String bmhgyj) {
		this.bmhgyj = bmhgyj;
	}

	@Column(length = 4000)
	public String getHqyj() {
		return hqyj;
	}

	public void setHqyj(String hqyj) {
		this.hqyj = hqyj;
	}

	@Column(length = 4000)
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

	/**
	 * With the Hibernate "uuid" strategy, a String key is generated when an entity with a null id
	 * is persisted. A caller that sets the id itself changes how save treats the object.
	 */
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return this.id;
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

	/**
	 * Same 4000-length rule as the other long-text getters, and also the case for each of the five
	 * properties that follow.
	 */
	@Column(length = 4000)
	public String getFgldyj() {
		return fgldyj;
	}

	public void setFgldyj(String fgldyj) {
		this.fgldyj = fgldyj;
	}

	@Column(length = 4000)
	public String getWscl() {
		return wscl;
	}

	public void setWscl(String wscl) {
		this.wscl = wscl;
	}

	@Column(length = 4000)
	public String getBh() {
		return bh;
	}

	public void setBh(String bh) {
		this.bh = bh;
	}

	@Column(length = 4000)
	public String getPb() {
		return pb;
	}

	public void setPb(String pb) {
		this.pb = pb;
	}

	@Column(length = 4000)
	public String getDzgz() {
		return dzgz;
	}

	public void setDzgz(String dzgz) {
		this.dzgz = dzgz;
	}

	@Column(length = 4000)
	public String getGd() {
		return gd;
	}

	public void setGd(String gd) {
		this.gd = gd;
	}
}
