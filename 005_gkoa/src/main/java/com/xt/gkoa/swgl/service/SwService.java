package com.xt.gkoa.swgl.service;

import com.xt.gkoa.swgl.entity.SwEntity;

/**
 * 收文管理接口
 *
 */
public interface SwService {
	<S extends SwEntity> S save(S entity);// 插入或更新
	<S extends SwEntity> S save(S entity,String update);
	/**
	 * Both take the entity's String primary key, matching the String id type of the Sw repository.
	 */
	void logicDelete(String id);//逻辑删除
	SwEntity findOne(String id);// 根据主键查询
	/**
	 * 查询收文单号编号
	 */
	String querySwnum();
	/**
	 * 查询流水号
	 * @param gdtype1
	 * @param gdtype2
	 * @return
	 */
	String queryLsh(String gdtype1,String gdtype2);
	/**
	 * 查询单号的收文是否存在
	 * @param swsum
	 * @return
	 */
	SwEntity findByswsum(String swsum);
	
}
