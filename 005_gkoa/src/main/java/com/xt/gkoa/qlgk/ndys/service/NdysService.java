/*
 * Operations on NdysEntity records: save, lookup by id, and logical delete by id.
 */
package com.xt.gkoa.qlgk.ndys.service;

import com.xt.gkoa.qlgk.ndys.entity.NdysEntity;

public interface NdysService {

	//增加修改
	<S extends NdysEntity> S save(S entity);
	
	//查询一条
	public NdysEntity findOne(String id);
	
	//删除
	public void logicDelete(String id);

}
