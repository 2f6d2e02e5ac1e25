/*
 * Contract for saving, finding and logically deleting personal info records, including lookup by
 * user id.
 */
package com.xt.gkoa.grsw.grxx.service;

import com.xt.gkoa.grsw.grxx.entity.GrxxEntity;

public interface GrxxService {

    <S extends GrxxEntity> S save(S grxxEntity);

    GrxxEntity findByUserid(String id);

    GrxxEntity findOne(String id);

    void logicDelete(String id);
}
