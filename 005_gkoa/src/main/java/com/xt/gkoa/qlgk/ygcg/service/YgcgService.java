/*
 * Operations on YgcgEntity records: save, logical delete by id, and lookup by id.
 */
package com.xt.gkoa.qlgk.ygcg.service;

import com.xt.gkoa.qlgk.ygcg.entity.YgcgEntity;

public interface YgcgService{

	//增加，修改
	<S extends YgcgEntity> S save(S entity);
	
	//删除
	public void logicDelete(String id) ;
	
	//查一条数据
	public YgcgEntity findOne(String id);
}
