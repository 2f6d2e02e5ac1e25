/*
 * Carries id, name and reason of a ZmEntity row but not userid, so the owner must be supplied
 * separately when a Vo is saved.
 */
package com.xt.gkoa.grsw.zm.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 个人证明（通讯录分组）Vo
 */
public class ZmVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 名称 */
	private String name;

	/** 说明 */
	private String reason;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
