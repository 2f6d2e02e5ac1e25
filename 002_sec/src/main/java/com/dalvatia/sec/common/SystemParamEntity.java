/*
 * JPA entity for one row of t_dalvatia_sysparam, holding a key, its value as text, the owning
 * class name and a valid flag. Mapping annotations sit on the getters, so JPA uses property
 * access. The id is a uuid string generated on insert, and valid is stored through Hibernate's
 * yes_no type as 'Y' or 'N'.
 */
package com.dalvatia.sec.common;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * 系统参数：启动时按key写入clazz类（为空时为SystemParam）的同名静态字段
 */
@Entity
@Table(name = "t_dalvatia_sysparam")
public class SystemParamEntity extends BaseEntity<String> {

	private static final long serialVersionUID = 4508711432652915637L;

	private String id;
	/** 参数名 */
	private String key;
	/** 参数值 */
	private String value;
	/** 参数所属类 */
	private String clazz;
	/** 是否有效 */
	private Boolean valid;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Under default JPA naming the properties key and value become columns of the same names.
	 */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	@Type(type = "yes_no")
	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}
}
