/*
 * Carries document data for lists and searches, adding creator and updater names, the folder's
 * display name, a readable path and a creation-date filter to the document row's fields; it has no
 * persistence annotations and leaves out the permission lists and reserve2 held by the document
 * row.
 */
package com.xt.gkoa.wdgl.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 类说明:文档Vo
 */
public class FileVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 文件编号 */
	private String fileid;

	/** 文件名称 */
	private String name;

	/** 文件类型 */
	private String filetype;

	/** 文件大小 */
	private String filesize;

	/** 文件状态 1正常 0锁定 */
	private String status;

	/** 版本号 */
	private String verid;

	/** 文件路径 */
	private String file_route;

	/** 所属文件夹编号 */
	private String wjj_id;

	/** 创建人姓名 */
	private String addUsername;

	/** 修改人姓名 */
	private String updateUsername;

	/** 所属文件夹名称 */
	private String wjjName;

	/** 文件路径名称 */
	private String filerouteName;

	/** 查询条件：创建日期起 */
	private String addTimeStart;

	/** 查询条件：创建日期止 */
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	/**
	 * Kept as a String, so "1" means normal and "0" locked, and callers must compare with equals
	 * rather than ==.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVerid() {
		return verid;
	}

	public void setVerid(String verid) {
		this.verid = verid;
	}

	/**
	 * Holds the path built from folder numbers, while filerouteName below holds the readable form;
	 * the two are set separately and nothing here keeps them in step.
	 */
	public String getFile_route() {
		return file_route;
	}

	public void setFile_route(String file_route) {
		this.file_route = file_route;
	}

	public String getWjj_id() {
		return wjj_id;
	}

	public void setWjj_id(String wjj_id) {
		this.wjj_id = wjj_id;
	}

	public String getAddUsername() {
		return addUsername;
	}

	public void setAddUsername(String addUsername) {
		this.addUsername = addUsername;
	}

	public String getUpdateUsername() {
		return updateUsername;
	}

	public void setUpdateUsername(String updateUsername) {
		this.updateUsername = updateUsername;
	}

	/**
	 * Holds the folder's display name next to wjj_id, so a list can show it without a lookup per
	 * row.
	 */
	public String getWjjName() {
		return wjjName;
	}

	public void setWjjName(String wjjName) {
		this.wjjName = wjjName;
	}

	public String getFilerouteName() {
		return filerouteName;
	}

	public void setFilerouteName(String filerouteName) {
		this.filerouteName = filerouteName;
	}

	/**
	 * Start and end dates are kept as unparsed Strings for the query builder; nothing here checks
	 * their format or that start comes before end.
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
