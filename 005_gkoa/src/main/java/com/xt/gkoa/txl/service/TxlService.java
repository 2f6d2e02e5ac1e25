package com.xt.gkoa.txl.service;

import com.xt.gkoa.txl.entity.TxlEntity;

/**
 *@类说明  用户通讯录操作接口
 *
 */
public interface TxlService {
	
	/**
	 * @param <S>
	 * @param entity
	 * @return  对通讯录实体的保存
	 */
	<S extends TxlEntity> S save(S entity);
	/**
	 * @param id
	 * @return  查询该联系人
	 */
	TxlEntity findOne(String id);
	/**
	 * @param id
	 * @说明: 根据当前id进行删除操作
	 */
	void logicDelete(String id);
	/**
	 * @param id
	 * @param userid
	 * @说明: 根据当前id、userid进行删除操作
	 */
	void logicDelete(String id,String userid);
}
