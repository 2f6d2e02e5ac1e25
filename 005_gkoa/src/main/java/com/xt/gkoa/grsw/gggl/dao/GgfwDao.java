/*
 * Repository for announcement range rows; queryGgfw returns one announcement's rows whose
 * record_status is 0, in no set order.
 */
package com.xt.gkoa.grsw.gggl.dao;

import com.xt.gkoa.grsw.gggl.entity.GgfwEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public  interface GgfwDao extends SecRepository<GgfwEntity,String> {
    @Query(value = "select * from T_OA_GGFW t where t.ggid=?1 and record_status=0 ", nativeQuery = true)
    List<GgfwEntity> queryGgfw(String ggid);
}
