package com.dalvatia.sec.user.entity;

import com.dalvatia.core.user.entity.User;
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
 * 用户
 */
@Entity
@Table(name = "T_DALVATIA_USER")
public class UserEntity extends BaseEntity<String> implements User {

	private static final long serialVersionUID = 6844773205352853563L;

	private String id;
	/** 姓名 */
	private String name;
	/** 登录名 */
	private String uname;
	/** 密码 */
	private String password;
	/** 所属机构ID */
	private String org;
	/** 所属机构名称 */
	private String orgName;
	/** 排序号 */
	private int sortno;
	/** 是否有效 */
	@JsonSerialize(using = BooleanSerializer.class)
	private Boolean valid;
	/** 企业微信号 */
	private String weixinid;
	/** 直接授予用户的菜单 */
	private List<Menu> menus;
	/** 直接授予用户的功能 */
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
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getUname() {
		return uname;
	}

	@Override
	public void setUname(String uname) {
		this.uname = uname;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getOrg() {
		return org;
	}

	@Override
	public void setOrg(String org) {
		this.org = org;
	}

	@Override
	public String getOrgName() {
		return orgName;
	}

	@Override
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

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

	@Override
	public String getWeixinid() {
		return weixinid;
	}

	@Override
	public void setWeixinid(String weixinid) {
		this.weixinid = weixinid;
	}

	/**
	 * 授权关系表T_DALVATIA_USER_MENU(userid,mid)，延迟加载，不输出到JSON
	 */
	@ManyToMany(fetch = FetchType.LAZY, targetEntity = MenuEntity.class)
	@JoinTable(name = "T_DALVATIA_USER_MENU", joinColumns = { @JoinColumn(name = "userid") }, inverseJoinColumns = { @JoinColumn(name = "mid") })
	@JsonIgnore
	public List<Menu> getMenus() {
		return menus;
	}

	public void setMenus(List<Menu> menus) {
		this.menus = menus;
	}

	/**
	 * 授权关系表T_DALVATIA_USER_FUNC(userid,fid)，延迟加载，不输出到JSON
	 */
	@ManyToMany(fetch = FetchType.LAZY, targetEntity = FunctionEntity.class)
	@JoinTable(name = "T_DALVATIA_USER_FUNC", joinColumns = { @JoinColumn(name = "userid") }, inverseJoinColumns = { @JoinColumn(name = "fid") })
	@JsonIgnore
	public List<Function> getFuncs() {
		return funcs;
	}

	public void setFuncs(List<Function> funcs) {
		this.funcs = funcs;
	}

	/**
	 * 按主键判断相等，不同查询取得的同一用户视为同一个（流程办理人去重依此）
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof UserEntity && id != null && id.equals(((UserEntity) obj).getId());
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
