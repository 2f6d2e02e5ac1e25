package com.xt.gkoa.wdgl.service;

import com.xt.gkoa.wdgl.entity.DirfunEntity;

import java.util.List;

/**
 * DirfunServiceImpl writes only query and getUser, and save and delete are inherited from
 * GkoaBaseService. getUser returns permission rows, not user records.
 */
public interface DirfunService {

	/** 
	 * save:保存文档权限
	 * 参数说明: @param entity
	 * 参数说明: @return 
	 * @return S
	 */
	<S extends DirfunEntity> S save(S entity);

	/** 
	 * query:查询文档权限
	 * 参数说明: @param wjjid
	 * 参数说明: @param userid
	 * 参数说明: @param funid
	 * 参数说明: @return 
	 * @return List<DirfunEntity> 
	 */
	List<DirfunEntity> query(String wjjid, String userid, String funid);

	/** 
	 * getUser:查看拥有某种权限的人员
	 * 参数说明: @param wjjid
	 * 参数说明: @param funid
	 * 参数说明: @return 
	 * @return List<DirfunEntity> 
	 */
	List<DirfunEntity> getUser(String wjjid, String funid);

	/** 
	 * delete:删除权限
	 * 参数说明: @param entity 
	 * @return void 
	 */
	void delete(DirfunEntity entity);

}
