/*
 * JPA entity for a function (button) of a menu, stored in T_DALVATIA_FUNC with a many-to-one link
 * to MenuEntity through the mid column. Its code pairs with the menu code to form the
 * menu:function permission strings that RequiresPermissions lists. Mapping sits on the getters,
 * valid is a Hibernate yes_no column, and equality and hash follow the id alone.
 */
package com.dalvatia.sec.menu.entity;

import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.sec.common.BaseEntity;
import com.dalvatia.sec.utils.BooleanSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * 菜单下的功能（按钮）
 */
@Entity
@Table(name = "T_DALVATIA_FUNC")
public class FunctionEntity extends BaseEntity<String> implements Function {

	private static final long serialVersionUID = -2187650993375128862L;

	private String id;
	/** 功能编码，权限字符串的一部分 */
	private String code;
	/** 名称 */
	private String name;
	/** 图标 */
	private String icon;
	/** 排序号 */
	private int sortno;
	/** 是否有效 */
	@JsonSerialize(using = BooleanSerializer.class)
	private Boolean valid;
	/** 所属菜单 */
	private Menu menu;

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
	public int getSortno() {
		return sortno;
	}

	@Override
	public void setSortno(int sortno) {
		this.sortno = sortno;
	}

	/**
	 * yes_no stores valid as 'Y' or 'N'.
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
	 * targetEntity is needed because the property type is the Menu interface, which JPA cannot map
	 * on its own; by JPA default the many-to-one side loads eagerly.
	 */
	@Override
	@ManyToOne(targetEntity = MenuEntity.class)
	@JoinColumn(name = "mid")
	public Menu getMenu() {
		return menu;
	}

	@Override
	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	/**
	 * 按主键判断相等，不同查询取得的同一功能视为同一个
	 */
	@Override
	public boolean equals(Object obj) {
		// Two instances loaded separately with the same id are equal whatever their other fields;
		// while id is null this returns false.
		return obj instanceof FunctionEntity && id != null && id.equals(((FunctionEntity) obj).getId());
	}

	@Override
	public int hashCode() {
		// The hash changes once an id is assigned, so a new instance put in a HashSet before
		// saving may not be found there afterwards.
		return id == null ? 0 : id.hashCode();
	}
}
