package com.xt.gkoa.qbgl.service;

import com.xt.gkoa.qbgl.entity.QbEntity;

public interface QbService{
	/**
	 * save方法
	 * @return 保存后的实体
	 */
	<T extends QbEntity> QbEntity save(T t);

	/**
	 * 更新办件流转
	 */
	<T extends QbEntity> QbEntity save(T t, String bjid);

	//查询一个
	QbEntity findOne(String key);

	/**
	 * 删除方法，采用逻辑删除
	 * @param key 待删除的主键
	 */
	void logicDelete(String key);
	
	public String querySwnum();
	
	public Object findMaxBh(String type, int mlen, int len);
}
