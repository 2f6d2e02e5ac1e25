/*
 * Spring Data repository for GdlshEntity that adds one native Oracle query, which builds the next
 * same-day serial number for a prefix.
 */
package com.xt.gkoa.swgl.dao;

import com.xt.gkoa.swgl.entity.GdlshEntity;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.data.jpa.repository.Query;

/**
 * Callers pass the prefix twice: ?1 is prepended to the result, and ?2 picks today's rows by their
 * uppercased first letter.
 */
public interface GdlshDao extends SecRepository<GdlshEntity, String>{
	/**
	 * 按前缀查询当天的下一个流水号
	 */
	@Query(value = "select ?1||to_char(to_date(sysdate),'yyyymmdd')||"
			+ "case when substr(max(lsh),10,12) is null then '001' else "
			+ " substr(to_char(to_number(substr(max(lsh), 2, 12)) + 1),9,11) end from t_oa_gdlsh a where "
			+ "substr(lsh,2,8) = to_char(to_date(sysdate),'yyyymmdd') and record_status <> 9 and substr(upper(lsh),1,1) = ?2",nativeQuery=true)
	String queryLsh(String gdtype1,String gdtype2);
}
