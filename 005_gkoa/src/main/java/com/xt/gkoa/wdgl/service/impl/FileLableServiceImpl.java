/*
 * Spring service for FileLableEntity: queryFLByFUid and fileLable forward to FileLableDao, and
 * save, findOne and logicDelete are inherited from GkoaBaseService.
 */
package com.xt.gkoa.wdgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.wdgl.dao.FileLableDao;
import com.xt.gkoa.wdgl.entity.FileLableEntity;
import com.xt.gkoa.wdgl.service.FileLableService;
import com.dalvatia.sec.common.SecRepository;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileLableServiceImpl  extends GkoaBaseService<FileLableEntity,String> implements FileLableService {

	@Autowired
	private FileLableDao dao;
	
	@Override
	protected SecRepository<FileLableEntity, String> getDao() {
		return dao;
	}

	@Override
	public FileLableEntity queryFLByFUid(String fileId, String userId) {
		return dao.queryFLByFUid(fileId, userId);
	}

	/**
	 * Marked with javax.transaction.Transactional, which Spring honours, so the DAO's fileLable
	 * call runs inside a transaction; this takes effect only when the method is called through the
	 * Spring proxy, not from inside this class.
	 */
	@Override
	@Transactional
	public void fileLable(String opStatus, String id) {
		dao.fileLable(opStatus,id);
	}

}
