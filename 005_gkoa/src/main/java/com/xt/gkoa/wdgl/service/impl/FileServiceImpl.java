/*
 * Spring service for FileEntity with two injected repositories: every query method, including the
 * permission lookup queryPerm and both queryList overloads, forwards to FileDao, while getDao
 * hands GkoaBaseService a generic SecRepository for the inherited save, findOne and logicDelete.
 */
package com.xt.gkoa.wdgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.wdgl.dao.FileDao;
import com.xt.gkoa.wdgl.entity.FileEntity;
import com.xt.gkoa.wdgl.service.FileService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileServiceImpl extends GkoaBaseService<FileEntity,String> implements FileService{
	
	@Autowired
	private FileDao filedao;
	
	/**
	 * Resolved by its generic type; nothing in this class ties it to filedao.
	 */
	@Autowired
	private SecRepository<FileEntity,String> dao;

	@Override
	protected SecRepository<FileEntity, String> getDao() {
		return dao;
	}

	@Override
	public FileEntity query(String uid, String id) {
		return filedao.query(uid,id);
	}

	@Override
	public FileEntity queryByFileId(String id) {
		return filedao.queryByFileId(id);
	}

	@Override
	public String queryPerm(String uid, String id) {
		return filedao.queryPerm(uid, id);
	}

	@Override
	public List<FileEntity> queryList(String uid) {
		return filedao.queryList(uid);
	}

	/**
	 * Unlike queryList(uid), passes no user id to the DAO.
	 */
	@Override
	public List<FileEntity> queryList() {
		return filedao.queryList();
	}
	
	
}
