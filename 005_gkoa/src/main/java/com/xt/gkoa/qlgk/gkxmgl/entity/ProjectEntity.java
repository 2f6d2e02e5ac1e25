/*
 * JPA entity for table t_oa_project, one row per project, with a Hibernate uuid-generated String
 * id. Its per_id column is the value that GkxmglEntity's projects list is mapped by.
 * ProjectDao.queryByParams also selects rows on that column.
 */
package com.xt.gkoa.qlgk.gkxmgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "t_oa_project")
public class ProjectEntity extends CommonEntity<String> {

	/**
	 * Fixed serialization version: changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -7511644289385928936L;

	private String id;
	
	private String project_name;
	
	private String apply_company;
	
	private String project_loader;
	
	private Date expected_start_time;
	
	private Date expected_end_time;
	
	/**
	 * Funding amounts are primitive ints: whole numbers only, 0 when unset, and limited to the int
	 * range. A null column value cannot be loaded into them.
	 */
	private int total_fund;
	
	private int apply_fund;
	
	/**
	 * A plain String column with no relationship annotation here. Setting it to a parent's id is
	 * what places this project in that parent's list and in findAllByPerId results.
	 */
	private String per_id;

	/**
	 * The annotations on the getter give property access, so every getter/setter pair below is
	 * mapped to a column.
	 */
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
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
