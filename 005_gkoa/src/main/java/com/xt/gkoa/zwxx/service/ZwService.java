/*
 * Declares saving, lookup by id and logical deletion for ZwEntity records, plus a save that also
 * takes a next-node user id.
 */
package com.xt.gkoa.zwxx.service;

import com.xt.gkoa.zwxx.entity.ZwEntity;

public interface ZwService {
	
	/**
	 * 保存
	 */
	public <T extends ZwEntity> ZwEntity save(T entity);
	public <T extends ZwEntity> ZwEntity save(T entity,String nextNodeUserId);
	
	
	/**
	 * 查找
	 */
	public ZwEntity findOne(String zwId);
	
	/**
	 * 逻辑删除
	 * @param id
	 */
	public void logicDelete(String id);
}
