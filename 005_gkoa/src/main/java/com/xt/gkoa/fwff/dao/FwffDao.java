/*
 * Spring Data repository for FwffEntity rows keyed by a String id, with two native SQL queries on
 * t_oa_fwff added.
 */
package com.xt.gkoa.fwff.dao;

import com.xt.gkoa.fwff.entity.FwffEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface FwffDao extends
		SecRepository<FwffEntity, String> {

	/**
	 * Returns every row for the business key unless its record_status is 9, so rows marked 9 stay
	 * hidden while other statuses show.
	 */
	@Query(value = "select * from t_oa_fwff where businesskey = ?1 and record_status  <> 9 ", nativeQuery = true)
	List<FwffEntity> findByBuskey(String businesskey);
	
	/**
	 * @Title: findByReceiveid 
	 * @Description: 根据接收人id查询发文分发列表
	 * @param receiveid
	 * @return List<FwffEntity> 返回类型
	 */
	@Query(value = "select * from t_oa_fwff where receiveid = ?1 and record_status = 0 ", nativeQuery = true)
	List<FwffEntity> findByReceiveid(String receiveid);
}
