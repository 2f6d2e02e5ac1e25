/*
 * JPA entity for one data-permission row in T_DALVATIA_DATA_PERM, granting an oper value on the
 * business record busskey, of type dataType, to a user id or a role code. Mapping sits on the
 * getters, so JPA reads and writes through them, and the id is a uuid string generated on insert.
 * DataPermServiceImpl looks rows up by busskey with a user id or role code and returns the oper of
 * the first match.
 */
package com.dalvatia.sec.data.entity;

import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.sec.common.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 数据权限
 */
@Entity
@Table(name = "T_DALVATIA_DATA_PERM")
public class DataPermEntity extends BaseEntity<String> implements DataPerm {

	private static final long serialVersionUID = 1092757907247618909L;

	private String id;
	/** 业务主键 */
	private String busskey;
	/** 业务类型 */
	private String dataType;
	/** 操作权限 */
	private String oper;
	/** 用户ID */
	private String userId;
	/** 角色编码 */
	private String roleCode;
	/**
	 * text1 to text5 are extra text columns whose meaning this class does not fix; by default each
	 * maps to a column named after its property.
	 */
	private String text1;
	private String text2;
	private String text3;
	private String text4;
	private String text5;

	/**
	 * The uuid generator fills the key on insert when it is still null.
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
	public String getBusskey() {
		return busskey;
	}

	@Override
	public void setBusskey(String busskey) {
		this.busskey = busskey;
	}

	@Override
	public String getDataType() {
		return dataType;
	}

	@Override
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * Returned unchanged by checkUserPermission and checkRolePermission, which read only the first
	 * matching row.
	 */
	@Override
	public String getOper() {
		return oper;
	}

	@Override
	public void setOper(String oper) {
		this.oper = oper;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getRoleCode() {
		return roleCode;
	}

	@Override
	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	@Override
	public String getText1() {
		return text1;
	}

	@Override
	public void setText1(String text1) {
		this.text1 = text1;
	}

	@Override
	public String getText2() {
		return text2;
	}

	@Override
	public void setText2(String text2) {
		this.text2 = text2;
	}

	@Override
	public String getText3() {
		return text3;
	}

	@Override
	public void setText3(String text3) {
		this.text3 = text3;
	}

	@Override
	public String getText4() {
		return text4;
	}

	@Override
	public void setText4(String text4) {
		this.text4 = text4;
	}

	@Override
	public String getText5() {
		return text5;
	}

	@Override
	public void setText5(String text5) {
		this.text5 = text5;
	}
}
