/*
 * Spring Data repository for QbEntity, adding two native Oracle queries that compute the next
 * sequence number.
 */
package com.xt.gkoa.qbgl.dao;

import com.xt.gkoa.qbgl.entity.QbEntity;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.data.jpa.repository.Query;

public interface QbDao extends SecRepository<QbEntity, String> {
	
	/**
	 * Yields the current year, a hyphen and one more than the largest number from character 6
	 * onward among this year's no values, skipping status 9: a highest "<year>-17" gives
	 * "<year>-18", and with none it ends in "-1".
	 */
	@Query(value="select to_char(to_date(sysdate),'yyyy')||'-'||nvl(max(to_number(nvl(substr(no,6),0)))+1,1) from t_oa_qb where record_status <> 9 and nvl(substr(no,0,4),0) = to_char(to_date(sysdate),'yyyy')",nativeQuery=true)
	String querySwnum();
	
	/**
	 * 编号前缀bhflag（前len位）下的最大流水号加1，没有时为null；流水号按数值取最大（按字符串时"9"大于"10"）
	 */
	@Query(value="select max(to_number(substr(t.bhflag,?2)))+1 from T_OA_qb t where t.record_status <> 9 and substr(t.bhflag,0,?3) = ?1 ",nativeQuery=true)
	Object findMaxBh(String bhflag,int pos,int len);
	
}
