/*
 * JPA entity for one data-dictionary entry in T_DALVATIA_CODE, linked to its parent both by pid
 * and by pcode. Mapping annotations sit on the getters, so the provider reads and writes state
 * through the accessors. valid and leaf use Hibernate's yes_no type and are written to JSON
 * through BooleanSerializer.
 */
package com.dalvatia.sec.code.entity;

import com.dalvatia.core.code.entity.Code;
import com.dalvatia.sec.common.BaseEntity;
import com.dalvatia.sec.utils.BooleanSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * 数据字典
 */
@Entity
@Table(name = "T_DALVATIA_CODE")
public class CodeEntity extends BaseEntity<String> implements Code {

	private static final long serialVersionUID = 825335415543079266L;

	/**
	 * Stays null until persist, when the uuid generator declared on getId fills it.
	 */
	private String id;
	/** 上级ID */
	private String pid;
	/** 编码 */
	private String code;
	/** 上级编码 */
	private String pcode;
	/** 显示文本 */
	private String text;
	/** 排序号 */
	private int sortno;
	/** 是否有效 */
	@JsonSerialize(using = BooleanSerializer.class)
	private Boolean valid;
	/** 是否叶子 */
	@JsonSerialize(using = BooleanSerializer.class)
	private Boolean leaf;

	/**
	 * Hibernate's uuid strategy generates a hex UUID string for the key when the entry is
	 * inserted.
	 */
	@Override
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getPid() {
		return pid;
	}

	@Override
	public void setPid(String pid) {
		this.pid = pid;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getPcode() {
		return pcode;
	}

	@Override
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Primitive, so a new entry without a set value sorts as 0.
	 */
	public int getSortno() {
		return sortno;
	}

	public void setSortno(int sortno) {
		this.sortno = sortno;
	}

	/**
	 * yes_no stores true as 'Y' and false as 'N'; a null Boolean stays null in the column.
	 */
	@Override
	@Type(type = "yes_no")
	public Boolean getValid() {
		return valid;
	}

	@Override
	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	/**
	 * Same Y/N column mapping as getValid.
	 */
	@Override
	@Type(type = "yes_no")
	public Boolean getLeaf() {
		return leaf;
	}

	@Override
	public void setLeaf(Boolean leaf) {
		this.leaf = leaf;
	}
}
