package com.xt.gkoa.fwgl.dao;

import com.xt.gkoa.fwgl.entity.FwEntity;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.data.jpa.repository.Query;

/**
 * file　FwDao
 * <p>
 * description 发文Dao
 * </p>
 */
public interface FwDao extends SecRepository<FwEntity, String> {
    /**
     * Next serial is max of the bhflag tail from position ?2, plus one, over non-status-9 rows
     * whose first ?3 chars equal ?1. For example, bhflag ABC0007, bh ABC, bhlen 3, mbhlen 4 gives
     * 8. The result is null when no row matches. 流水号按数值取最大（按字符串时"9"大于"10"）
     */
    @Query(value = "select max(to_number(substr(t.bhflag,?2)))+1 from T_OA_FW t where t.record_status <> 9 and substr(t.bhflag,0,?3) = ?1 "
            , nativeQuery = true)
    public Object findMaxBh(String bh, int mbhlen, int bhlen);

}
