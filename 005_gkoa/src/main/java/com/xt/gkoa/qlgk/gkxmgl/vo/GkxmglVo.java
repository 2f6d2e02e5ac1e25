/*
 * Gathers a project record, its related ProjectEntity list and two workflow fields for screens.
 * Its fields use underscore names such as project_information, so a property-by-name copy works
 * only against a type that uses the same names. projects holds ProjectEntity objects directly, so
 * the Vo carries entities, not ids.
 */
package com.xt.gkoa.qlgk.gkxmgl.vo;

import com.xt.gkoa.common.dao.CommonVo;
import com.xt.gkoa.qlgk.gkxmgl.entity.ProjectEntity;

import java.util.Date;
import java.util.List;

/**
 * 港口项目管理Vo
 */
public class GkxmglVo extends CommonVo {

	/** 主键 */
	private String id;

	/** 标题 */
	private String title;

	/** 项目信息 */
	private String project_information;

	/** 附件说明 */
	private String annex;

	/** 财政补助 */
	private int financial_subsidy;

	/** 专家咨询意见 */
	private String expert_opinion;

	/** 立项时间 */
	private Date establish_time;

	/** 关联项目 */
	private List<ProjectEntity> projects;

	/** 办理状态：1 待办，2 已办 */
	private String isDone;

	/** 当前环节 */
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProject_information() {
		return project_information;
	}

	public void setProject_information(String project_information) {
		this.project_information = project_information;
	}

	public String getAnnex() {
		return annex;
	}

	public void setAnnex(String annex) {
		this.annex = annex;
	}

	/**
	 * financial_subsidy is a primitive int: an unset value reads as 0, the same as a real zero,
	 * and amounts with fractions cannot be held.
	 */
	public int getFinancial_subsidy() {
		return financial_subsidy;
	}

	public void setFinancial_subsidy(int financial_subsidy) {
		this.financial_subsidy = financial_subsidy;
	}

	public String getExpert_opinion() {
		return expert_opinion;
	}

	public void setExpert_opinion(String expert_opinion) {
		this.expert_opinion = expert_opinion;
	}

	public Date getEstablish_time() {
		return establish_time;
	}

	public void setEstablish_time(Date establish_time) {
		this.establish_time = establish_time;
	}

	public List<ProjectEntity> getProjects() {
		return projects;
	}

	public void setProjects(List<ProjectEntity> projects) {
		this.projects = projects;
	}

	/**
	 * isDone and status are not computed from the other fields; the code that builds the Vo must
	 * set them.
	 */
	public String getIsDone() {
		return isDone;
	}

	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
