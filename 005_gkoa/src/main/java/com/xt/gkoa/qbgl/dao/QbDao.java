package com.xt.gkoa.qbgl.dao;

import com.xt.gkoa.qbgl.entity.QbEntity;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.data.jpa.repository.Query;

public interface QbDao extends SecRepository<QbEntity, String> {
	
	/**
	 * Returns "<year>-<n>", where n is one more than this year's highest number after the year
	 * prefix, or 1 if there is none.
	 */
	@Query(value="select to_char(to_date(sysdate),'yyyy')||'-'||nvl(max(to_number(nvl(substr(no,6),0)))+1,1) from t_oa_qb where record_status <> 9 and nvl(substr(no,0,4),0) = to_char(to_date(sysdate),'yyyy')",nativeQuery=true)
	String querySwnum();
	
	@Query(value="select max(substr(t.bhflag,?2))+1 from T_OA_qb t where t.record_status <> 9 and substr(t.bhflag,0,?3) = ?1 ",nativeQuery=true)
	Object findMaxBh(String bhflag,int pos,int len);
	
}
