/*
 * Spring Data JPA repository for BltxEntity with String ids. The JPQL queries bind arguments by
 * position (?1, ?2, ?3), and one native SQL query reads table T_OA_BLTX. Each method filters on a
 * status argument and returns a list that may be empty.
 */
package com.xt.gkoa.bltx.dao;

import com.xt.gkoa.bltx.entity.BltxEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface BltxDao extends SecRepository<BltxEntity, String> {

	@Query("from BltxEntity where endDate<=?1 and status=?2")
	List<BltxEntity> queryNeedWarn(Date now, String status);

	@Query("from BltxEntity where shr=?1 and buskey=?2 and status=?3")
	List<BltxEntity> queryByBuskeyAndShr(String shr, String buskey, String status);
	
	@Query("from BltxEntity where buskey=?1 and status=?2")
	List<BltxEntity> queryByBuskey(String buskey, String status);
	
	/**
	 * The correlated EXISTS keeps a row only when some row with the same buskey and lx has step
	 * 'start', whatever that row's status is.
	 */
	@Query(value="select * from T_OA_BLTX a where a.status = ?1 and exists(select 1 from T_OA_BLTX b where a.buskey = b.buskey and a.lx = b.lx and b.step = 'start')", nativeQuery=true)
	List<BltxEntity> queryUrgent(String status);

}
