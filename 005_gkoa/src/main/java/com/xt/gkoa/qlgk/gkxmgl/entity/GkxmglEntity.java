/*
 * JPA entity mapped to table t_oa_gkxm, with a Hibernate uuid-generated String id. It holds a
 * title, project information, an annex string, an int subsidy, a longer expert-opinion text and an
 * establish date. Its projects list is loaded eagerly from ProjectEntity rows and is tied to them
 * through their per_id property. Mapping annotations sit on the getters, so JPA maps each
 * getter/setter pair as a property.
 */
package com.xt.gkoa.qlgk.gkxmgl.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "t_oa_gkxm")
public class GkxmglEntity extends CommonEntity<String> {
	
	/**
	 * Fixed serialization version: changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 966830976336995850L;

	private String id;
	
	private String title;
	
	private String project_information;
	
	private String annex;
	
	/**
	 * As a primitive int, this defaults to 0 when unset and cannot hold null. Loading a row whose
	 * column is null fails, because null cannot be assigned to an int.
	 */
	private int financial_subsidy;
	
	private String expert_opinion;
	
	//关联项目实体对象
	private List<ProjectEntity> projects;
	
	private Date establish_time;
	
	

	public Date getEstablish_time() {
		return establish_time;
	}

	public void setEstablish_time(Date establish_time) {
		this.establish_time = establish_time;
	}

	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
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

	public int getFinancial_subsidy() {
		return financial_subsidy;
	}

	public void setFinancial_subsidy(int financial_subsidy) {
		this.financial_subsidy = financial_subsidy;
	}

	@Column(length = 4000)
	public String getExpert_opinion() {
		return expert_opinion;
	}

	public void setExpert_opinion(String expert_opinion) {
		this.expert_opinion = expert_opinion;
	}

	@OneToMany(mappedBy = "per_id",fetch = FetchType.EAGER,targetEntity=ProjectEntity.class)
	@XmlTransient
	public List<ProjectEntity> getProjects() {
		return projects;
	}

	public void setProjects(List<ProjectEntity> projects) {
		this.projects = projects;
	}

	
}
