/*
 * Mutable data holder for one project: an id, three text fields, two Date bounds, two int amounts
 * and a separate per_id, each exposed through a plain getter and setter with no checks. The
 * accessor names keep their underscores, so bean tooling sees properties such as project_name, not
 * projectName.
 */
package com.xt.gkoa.qlgk.gkxmgl.vo;

import java.util.Date;

public class ProjectVo {
	private String id;
	private String project_name;
	private String apply_company;
	private String project_loader;
	/**
	 * The setters store the caller's Date reference, so later changes to that Date object show
	 * through this bean, and nothing checks that the start comes before the end.
	 */
	private Date expected_start_time;
	private Date expected_end_time;
	/**
	 * These are primitive ints, so an unset amount reads 0 and values above 2,147,483,647 cannot
	 * be held.
	 */
	private int total_fund;
	private int apply_fund;

	private String per_id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProject_name() {
		return project_name;
	}
	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}
	public String getApply_company() {
		return apply_company;
	}
	public void setApply_company(String apply_company) {
		this.apply_company = apply_company;
	}
	public String getProject_loader() {
		return project_loader;
	}
	public void setProject_loader(String project_loader) {
		this.project_loader = project_loader;
	}
	public Date getExpected_start_time() {
		return expected_start_time;
	}
	public void setExpected_start_time(Date expected_start_time) {
		this.expected_start_time = expected_start_time;
	}
	public Date getExpected_end_time() {
		return expected_end_time;
	}
	public void setExpected_end_time(Date expected_end_time) {
		this.expected_end_time = expected_end_time;
	}
	public int getTotal_fund() {
		return total_fund;
	}
	public void setTotal_fund(int total_fund) {
		this.total_fund = total_fund;
	}
	public int getApply_fund() {
		return apply_fund;
	}
	public void setApply_fund(int apply_fund) {
		this.apply_fund = apply_fund;
	}
	public String getPer_id() {
		return per_id;
	}
	public void setPer_id(String per_id) {
		this.per_id = per_id;
	}
}
