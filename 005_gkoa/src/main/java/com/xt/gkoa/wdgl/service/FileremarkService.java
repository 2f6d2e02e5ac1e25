package com.xt.gkoa.wdgl.service;

import com.xt.gkoa.wdgl.entity.FileremarkEntity;

import java.util.List;

/**
 * save, findOne and logicDelete come from GkoaBaseService. findRemarkCount hands back the DAO
 * result as an untyped Object, so callers must cast it.
 */
public interface FileremarkService {

	/** 
	 * save:保存评论
	 * 参数说明: @param fileremarkEntity
	 * 参数说明: @return 
	 * @return S
	 */
	<S extends FileremarkEntity> S save(S fileremarkEntity);

	/** 
	 * findOne:根据id查询评论
	 * 参数说明: @param id
	 * 参数说明: @return 
	 * @return FileremarkEntity 
	 */
	FileremarkEntity findOne(String id);

	/** 
	 * logicDelete:逻辑删除评论
	 * 参数说明: @param id 
	 * @return void 
	 */
	void logicDelete(String id);

	/** 
	 * queryByFileid:根据文件id查询评论
	 * 参数说明: @param fileid
	 * 参数说明: @return 
	 * @return List<FileremarkEntity> 
	 */
	List<FileremarkEntity> queryByFileid(String fileid);

	/** 
	 * findRemarkCount:查询评论每一文档下面的评论数
	 * 参数说明: @param id
	 * 参数说明: @return 
	 * @return Object 
	 */
	Object findRemarkCount(String id);

}
