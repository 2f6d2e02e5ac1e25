/*
 * JPA entity for table T_OA_BLTX holding one handling reminder. It records who receives it, the
 * message, the step, the module and business record it belongs to, a status and a deadline.
 * BaseWebCtl.updateStatus loads these rows and marks them done.
 */
package com.xt.gkoa.bltx.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 办理提醒实体
 */
@Entity
@Table(name = "T_OA_BLTX")
public class BltxEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 2785454741182288569L;

	/** 主键 */
	private String id;

	/** 接收人ID */
	private String shr;

	/** 提醒内容 */
	private String content;

	/** 环节（start 为计时起点） */
	private String step;

	/** 业务类型（模块标识） */
	private String lx;

	/** 状态：1 未办，2 已办 */
	private String status;

	/** 业务主键 */
	private String buskey;

	/** 办理期限 */
	private Date endDate;

	/**
	 * Hibernate's uuid generator fills the key on insert, and the getter-placed annotations make
	 * JPA read every column through these accessors.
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

	public String getShr() {
		return shr;
	}

	public void setShr(String shr) {
		this.shr = shr;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getLx() {
		return lx;
	}

	public void setLx(String lx) {
		this.lx = lx;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBuskey() {
		return buskey;
	}

	public void setBuskey(String buskey) {
		this.buskey = buskey;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
