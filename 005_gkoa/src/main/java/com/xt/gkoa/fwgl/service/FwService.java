package com.xt.gkoa.fwgl.service;

import com.xt.gkoa.fwgl.entity.FwEntity;

/**
 * file　FwService
 * <p>
 * description 发文服务
 * </p>
 */
public interface FwService {

    /**
     * @param gz
     * @param flag
     * @return
     */
    <S extends FwEntity> S save(S gz,String flag);

    /**
     * @param gz
     * @return
     */
    <S extends FwEntity> S save(S gz);


    /**
     * 获取
     *
     * @param id
     * @return
     */
    FwEntity findOne(String id);

    /**
     * 删除
     *
     * @param id
     */
    void logicDelete(String id);

    /**
     * Returns whatever the native query yields. That is null when no matching row exists, so
     * callers must handle null.
     */
    public Object findMaxBh(String bh, int mbhlen, int bhlen);

}
