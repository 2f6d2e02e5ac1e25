/*
 * Persists one row of table t_oa_wjj_fun that ties a wjjid, a userid and a funid together as plain
 * strings, and the Dirfun service layer saves, queries and deletes these rows.
 */
package com.xt.gkoa.wdgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/** 
 * 类说明:文档角色 
 */  
@Entity
@Table(name = "t_oa_wjj_fun")
public class DirfunEntity extends CommonEntity<String> {
	/**
	 * Fixed so that serialized instances stay compatible while the class changes.
	 */
	private static final long serialVersionUID = 6967426354810150686L;
	
	private String id; //ID
	
	private String wjjid; //文档id
	
	private String userid; //用户id
	
	private String funid; //角色id
	
	
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getWjjid() {
		return wjjid;
	}
	
	public void setWjjid(String wjjid) {
		this.wjjid = wjjid;
	}
	
	public String getUserid() {
		return userid;
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public String getFunid() {
		return funid;
	}
	
	public void setFunid(String funid) {
		this.funid = funid;
	}
}
