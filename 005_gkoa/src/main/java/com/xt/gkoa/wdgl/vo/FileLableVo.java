/*
 * Carries label data for display and search, combining a label's own fields with the labelled
 * document's name, status, size, type and version plus a date range used only as a filter; it has
 * no persistence annotations of its own.
 */
package com.xt.gkoa.wdgl.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 类说明:文件标注Vo
 */
public class FileLableVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 文件id */
	private String fileid;

	/** 标注用户id */
	private String userid;

	/** 标注状态 */
	private String opstatus;

	/** 文件名称 */
	private String filename;

	/** 文件状态 */
	private String filestatus;

	/** 文件大小 */
	private String filesize;

	/** 文件类型 */
	private String filetype;

	/** 版本号 */
	private String verid;

	/** 查询条件：标注日期起 */
	private String addTimeStart;

	/** 查询条件：标注日期止 */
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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getOpstatus() {
		return opstatus;
	}

	public void setOpstatus(String opstatus) {
		this.opstatus = opstatus;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Unlike opstatus, which belongs to the label, this holds the labelled document's own status,
	 * so the two can differ for the same row.
	 */
	public String getFilestatus() {
		return filestatus;
	}

	public void setFilestatus(String filestatus) {
		this.filestatus = filestatus;
	}

	/**
	 * Size stays a String here as in the entity, so a page that formats or sums sizes must parse
	 * it and handle null.
	 */
	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getVerid() {
		return verid;
	}

	public void setVerid(String verid) {
		this.verid = verid;
	}

	/**
	 * Both range bounds are kept as unparsed Strings, so the format and whether either end may be
	 * left null are up to the code that builds the query; nothing here validates them or checks
	 * that start precedes end.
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
