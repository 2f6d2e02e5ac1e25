/*
 * Carries operation-log data for display and search, adding the operator's name, a date string,
 * the document's name, status, size and version, and a start/end filter to the log row's own
 * fields; it has no persistence annotations.
 */
package com.xt.gkoa.wdgl.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 类说明:文件操作记录Vo
 */
public class FileOpRemarkVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 文件id */
	private String fileid;

	/** 操作说明 */
	private String remarks;

	/** 操作类型 */
	private String oper_type;

	/** 记录状态 */
	private String status;

	/** 操作人姓名 */
	private String addUsername;

	/** 操作日期（yyyy-MM-dd） */
	private String reserve1;

	/** 文件名称 */
	private String filename;

	/** 文件状态 */
	private String filestatus;

	/** 文件大小 */
	private String filesize;

	/** 版本号 */
	private String verid;

	/** 查询条件：操作日期起 */
	private String addTimeStart;

	/** 查询条件：操作日期止 */
	private String addTimeEnd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getOper_type() {
		return oper_type;
	}

	public void setOper_type(String oper_type) {
		this.oper_type = oper_type;
	}

	/**
	 * This is the log row's own status and filestatus is the document's, so "0" here marks an open
	 * lock record while the document's "0" marks the document itself as locked.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddUsername() {
		return addUsername;
	}

	public void setAddUsername(String addUsername) {
		this.addUsername = addUsername;
	}

	/**
	 * Holds the operation date as already formatted text rather than a Date, so a value like
	 * "2024-01-05" sorts correctly as text only because the format pads month and day to two
	 * digits.
	 */
	public String getReserve1() {
		return reserve1;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilestatus() {
		return filestatus;
	}

	public void setFilestatus(String filestatus) {
		this.filestatus = filestatus;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getVerid() {
		return verid;
	}

	public void setVerid(String verid) {
		this.verid = verid;
	}

	/**
	 * Filter bounds are raw Strings with no parsing or checks here, so a reversed or badly
	 * formatted range reaches the query unchanged.
	 */
	public String getAddTimeStart() {
		return addTimeStart;
	}

	public void setAddTimeStart(String addTimeStart) {
		this.addTimeStart = addTimeStart;
	}

	public String getAddTimeEnd() {
		return addTimeEnd;
	}

	public void setAddTimeEnd(String addTimeEnd) {
		this.addTimeEnd = addTimeEnd;
	}
}
