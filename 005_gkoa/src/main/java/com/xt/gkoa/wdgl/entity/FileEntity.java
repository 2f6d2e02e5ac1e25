/*
 * Maps table t_oa_file, one row per document, holding its on-disk name, type, size and lock
 * status, its version, its place in the folder tree, three comma-separated permission lists and a
 * temporary name used while it is locked.
 */
package com.xt.gkoa.wdgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 类说明:文档
 */
@Entity
@Table(name = "t_oa_file")
public class FileEntity extends CommonEntity<String> {
	private static final long serialVersionUID = 6147820430713598267L;

	/** 主键 */
	private String id;

	/** 文件编号（磁盘上不带扩展名的文件名） */
	private String fileid;

	/** 文件名称 */
	private String name;

	/** 文件类型（扩展名） */
	private String filetype;

	/** 文件大小（字节） */
	private String filesize;

	/** 文件状态 1正常 0锁定 */
	private String status;

	/** 版本号 */
	private String verid;

	/** 文件路径（文件夹编号组成的相对路径） */
	private String file_route;

	/** 所属文件夹编号 */
	private String wjj_id;

	/** 部门权限（部门id，逗号分隔） */
	private String bmqx;

	/** 查看人员（用户id，逗号分隔） */
	private String ckrr;

	/** 排除人员（用户id，逗号分隔） */
	private String pcrr;

	/** 锁定时临时文件名 */
	private String reserve2;

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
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

	/**
	 * Size is held as a String, so any arithmetic or ordering must parse it first; compared as
	 * text, "9" sorts after "10".
	 */
	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	/**
	 * Status is a String, so checks must use equals("1") or equals("0"); the == operator on two
	 * strings compares references and can fail even when the text matches.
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

	/**
	 * Widened from the JPA default of 255 to 4000 characters because the column holds a whole
	 * comma-separated id list; ckrr and pcrr below get the same width.
	 */
	@Column(length = 4000)
	public String getBmqx() {
		return bmqx;
	}

	public void setBmqx(String bmqx) {
		this.bmqx = bmqx;
	}

	@Column(length = 4000)
	public String getCkrr() {
		return ckrr;
	}

	public void setCkrr(String ckrr) {
		this.ckrr = ckrr;
	}

	@Column(length = 4000)
	public String getPcrr() {
		return pcrr;
	}

	public void setPcrr(String pcrr) {
		this.pcrr = pcrr;
	}

	/**
	 * Keeps the temporary file name only while the document is locked; it is an ordinary mapped
	 * column, so nothing here clears it on unlock.
	 */
	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}
}
