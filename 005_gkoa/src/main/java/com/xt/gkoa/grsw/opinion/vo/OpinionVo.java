/*
 * Carries only id and name of an OpinionEntity row; userid is left out and must be supplied
 * separately when saving.
 */
package com.xt.gkoa.grsw.opinion.vo;

import com.xt.gkoa.common.dao.CommonVo;

/**
 * 个人常用意见VO
 */
public class OpinionVo extends CommonVo {

	/** 主键 */
	private String id;
	/** 意见内容 */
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
