package com.xt.gkoa.swgl.dao;

import com.xt.gkoa.swgl.entity.SwEntity;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.data.jpa.repository.Query;

/**
 * 收文管理Dao层
 *
 */
public interface SwDao extends SecRepository<SwEntity, String>{
	/**
	 * 查询收文单号编号
	 */
	@Query(value="select to_char(to_date(sysdate),'yyyy')||'-'||nvl(max(to_number(nvl(substr(swnum,6),0)))+1,1) from t_oa_sw where record_status <> 9 and nvl(substr(swnum,0,4),0) = to_char(to_date(sysdate),'yyyy')",nativeQuery=true)
	String querySwnum();
	/**
	 * 查询收文当天的下一个流水号
	 */
	@Query(value = "select 'S'||to_char(to_date(sysdate),'yyyymmdd')||case when substr(max(lsh),10,12) is null then '001' else "
			+ " lpad(to_char(to_number(substr(max(lsh),10,12))+1),3,'0') end from t_oa_sw a where substr(lsh,2,8) = to_char(to_date(sysdate),'yyyymmdd')",nativeQuery=true)
	String queryLsh();
	/**
	 * 查询单号的收文是否存在
	 * @param swsum
	 * @return
	 */
	@Query("from SwEntity where swnum = ?1 and record_status <> 9 ")
	SwEntity findByswsum(String swsum);
}
