package com.xt.gkoa.wdgl.service;

import com.xt.gkoa.wdgl.entity.FileEntity;

import java.util.List;

/**
 * save, findOne and logicDelete are inherited from GkoaBaseService, and the rest pass through
 * FileDao. The two queryList overloads differ only by the uid argument, so a null String variable
 * still selects the per-user variant.
 */
public interface FileService {

	/** 
	 * save:保存文档信息
	 * 参数说明: @param entity
	 * 参数说明: @return 
	 * @return S
	 */
	<S extends FileEntity> S save(S entity);

	/** 
	 * findOne:根据文档id查询文档信息
	 * 参数说明: @param id
	 * 参数说明: @return 
	 * @return FileEntity 
	 */
	FileEntity findOne(String id);

	/** 
	 * logicDelete:逻辑删除文档
	 * 参数说明: @param id 
	 * @return void 
	 */
	void logicDelete(String id);

	/** 
	 * query:查询文件
	 * 参数说明: @param uid
	 * 参数说明: @param id
	 * 参数说明: @return 
	 * @return FileEntity 
	 */
	FileEntity query(String uid, String id);

	/** 
	 * queryByFileId:根据文件id查询文件
	 * 参数说明: @param id
	 * 参数说明: @return 
	 * @return FileEntity 
	 */
	FileEntity queryByFileId(String id);

	/** 
	 * queryPerm:查看权限
	 * 参数说明: @param uid
	 * 参数说明: @param id
	 * 参数说明: @return 
	 * @return String 
	 */
	String queryPerm(String uid, String id);

	/** 
	 * queryList:根据用户id查看最近打开和分享的文件
	 * 参数说明: @param uid
	 * 参数说明: @return 
	 * @return List<FileEntity> 
	 */
	List<FileEntity> queryList(String uid);

	/** 
	 * queryList:查看最近修改的文件
	 * 参数说明: @return 
	 * @return List<FileEntity> 
	 */
	List<FileEntity> queryList();

}
