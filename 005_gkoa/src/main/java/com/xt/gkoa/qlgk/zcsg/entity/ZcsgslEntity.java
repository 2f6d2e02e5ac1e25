/*
 * Maps one row of table t_oa_zcsgsl through JPA: a generated string id, the sgid value that
 * ZcsgslService.queryBySgid selects rows by, and five String properties. Access and id generation
 * follow the same getter-placed @Id pattern as ZcsgEntity.
 */
package com.xt.gkoa.qlgk.zcsg.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name="t_oa_zcsgsl")
public class ZcsgslEntity extends CommonEntity<String>{

	private static final long serialVersionUID = -476148497645891966L;
	
	private String id;
	
	/**
	 * A plain String with no JPA relationship mapping, so any link to another table rests only on
	 * matching values.
	 */
	private String sgid;//申购id
	
	private String zcname;//资产名称
	
	private String zcfl;//分类
	
	private String ggxh;//规格型号
	
	/**
	 * Both the amount and zcsl are Strings, and no arithmetic or format check happens here.
	 */
	private String zmjz;//总金额
	
	private String zcsl;//数量
	
	@Id
    @GenericGenerator(name = "systemUUID", strategy = "uuid")
    @GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSgid() {
		return sgid;
	}

	public void setSgid(String sgid) {
		this.sgid = sgid;
	}

	public String getZcname() {
		return zcname;
	}

	public void setZcname(String zcname) {
		this.zcname = zcname;
	}

	public String getZcfl() {
		return zcfl;
	}

	public void setZcfl(String zcfl) {
		this.zcfl = zcfl;
	}

	public String getGgxh() {
		return ggxh;
	}

	public void setGgxh(String ggxh) {
		this.ggxh = ggxh;
	}

	public String getZmjz() {
		return zmjz;
	}

	public void setZmjz(String zmjz) {
		this.zmjz = zmjz;
	}

	public String getZcsl() {
		return zcsl;
	}

	public void setZcsl(String zcsl) {
		this.zcsl = zcsl;
	}

	
	
	
	
	
	
}
