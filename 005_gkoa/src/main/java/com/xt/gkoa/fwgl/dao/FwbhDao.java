/*
 * Repository for FwbhEntity rows that adds a native lookup by lx and nf to the operations
 * inherited from SecRepository.
 */
package com.xt.gkoa.fwgl.dao;

import com.xt.gkoa.fwgl.entity.FwbhEntity;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.data.jpa.repository.Query;

/**
 * file　FwbhDao
 * <p>
 * description 发文编号Dao
 * </p>
 */
public interface FwbhDao extends SecRepository<FwbhEntity, String> {
    /**
     * Native SQL with a single-entity return type, so Spring Data gives null when no row matches
     * and throws IncorrectResultSizeDataAccessException when several rows share lx and nf.
     */
    @Query(value = "select * from t_oa_fwbh where lx = ?1 and nf =?2 ", nativeQuery = true)
    public FwbhEntity findByLxandNf(String lx,String nf);
}
