/*
 * Maps table T_OA_WXMSG, one row per outgoing message with an application id, title, content, send
 * status, module and business key and the recipient's user id, login name and account id.
 */
package com.xt.gkoa.wxmsg.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 待发消息实体（微信/PC）
 */
@Entity
@Table(name = "T_OA_WXMSG")
public class WxmsgEntity extends CommonEntity<String> {

	private static final long serialVersionUID = 7981037001959086022L;

	/** 主键 */
	private String id;

	/** 微信应用ID */
	private int agentid;

	/** 标题 */
	private String title;

	/** 内容 */
	private String content;

	/** 发送状态：N 待发，Y 已发 */
	private String status;

	/** 模块标识 */
	private String mk;

	/** 业务主键 */
	private String busskey;

	/** OA用户ID */
	private String oauserid;

	/** 登录名 */
	private String uname;

	/** 微信号 */
	private String weixinid;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * agentid is a primitive int, so a message saved without setting it stores 0 rather than NULL,
	 * and loading a row whose column is NULL fails because null cannot be put into an int.
	 */
	public int getAgentid() {
		return agentid;
	}

	public void setAgentid(int agentid) {
		this.agentid = agentid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Sending state is the text "N" or "Y", so a sender that selects pending rows matches "N" and
	 * must set "Y" after sending, or the same message is picked up again.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMk() {
		return mk;
	}

	public void setMk(String mk) {
		this.mk = mk;
	}

	public String getBusskey() {
		return busskey;
	}

	public void setBusskey(String busskey) {
		this.busskey = busskey;
	}

	public String getOauserid() {
		return oauserid;
	}

	public void setOauserid(String oauserid) {
		this.oauserid = oauserid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getWeixinid() {
		return weixinid;
	}

	public void setWeixinid(String weixinid) {
		this.weixinid = weixinid;
	}
}
