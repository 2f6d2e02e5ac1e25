/*
 * Spring service for ProjectEntity. It inherits its common operations from GkoaBaseService through
 * the ProjectDao returned by getDao, and adds one per_id lookup.
 */
package com.xt.gkoa.qlgk.gkxmgl.service;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.gkxmgl.dao.ProjectDao;
import com.xt.gkoa.qlgk.gkxmgl.entity.ProjectEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends GkoaBaseService<ProjectEntity, String> implements ProjectService {
	
	@Autowired
	private ProjectDao dao;
	
	@Override
	protected SecRepository<ProjectEntity, String> getDao() {
		return dao;
	}

	/**
	 * Passes per_id straight to the native query and returns its list as is, with no extra
	 * filtering.
	 */
	@Override
	public List<ProjectEntity> findAllByPerId(String per_id) {
		
		return dao.queryByParams(per_id);
	}

}
