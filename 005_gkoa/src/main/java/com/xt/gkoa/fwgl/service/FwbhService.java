/*
 * Service contract for FwbhEntity: save, findOne and logicDelete, plus a lookup by lx and nf.
 */
package com.xt.gkoa.fwgl.service;

import com.xt.gkoa.fwgl.entity.FwbhEntity;

/**
 * 发文编号服务
 */
public interface FwbhService {

    public <S extends FwbhEntity> S save(S fwbhEntity);

    /**
     * 获取
     *
     * @param id
     * @return
     */
    public FwbhEntity findOne(String id);

    /**
     * 删除
     *
     * @param id
     */
    public void logicDelete(String id);

    /**
     * Null when no row matches lx and nf.
     */
    public FwbhEntity findByLxandNf(String lx, String nf);
}
