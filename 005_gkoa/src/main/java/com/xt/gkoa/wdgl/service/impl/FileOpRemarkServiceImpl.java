/*
 * Spring service for FileOpRemarkEntity that forwards its three query methods to FileOpRemarkDao
 * unchanged; save, findOne and logicDelete come from GkoaBaseService.
 */
package com.xt.gkoa.wdgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.wdgl.dao.FileOpRemarkDao;
import com.xt.gkoa.wdgl.entity.FileOpRemarkEntity;
import com.xt.gkoa.wdgl.service.FileOpRemarkService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileOpRemarkServiceImpl extends GkoaBaseService<FileOpRemarkEntity,String> implements FileOpRemarkService {

	@Autowired
	private FileOpRemarkDao dao;
	
	@Override
	protected SecRepository<FileOpRemarkEntity, String> getDao() {
		return dao;
	}

	@Override
	public List<FileOpRemarkEntity> queryByFileid(String fileid) {
		return dao.queryByFileid(fileid);
	}

	/**
	 * Uses the DAO's own queryById rather than the inherited findOne, so the service exposes two
	 * separate lookups by id.
	 */
	@Override
	public FileOpRemarkEntity queryById(String id) {
		return dao.queryById(id);
	}

	/**
	 * Returns the DAO result untyped, as Object; callers must cast it to whatever number type the
	 * count query yields.
	 */
	@Override
	public Object findORCount(String fileid) {
		return dao.findORCount(fileid);
	}

}
