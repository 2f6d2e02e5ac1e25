/*
 * Spring service for FileVerEntity: queryByFileid forwards to FileVerDao unchanged, and save,
 * findOne and logicDelete come from GkoaBaseService.
 */
package com.xt.gkoa.wdgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.wdgl.dao.FileVerDao;
import com.xt.gkoa.wdgl.entity.FileVerEntity;
import com.xt.gkoa.wdgl.service.FileVerService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileVerServiceImpl extends GkoaBaseService<FileVerEntity,String> implements FileVerService {

	@Autowired
	private FileVerDao dao;
	
	/**
	 * Returns the same FileVerDao that queryByFileid uses, so inherited and custom calls share one
	 * repository.
	 */
	@Override
	protected SecRepository<FileVerEntity, String> getDao() {
		return dao;
	}

	@Override
	public List<FileVerEntity> queryByFileid(String fileid) {
		return dao.queryByFileid(fileid);
	}

}
