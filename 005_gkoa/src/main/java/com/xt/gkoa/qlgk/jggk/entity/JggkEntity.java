/*
 * Maps a result-disclosure record to table T_OA_JGGK through JPA and Hibernate. Because @Id sits
 * on a getter, the provider reads and writes each column through the getter and setter pairs below
 * rather than through the fields. Renaming a getter therefore renames its column mapping as well.
 */
package com.xt.gkoa.qlgk.jggk.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 结果公开实体
 */
@Entity
@Table(name = "T_OA_JGGK")
public class JggkEntity extends CommonEntity<String> {

	/**
	 * Version stamp for Java serialization; keep it unchanged as long as the class stays
	 * compatible with instances that were already serialized.
	 */
	private static final long serialVersionUID = 5015897020566046967L;

	/** 主键 */
	private String id;

	/** 标题 */
	private String title;

	/** 事项类别（代码 SXLB） */
	private String type;

	/** 部门ID */
	private String bm;

	/** 发起人ID */
	private String userid;

	/** 业务主键 */
	private String busskeyid;

	/**
	 * Hibernate's "uuid" generator fills id with a 32-character hex string when the entity is
	 * saved, so a new record has no key until then.
	 */
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	/**
	 * type stores a code from the SXLB code set, not a readable label; JggkVo carries the label
	 * separately in typename.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getBm() {
		return bm;
	}

	public void setBm(String bm) {
		this.bm = bm;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getBusskeyid() {
		return busskeyid;
	}

	public void setBusskeyid(String busskeyid) {
		this.busskeyid = busskeyid;
	}
}
