/*
 * JPA entity for one menu node in T_DALVATIA_MENU; menus form a tree through pid, and code is the
 * menu part of the menu:function permission strings. FunctionEntity rows point here through their
 * mid column. leaf, outLink and valid are Hibernate yes_no columns written to JSON through
 * BooleanSerializer, and equality and hash depend on the id alone.
 */
package com.dalvatia.sec.menu.entity;

import com.dalvatia.core.menu.entity.Menu;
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
 * 菜单，顶级菜单的pid为"00"
 */
@Entity
@Table(name = "T_DALVATIA_MENU")
public class MenuEntity extends BaseEntity<String> implements Menu {

	private static final long serialVersionUID = 3318475601254427937L;

	/**
	 * Stays null until insert, when the uuid generator on getId assigns it; equals and hashCode
	 * both read it.
	 */
	private String id;
	/** 上级菜单ID */
	private String pid;
	/** 菜单编码，权限字符串的一部分 */
	private String code;
	/** 名称 */
	private String name;
	/** 图标 */
	private String icon;
	/** 大图标 */
	private String icon2;
	/** 链接地址 */
	private String url;
	/** 是否叶子菜单 */
	@JsonSerialize(using = BooleanSerializer.class)
	private Boolean leaf;
	/** 是否外部链接 */
	@JsonSerialize(using = BooleanSerializer.class)
	private Boolean outLink;
	/** 排序号 */
	private int sortno;
	/** 是否有效 */
	@JsonSerialize(using = BooleanSerializer.class)
	private Boolean valid;

	/**
	 * Hibernate's uuid strategy generates a hex string id on insert.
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
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String getIcon2() {
		return icon2;
	}

	@Override
	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Stored as 'Y' or 'N', like outLink and valid.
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

	@Override
	@Type(type = "yes_no")
	public Boolean getOutLink() {
		return outLink;
	}

	@Override
	public void setOutLink(Boolean outLink) {
		this.outLink = outLink;
	}

	/**
	 * Primitive, so a new menu sorts as 0 until set.
	 */
	@Override
	public int getSortno() {
		return sortno;
	}

	@Override
	public void setSortno(int sortno) {
		this.sortno = sortno;
	}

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
	 * 按主键判断相等，不同查询取得的同一菜单视为同一个
	 */
	@Override
	public boolean equals(Object obj) {
		// Same id-only rule as FunctionEntity: separately loaded copies with one id are equal, and
		// a null id gives false.
		return obj instanceof MenuEntity && id != null && id.equals(((MenuEntity) obj).getId());
	}

	@Override
	public int hashCode() {
		// Returns 0 before an id exists, so the hash of an unsaved menu changes when it is saved.
		return id == null ? 0 : id.hashCode();
	}
}
