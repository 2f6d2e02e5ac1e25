/*
 * Operations on YszxEntity records: save, logical delete by id, and lookup by id.
 */
package com.xt.gkoa.qlgk.yszx.service;

import com.xt.gkoa.qlgk.yszx.entity.YszxEntity;

public interface YszxService{

	//增加，修改
	<S extends YszxEntity> S save(S entity);
	
	//删除
	public void logicDelete(String id) ;
	
	//查一条数据
	public YszxEntity findOne(String id);
}
