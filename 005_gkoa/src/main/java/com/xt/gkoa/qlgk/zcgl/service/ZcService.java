/*
 * Contract for saving, loading by id and logically deleting ZcEntity records.
 */
package com.xt.gkoa.qlgk.zcgl.service;

import com.xt.gkoa.qlgk.zcgl.entity.ZcEntity;

public interface ZcService {

    public <S extends ZcEntity> S save(S entity);

    public ZcEntity findOne(String id);

    public void logicDelete(String id);
}
