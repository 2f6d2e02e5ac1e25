package com.xt.gkoa.wdgl.service;

import com.xt.gkoa.wdgl.entity.FilefunEntity;

import java.util.List;

/**
 * This has the same shape as DirfunService but over FilefunEntity. save and delete are inherited
 * from GkoaBaseService, and the first query parameter keeps the name wjjid.
 */
public interface FilefunService {

	/** 
	 * save:保存文件权限
	 * 参数说明: @param entity
	 * 参数说明: @return 
	 * @return S
	 */
	<S extends FilefunEntity> S save(S entity);

	/** 
	 * query:查询文档权限
	 * 参数说明: @param wjjid
	 * 参数说明: @param userid
	 * 参数说明: @param funid
	 * 参数说明: @return 
	 * @return List<FilefunEntity> 
	 */
	List<FilefunEntity> query(String wjjid, String userid, String funid);

	/** 
	 * getUser:查看拥有某种权限的人员
	 * 参数说明: @param wjjid
	 * 参数说明: @param funid
	 * 参数说明: @return 
	 * @return List<FilefunEntity> 
	 */
	List<FilefunEntity> getUser(String wjjid, String funid);

	/** 
	 * delete:删除权限
	 * 参数说明: @param filefunEntity 
	 * @return void 
	 */
	void delete(FilefunEntity filefunEntity);

}
