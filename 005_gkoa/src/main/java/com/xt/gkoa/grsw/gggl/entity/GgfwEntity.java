/*
 * Maps one row of T_OA_GGFW that ties a GgglEntity, through ggid, to one receiver in ggr. Only
 * this class writes the ggid column, because GgglEntity maps its ggfw list with insertable and
 * updatable set to false. To add or remove receivers, save or delete these rows directly; editing
 * the parent's list writes nothing.
 */
package com.xt.gkoa.grsw.gggl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 公告发送实体：公告的每个接收人一条
 */
@Entity
@Table(name = "T_OA_GGFW")
public class GgfwEntity extends CommonEntity<String> {

	private static final long serialVersionUID = -4487102353958213730L;

	/** 主键 */
	private String id;
	/** 公告主键 */
	private String ggid;
	/** 接收人ID */
	private String ggr;
	/** 发送人ID */
	private String senduser;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGgid() {
		return ggid;
	}

	public void setGgid(String ggid) {
		this.ggid = ggid;
	}

	public String getGgr() {
		return ggr;
	}

	public void setGgr(String ggr) {
		this.ggr = ggr;
	}

	public String getSenduser() {
		return senduser;
	}

	public void setSenduser(String senduser) {
		this.senduser = senduser;
	}
}
