/*
 * JPA entity for one organization row in T_DALVATIA_ORG, the owner side of org menu and function
 * grants. The mapping annotations sit on the getters, so Hibernate reads and writes through them.
 * valid is stored with Hibernate's yes_no type as Y or N, and BooleanSerializer writes it to JSON
 * as "1" or "0". The menus and funcs lists map the same grant tables that MenuServiceImpl edits
 * with native SQL.
 */
package com.dalvatia.sec.org.entity;

import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.sec.common.BaseEntity;
import com.dalvatia.sec.menu.entity.FunctionEntity;
import com.dalvatia.sec.menu.entity.MenuEntity;
import com.dalvatia.sec.utils.BooleanSerializer;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * 组织机构
 */
@Entity
@Table(name = "T_DALVATIA_ORG")
public class OrgEntity extends BaseEntity<String> implements Org {

	private static final long serialVersionUID = 4855180436540618187L;

	/**
	 * Left null on new objects until Hibernate's uuid generator fills it on first save.
	 */
	private String id;
	/** 上级机构ID */
	private String pid;
	/** 名称 */
	private String name;
	/** 机构编码 */
	private String code;
	/** 排序号 */
	private int sortno;
	/** 备注 */
	private String remark;
	/** 是否有效 */
	@JsonSerialize(using = BooleanSerializer.class)
	private Boolean valid;
	/** 直接授予机构的菜单 */
	private List<Menu> menus;
	/** 直接授予机构的功能 */
	private List<Function> funcs;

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
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * A primitive int, so an org saved without a sort number gets 0.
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
	public String getRemark() {
		return remark;
	}

	@Override
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Stored as Y or N, which is what native queries such as valid='Y' compare against.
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
	 * 授权关系表T_DALVATIA_ORG_MENU(orgid,mid)，延迟加载，不输出到JSON
	 */
	@ManyToMany(fetch = FetchType.LAZY, targetEntity = MenuEntity.class)
	@JoinTable(name = "T_DALVATIA_ORG_MENU", joinColumns = { @JoinColumn(name = "orgid") }, inverseJoinColumns = { @JoinColumn(name = "mid") })
	@JsonIgnore
	public List<Menu> getMenus() {
		return menus;
	}

	/**
	 * Changes to this list on a managed org are written to T_DALVATIA_ORG_MENU on flush, through
	 * the mapping on getMenus.
	 */
	public void setMenus(List<Menu> menus) {
		this.menus = menus;
	}

	/**
	 * 授权关系表T_DALVATIA_ORG_FUNC(orgid,fid)，延迟加载，不输出到JSON
	 */
	@ManyToMany(fetch = FetchType.LAZY, targetEntity = FunctionEntity.class)
	@JoinTable(name = "T_DALVATIA_ORG_FUNC", joinColumns = { @JoinColumn(name = "orgid") }, inverseJoinColumns = { @JoinColumn(name = "fid") })
	@JsonIgnore
	public List<Function> getFuncs() {
		return funcs;
	}

	public void setFuncs(List<Function> funcs) {
		this.funcs = funcs;
	}
}
