package com.xt.gkoa.wdgl.service;

import com.xt.gkoa.wdgl.entity.FileVerEntity;

import java.util.List;

/**
 * FileVerServiceImpl writes only queryByFileid. save, logicDelete and findOne come from methods
 * inherited from GkoaBaseService.
 */
public interface FileVerService {

	/** 
	 * save:保存文档版本信息
	 * 参数说明: @param fileVerEntity
	 * 参数说明: @return 
	 * @return S
	 */
	<S extends FileVerEntity> S save(S fileVerEntity);

	/** 
	 * logicDelete:逻辑删除文件版本信息
	 * 参数说明: @param id 
	 * @return void 
	 */
	void logicDelete(String id);

	/** 
	 * findOne:查询一条版本信息
	 * 参数说明: @param id
	 * 参数说明: @return 
	 * @return FileVerEntity 
	 */
	FileVerEntity findOne(String id);

	/** 
	 * queryByFileid:根据文档id查询所有版本
	 * 参数说明: @param fileid
	 * 参数说明: @return 
	 * @return List<FileVerEntity> 
	 */
	List<FileVerEntity> queryByFileid(String fileid);

}
