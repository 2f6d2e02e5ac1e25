/*
 * JPA entity for one attachment row in T_OA_FJB: file name, suffix, size and remark, with the
 * bytes kept in a separate BlobEntity joined through the WJNR column. The mapping annotations sit
 * on the getters, so JPA reads and writes through the getter and setter pairs. The ssid and sstype
 * pair ties each row to the business record that owns it, and AccessoryDao finds and soft-deletes
 * rows by that pair.
 */
package com.xt.gkoa.accessory.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "T_OA_FJB")
public class AccessoryEntity extends CommonEntity<String> implements Cloneable{
	private static final long serialVersionUID = -8380414733651318330L;
	private String id = null;
	private String name = null;
	private String suffix = null;
	private String remark = null;
	private BlobEntity content = null;
	private long length = 0;
	
	private String ssid;
	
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
	@OneToOne(fetch = FetchType.EAGER, targetEntity = BlobEntity.class, cascade = CascadeType.ALL)
	@JoinColumn(name = "WJNR")
	public BlobEntity getContent() {
		// Loading an attachment always loads its bytes as well, and CascadeType.ALL persists or
		// removes the blob together with this row; a soft delete through AccessoryDao leaves the
		// blob in place.
		return content;
	}

	/**
	 * 附件ID*
	 */
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		// Null until the first save, when the uuid generator assigns it.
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
	 * If CloneNotSupportedException is caught, the trace is printed and null is returned instead
	 * of a copy.
	 */
	@Override
	public AccessoryEntity clone() {
		AccessoryEntity clone = null;
		try {
			clone = (AccessoryEntity) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

}
