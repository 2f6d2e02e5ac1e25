/*
 * Paging request bean whose defaults ask for the first page of 10 rows, ascending, with no sort
 * column.
 */
package com.dalvatia.sec.common;

/**
 * 页面分页参数：页码（从1开始）、每页行数、排序字段和方向
 */
public class SimplePageRequest {

	/**
	 * One-based: page 2 with 10 rows covers rows 11 to 20.
	 */
	private int page = 1;

	private int rows = 10;

	private String sort;

	private String order = "asc";

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
