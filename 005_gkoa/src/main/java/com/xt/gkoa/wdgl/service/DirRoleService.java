package com.xt.gkoa.wdgl.service;

import com.xt.gkoa.wdgl.entity.DirRoleEntity;

import java.util.List;

/**
 * DirRoleServiceImpl has no body for save or logicDelete; those come from methods inherited from
 * GkoaBaseService.
 */
public interface DirRoleService {

	/** 
	 * save:保存文档角色
	 * 参数说明: @param entity
	 * 参数说明: @return 
	 * @return S
	 */
	<S extends DirRoleEntity> S save(S entity);

	/**
	 * Filters by both wjjid and funid, while queryAll filters by wjjid alone.
	 */
	List<DirRoleEntity> query(String wjjid, String funid);

	/** 
	 * queryAll:查询所有文档角色
	 * 参数说明: @param wjjid
	 * 参数说明: @return 
	 * @return List<DirRoleEntity> 
	 */
	List<DirRoleEntity> queryAll(String wjjid);

	/** 
	 * logicDelete:删除文档角色
	 * 参数说明: @param entity 
	 * @return void 
	 */
	void logicDelete(DirRoleEntity entity);

}
