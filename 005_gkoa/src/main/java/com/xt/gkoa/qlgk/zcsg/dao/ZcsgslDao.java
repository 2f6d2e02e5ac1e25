/*
 * Repository for ZcsgslEntity rows in t_oa_zcsgsl, with one native lookup.
 */
package com.xt.gkoa.qlgk.zcsg.dao;

import com.xt.gkoa.qlgk.zcsg.entity.ZcsgslEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 申领数量
 */
public interface ZcsgslDao extends SecRepository<ZcsgslEntity, String> {
    /**
     * Returns only rows with record_status 0 for the given sgid, in the same way as
     * ZcglDao.queryBySgid.
     */
    @Query(value = "select * from t_oa_zcsgsl where sgid = ?1 and record_status=0 ",nativeQuery = true)
    List<ZcsgslEntity> queryBySgid(String sgid);
}
