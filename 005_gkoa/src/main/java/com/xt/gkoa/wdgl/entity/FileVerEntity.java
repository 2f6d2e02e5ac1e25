/*
 * Maps table t_oa_filever, where each row keeps one past version of a document, holding the
 * document key, version label, path, extension and the name under which that version is stored.
 */
package com.xt.gkoa.wdgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 类说明:文件历史版本
 */
@Entity
@Table(name = "t_oa_filever")
public class FileVerEntity extends CommonEntity<String> {
	private static final long serialVersionUID = 3227948196971199196L;

	/** 主键 */
	private String id;

	/** 文件id（文档主键） */
	private String fileid;

	/** 版本号 */
	private String vername;

	/** 文件路径 */
	private String wjurl;

	/** 文件类型（扩展名） */
	private String filetype;

	/** 历史目录中的文件名（不带扩展名） */
	private String filename;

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

	/**
	 * The version label is a String, so if it is numeric, sorting by it is textual, for example
	 * "10" comes before "9"; order must come from a parsed value or another column.
	 */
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

	/**
	 * Holds the stored name without its extension, so the full name has to be rebuilt by combining
	 * it with filetype.
	 */
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
