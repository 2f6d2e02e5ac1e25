/*
 * Service contract for BltxEntity records tied to a buskey and an shr. It covers creating a record
 * from raw fields with a due date days ahead, saving, logical deletion, lookup by id, and list
 * queries for overdue, per-business-key and urgent records.
 */
package com.xt.gkoa.bltx.service;

import com.xt.gkoa.bltx.entity.BltxEntity;

import java.util.List;

public interface BltxService {

	<S extends BltxEntity> S save(S entity);

	BltxEntity saveEntity(String shr, String step, String content, int days,
			String buskey, String lx);

	void logicDelete(String id);

	BltxEntity findOne(String id);

	List<BltxEntity> queryNeedWarn();

	/**
	 * 根据业务键和审核人查询催办对象
	 * 
	 * @param shr
	 * @param buskey
	 * @return
	 */
	List<BltxEntity> queryByBuskeyAndShr(String shr, String buskey);

	<S extends BltxEntity> S save(S entity, String shr);

	/**
	 * 加急件催办对象
	 * @return
	 */
	List<BltxEntity> queryUrgent();

	List<BltxEntity> queryByBuskey(String buskey);

}
