/*
 * Carries one stored version of a document for display, adding the name of the person who
 * submitted it to the version row's own fields; it has no persistence annotations.
 */
package com.xt.gkoa.wdgl.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 类说明:文件历史版本Vo
 */
public class FileVerVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 文件id */
	private String fileid;

	/** 版本号 */
	private String vername;

	/** 文件路径 */
	private String wjurl;

	/** 文件类型 */
	private String filetype;

	/** 历史文件名 */
	private String filename;

	/** 提交人姓名 */
	private String addUsername;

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

	public String getVername() {
		return vername;
	}

	public void setVername(String vername) {
		this.vername = vername;
	}

	public String getWjurl() {
		return wjurl;
	}

	public void setWjurl(String wjurl) {
		this.wjurl = wjurl;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Filled by whoever builds the list, as the version row itself holds no user-name column.
	 */
	public String getAddUsername() {
		return addUsername;
	}

	public void setAddUsername(String addUsername) {
		this.addUsername = addUsername;
	}
}
