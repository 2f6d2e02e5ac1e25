/*
 * Native SQL lookups on t_oa_zcgl for ZcglEntity, each returning only rows whose record_status is
 * 0.
 */
package com.xt.gkoa.qlgk.zcgl.dao;

import com.xt.gkoa.qlgk.zcgl.entity.ZcglEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * Dao层
 */
public interface ZcglDao extends SecRepository<ZcglEntity, String> {
    /**
     * A null sgid matches no rows, because SQL equality with NULL is never true.
     */
    @Query(value = "select * from t_oa_zcgl where sgid = ?1 and record_status=0 ",nativeQuery = true)
    List<ZcglEntity> queryBySgid(String sgid);

    /**
     * Matches names that contain the argument anywhere, since Spring Data wraps the bound value in
     * % wildcards.
     */
    @Query(value = "select * from t_oa_zcgl where name like %?1% and record_status=0 ",nativeQuery = true)
    List<ZcglEntity> queryLikeName(String name);

    @Query(value = "select * from t_oa_zcgl where record_status=0 ",nativeQuery = true)
    List<ZcglEntity> queryAll();

}
