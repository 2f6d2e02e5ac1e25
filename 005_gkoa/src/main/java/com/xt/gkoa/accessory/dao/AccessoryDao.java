/*
 * Repository for attachment rows in T_OA_FJB, looked up by owner: deleteBySsid soft-deletes by
 * setting record_status to 9, and queryBySsidAndSstype returns only rows whose status is not 9.
 */
package com.xt.gkoa.accessory.dao;

import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface AccessoryDao extends SecRepository<AccessoryEntity, String> {

	@Modifying
	@Query(value = " update t_oa_fjb set record_status=9 where ssid =?1 and sstype=?2" ,nativeQuery=true)
	public void deleteBySsid(String ssid,String sstype);

	@Query(" from AccessoryEntity where ssid =?1 and sstype=?2 and recordStatus<>9")
	public List<AccessoryEntity> queryBySsidAndSstype(String ssid,String sstype);

}
