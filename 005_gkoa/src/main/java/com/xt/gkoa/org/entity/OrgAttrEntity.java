/*
 * Maps one name/value attribute of an organization in t_oa_org_attr. It implements Serializable
 * directly instead of extending CommonEntity, and its id comes from OrgAttrIdGenerator, which
 * reuses org as the key.
 */
package com.xt.gkoa.org.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * 类说明:组织属性
 */
@Entity
@Table(name = "t_oa_org_attr")
public class OrgAttrEntity implements Serializable {
	private static final long serialVersionUID = 1034863020868794438L;

	/** 主键 */
	private String id;

	/** 所属组织id */
	private String org;

	/** 属性名称 */
	private String name;

	/** 属性值 */
	private String value;

	/** 是否可用 */
	private Boolean valid;

	/**
	 * Because the key equals the org value whenever org has text, saving a second attribute with
	 * the same org clashes on the primary key.
	 */
	@Id
	@GenericGenerator(name = "orgAttrId", strategy = "com.xt.gkoa.org.entity.OrgAttrIdGenerator")
	@GeneratedValue(generator = "orgAttrId")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The yes_no type stores valid as a Y or N character, and a null Boolean stays null in the
	 * column.
	 */
	@Type(type = "yes_no")
	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}
}
