package com.xt.gkoa.fwff.service;

import com.xt.gkoa.fwff.entity.FwffEntity;

import java.util.List;

/**
 * Only the two lookups are implemented in FwffServiceImpl; save, findOne and logicDelete are
 * inherited from GkoaBaseService.
 */
public interface FwffService {
	<S extends FwffEntity> S save(S entity, String fwid);
	
	 <S extends FwffEntity> S save(S entity);

	FwffEntity findOne(String id);
	
	/**
	 * @Title: findByBuskey 
	 * @Description: 通过fwid查询发文分发列表
	 * @param businesskey
	 * @return List<FwffEntity> 返回类型
	 */
	List<FwffEntity> findByBuskey(String businesskey);
	
	/**
	 * @Title: findByReceiveid 
	 * @Description: 根据接收人id查询发文分发列表
	 * @param receiveid
	 * @return List<FwffEntity> 返回类型
	 */
	List<FwffEntity> findByReceiveid(String receiveid);
	
	void logicDelete(String id);
}
