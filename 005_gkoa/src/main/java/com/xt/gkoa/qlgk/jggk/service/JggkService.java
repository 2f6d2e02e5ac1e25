/*
 * Operations on JggkEntity records: save, logical delete by id, and lookup by id.
 */
package com.xt.gkoa.qlgk.jggk.service;

import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;

public interface JggkService{

	//增加，修改
	<S extends JggkEntity> S save(S entity);
	
	//删除
	public void logicDelete(String id) ;
	
	//查一条数据
	public JggkEntity findOne(String id);
}
