/*
 * JPA entity mapped to table t_oa_ndys, holding a title and four more text fields on top of what
 * CommonEntity contributes. All of these values are stored as strings. The mapping annotations sit
 * on the getters, so this entity is mapped through its properties rather than its fields.
 */
package com.xt.gkoa.qlgk.ndys.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "t_oa_ndys")
public class NdysEntity extends CommonEntity<String>{
	private static final long serialVersionUID = 7022340513154596091L;
	/**id*/
	private String id;
	/**标题*/
	private String title;
	/**预算内容*/
	private String ysnd;
	/**预算支出*/
	private String yszy;
	/**图文化支出*/
	private String twhzy;
	/**产者调节本金*/
	private String cztzy;
	
	/**
	 * Hibernate's uuid strategy fills in a 32-character hexadecimal string as the primary key when
	 * the entity is first persisted.
	 */
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id=id;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getYsnd() {
		return ysnd;
	}
	public void setYsnd(String ysnd) {
		this.ysnd = ysnd;
	}
	public String getYszy() {
		return yszy;
	}
	public void setYszy(String yszy) {
		this.yszy = yszy;
	}
	public String getTwhzy() {
		return twhzy;
	}
	public void setTwhzy(String twhzy) {
		this.twhzy = twhzy;
	}
	public String getCztzy() {
		return cztzy;
	}
	public void setCztzy(String cztzy) {
		this.cztzy = cztzy;
	}
	
}
