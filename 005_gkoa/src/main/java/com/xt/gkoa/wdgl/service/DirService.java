package com.xt.gkoa.wdgl.service;

import com.xt.gkoa.wdgl.entity.DirEntity;

/**
 * DirServiceImpl writes only query and queryByDirID. save, findOne and logicDelete are inherited
 * from GkoaBaseService.
 */
public interface DirService {

	/** 
	 * save:保存
	 * 参数说明: @param entity
	 * 参数说明: @return 
	 * @return S
	 */
	<S extends DirEntity> S save(S entity);

	/** 
	 * findOne:根据id查询文档
	 * 参数说明: @param wjjid
	 * 参数说明: @return 
	 * @return DirEntity
	 */
	DirEntity findOne(String wjjid);

	/** 
	 * queryByDirID:根据父文件夹ID查询文件夹
	 * 参数说明: @param dirId
	 * 参数说明: @return 
	 * @return DirEntity 
	 */
	DirEntity queryByDirID(String dirId);
	
	/**
	 * query:根据id和文件夹ID查询文件夹信息
	 * 参数说明: @param uid 用户ID
	 * 参数说明: @param id 文件夹ID
	 * 参数说明: @return
	 * @return DirEntity
	 */
	DirEntity query(String uid, String id);

	/** 
	 * logicDelete:删除
	 * 参数说明: @param entity 
	 * @return void 
	 */
	void logicDelete(DirEntity entity);

}
