/*
 * JPA entity for a role in table t_dalvatia_role, exposed to other code through the Role
 * interface. The mapping annotations sit on the getters, so Hibernate reads and writes state
 * through the getters and setters rather than the fields. Menus, functions and users are lazily
 * loaded many-to-many links, each held in its own join table keyed by the role id.
 */
package com.dalvatia.sec.role.entity;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.common.BaseEntity;
import com.dalvatia.sec.menu.entity.FunctionEntity;
import com.dalvatia.sec.menu.entity.MenuEntity;
import com.dalvatia.sec.user.entity.UserEntity;
import com.dalvatia.sec.utils.BooleanSerializer;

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
 * 角色
 */
@Entity
@Table(name = "t_dalvatia_role")
public class RoleEntity extends BaseEntity<String> implements Role {

	private static final long serialVersionUID = -5951850104469034274L;
	
	private String id;
	private String orgid;
	private String name;
	private String code;
	private List<Menu> menus;
	private List<Function> funcs;
	/**
	 * Primitive, so an unset sort number persists as 0.
	 */
	private int sortno;
	private List<User> users;
	@JsonSerialize(using = BooleanSerializer.class)
	private Boolean valid;

	@Override
	public String getCode() {
		return code;
	}

	@ManyToMany(fetch = FetchType.LAZY,targetEntity=FunctionEntity.class)
	@JoinTable(name = "T_DALVATIA_ROLE_FUNC", joinColumns = { @JoinColumn(name = "rid") }, inverseJoinColumns = { @JoinColumn(name = "fid") })
	@JsonBackReference
	public List<Function> getFuncs() {
		return funcs;
	}

	/**
	 * Hibernate's uuid strategy fills the id with a 32-character hex string on save.
	 */
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	@Override
	public String getId() {
		return id;
	}

	/**
	 * Same pattern through T_DALVATIA_ROLE_MENU, with mid naming the menu.
	 */
	@ManyToMany(fetch = FetchType.LAZY,targetEntity=MenuEntity.class)
	@JoinTable(name = "T_DALVATIA_ROLE_MENU", joinColumns = { @JoinColumn(name = "rid") }, inverseJoinColumns = { @JoinColumn(name = "mid") })
	@JsonBackReference
	public List<Menu> getMenus() {
		return menus;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getOrgid() {
		return orgid;
	}

	public int getSortno() {
		return sortno;
	}

	/**
	 * Role membership links rid to userid in T_DALVATIA_ROLE_USER; it is likewise lazy and left
	 * out of JSON.
	 */
	@ManyToMany(fetch = FetchType.LAZY, targetEntity=UserEntity.class)
	@JoinTable(name = "T_DALVATIA_ROLE_USER", joinColumns = { @JoinColumn(name = "rid") }, inverseJoinColumns = { @JoinColumn(name = "userid") })
	@JsonBackReference
	public List<User> getUsers() {
		return users;
	}

	/**
	 * yes_no stores the flag as 'Y' or 'N' in the column, so queries must compare against those
	 * characters rather than a boolean.
	 */
	@Override
	@Type(type="yes_no")
	public Boolean getValid() {
		return valid;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFuncs(List<Function> funcs) {
		this.funcs = funcs;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMenus(List<Menu> menus) {
		this.menus = menus;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public void setSortno(int sortno) {
		this.sortno = sortno;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}
}
