/*
 * Carries one document remark for display, adding the remark author's name, a formatted date and a
 * shortened text to the remark row's own fields; it has no persistence annotations.
 */
package com.xt.gkoa.wdgl.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 类说明:文件备注Vo
 */
public class FileremarkVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 文件id */
	private String fileid;

	/** 备注内容 */
	private String remarks;

	/** 备注人姓名 */
	private String addUsername;

	/** 备注日期（yyyy-MM-dd） */
	private String reserve1;

	/** 备注内容摘要 */
	private String reserve2;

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

	public String getAddUsername() {
		return addUsername;
	}

	public void setAddUsername(String addUsername) {
		this.addUsername = addUsername;
	}

	public String getReserve1() {
		return reserve1;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	/**
	 * Stores a short form of remarks separately, so changing remarks does not update it; whoever
	 * sets remarks must refill this too.
	 */
	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}
}
