/*
 * Carries received-document rows to a list view. It repeats FwffEntity's fields with the same
 * names and types, so a copy between the two by matching property names lines up field for field.
 * It adds sfyd and fjstr, which have no counterpart in FwffEntity and must be filled by the code
 * that builds the list; CommonVo's members are inherited unchanged.
 */
package com.xt.gkoa.fwff.vo;

import com.xt.gkoa.common.dao.CommonVo;

import java.util.Date;

/**
 * 已收发文列表VO
 */
public class FwffVo extends CommonVo {

	/** 主键 */
	private String id;
	/** 发文主键 */
	private String businesskey;
	/** 发文文号 */
	private String no;
	/** 标题 */
	private String title;
	/** 接收人ID */
	private String receiveid;
	/** 接收人姓名 */
	private String receivename;
	/** 分发日期 */
	private Date senddate;
	/** 分发人ID */
	private String senduserid;
	/** 分发人姓名 */
	private String sendusername;
	/** 阅读日期 */
	private Date readdate;
	/** 是否已阅（是/否） */
	private String sfyd;
	/** 附件下载链接（HTML） */
	private String fjstr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBusinesskey() {
		return businesskey;
	}

	public void setBusinesskey(String businesskey) {
		this.businesskey = businesskey;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReceiveid() {
		return receiveid;
	}

	public void setReceiveid(String receiveid) {
		this.receiveid = receiveid;
	}

	public String getReceivename() {
		return receivename;
	}

	public void setReceivename(String receivename) {
		this.receivename = receivename;
	}

	public Date getSenddate() {
		return senddate;
	}

	public void setSenddate(Date senddate) {
		this.senddate = senddate;
	}

	public String getSenduserid() {
		return senduserid;
	}

	public void setSenduserid(String senduserid) {
		this.senduserid = senduserid;
	}

	public String getSendusername() {
		return sendusername;
	}

	public void setSendusername(String sendusername) {
		this.sendusername = sendusername;
	}

	public Date getReaddate() {
		return readdate;
	}

	public void setReaddate(Date readdate) {
		this.readdate = readdate;
	}

	/**
	 * sfyd is a derived display value that nothing in this class computes from readdate; whoever
	 * builds the Vo must set it alongside the copied fields.
	 */
	public String getSfyd() {
		return sfyd;
	}

	public void setSfyd(String sfyd) {
		this.sfyd = sfyd;
	}

	public String getFjstr() {
		return fjstr;
	}

	public void setFjstr(String fjstr) {
		this.fjstr = fjstr;
	}
}
