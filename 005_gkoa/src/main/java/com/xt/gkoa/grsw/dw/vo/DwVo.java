/*
 * Carries only id and name of a DwEntity row; userid is left out, so the owner must be supplied
 * separately when saving.
 */
package com.xt.gkoa.grsw.dw.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 个人常用单位Vo
 */
public class DwVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 单位名称 */
	private String name;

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
}
