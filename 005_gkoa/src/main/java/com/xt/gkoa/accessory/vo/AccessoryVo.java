/*
 * Plain data carrier with the same fields as AccessoryEntity, including the owner pair ssid and
 * sstype and the content BlobEntity, plus an extra string wjdxKb. It holds no logic, and every
 * field is set and read only through its accessors.
 */
package com.xt.gkoa.accessory.vo;

import com.xt.gkoa.accessory.entity.BlobEntity;
import com.xt.gkoa.common.dao.CommonVo;

import javax.persistence.Column;

public class AccessoryVo extends CommonVo{
	private String id = null;
	private String name = null;
	private String suffix = null;
	private String remark = null;
	/**
	 * Holds the BlobEntity itself, so a filled object carries the file bytes along with the
	 * metadata.
	 */
	private BlobEntity content = null;
	private long length = 0;
	
	private String ssid;
	/**
	 * Not derived from length here; whatever a caller sets is returned unchanged.
	 */
	private String wjdxKb;
	
	public String getWjdxKb() {
		return wjdxKb;
	}

	public void setWjdxKb(String wjdxKb) {
		this.wjdxKb = wjdxKb;
	}

	private String sstype;
	
	public String getSstype() {
		return sstype;
	}

	/**
	 * 数据所属业务表的类型
	 */
	public void setSstype(String sstype) {
		this.sstype = sstype;
	}

	public String getSsid() {
		return ssid;
	}

	/**
	 * 数据在其所属业务表中的ID
	 */
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	/**
	 * 文件内容*
	 */
	public BlobEntity getContent() {
		return content;
	}

	/**
	 * 附件ID*
	 */
	public String getId() {
		return id;
	}

	/**
	 * 文件大小*
	 */
	@Column(name = "WJDX")
	public long getLength() {
		return length;
	}

	/**
	 * 文件名*
	 */
	@Column(name = "WJM")
	public String getName() {
		return name;
	}

	/**
	 * 备注*
	 */
	@Column(name = "BZ")
	public String getRemark() {
		return remark;
	}

	/**
	 * 文件后缀名*
	 */
	@Column(name = "WJHZM")
	public String getSuffix() {
		return suffix;
	}

	public void setContent(BlobEntity content) {
		this.content = content;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * Returns null after printing the trace if CloneNotSupportedException is caught, so callers
	 * need a null check.
	 */
	@Override
	public AccessoryVo clone() {
		AccessoryVo clone = null;
		try {
			clone = (AccessoryVo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

}
