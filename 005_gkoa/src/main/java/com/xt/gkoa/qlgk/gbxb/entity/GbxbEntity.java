/*
 * JPA entity mapped to table t_oa_gbxb. Each row pairs a title and summary for the 国税 side with a
 * title and summary for the 外经 side, plus one attachment id for each side. The String id is
 * generated by Hibernate's "uuid" generator when the entity is first persisted.
 */
package com.xt.gkoa.qlgk.gbxb.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "t_oa_gbxb")
public class GbxbEntity extends CommonEntity<String> {

	/**
	 * Fixed serialization version: changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 8031485992117482683L;
	private String id;//标题ID
	private String gstitle;//国税法规标题
	private String gssum;//国税法规内容简介
	private String wjtitle;//外经法规标题
	private String wjsum;//外经法规内容简介
	private String fjaid;//国稅附件
	private String fjbid;//外经附件
	

	

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public String getGstitle() {
		return gstitle;
	}

	public void setGstitle(String gstitle) {
		this.gstitle = gstitle;
	}

	public String getGssum() {
		return gssum;
	}

	public void setGssum(String gssum) {
		this.gssum = gssum;
	}

	public String getWjtitle() {
		return wjtitle;
	}

	public void setWjtitle(String wjtitle) {
		this.wjtitle = wjtitle;
	}

	public String getWjsum() {
		return wjsum;
	}

	public void setWjsum(String wjsum) {
		this.wjsum = wjsum;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFjaid() {
		return fjaid;
	}

	public void setFjaid(String fjaid) {
		this.fjaid = fjaid;
	}

	public String getFjbid() {
		return fjbid;
	}

	public void setFjbid(String fjbid) {
		this.fjbid = fjbid;
	}

	
	
}
