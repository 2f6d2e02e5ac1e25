package com.xt.gkoa.wdgl.service;

import com.xt.gkoa.wdgl.entity.FileOpRemarkEntity;

import java.util.List;

/**
 * findOne is inherited from GkoaBaseService, while queryById goes through a FileOpRemarkDao query,
 * and both take the same id. findORCount returns a bare Object, so callers must cast it.
 */
public interface FileOpRemarkService {

	/** 
	 * save:保存文件操作批注
	 * 参数说明: @param fileOpRemarkEntity
	 * 参数说明: @return 
	 * @return S
	 */
	<S extends FileOpRemarkEntity> S save(S fileOpRemarkEntity);

	/** 
	 * logicDelete:逻辑删除文档操作批注
	 * 参数说明: @param id 
	 * @return void 
	 */
	void logicDelete(String id);

	/** 
	 * findOne:查询一条文件操作备注信息
	 * 参数说明: @param id
	 * 参数说明: @return 
	 * @return FileOpRemarkEntity 
	 */
	FileOpRemarkEntity findOne(String id);

	/** 
	 * queryByFileid:根据文件id查询操作批注
	 * 参数说明: @param fileid
	 * 参数说明: @return 
	 * @return List<FileOpRemarkEntity> 
	 */
	List<FileOpRemarkEntity> queryByFileid(String fileid);

	/** 
	 * queryById:根据id查询操作备注
	 * 参数说明: @param id
	 * 参数说明: @return 
	 * @return FileOpRemarkEntity 
	 */
	FileOpRemarkEntity queryById(String id);

	/** 
	 * findORCount:查询文件操作批注数
	 * 参数说明: @param fileid
	 * 参数说明: @return 
	 * @return Object 
	 */
	Object findORCount(String fileid);
}
