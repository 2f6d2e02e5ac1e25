/*
 * Declares the GwccEntity operations callers use: two save variants, logical deletion by id and
 * lookup by id.
 */
package com.xt.gkoa.qlgk.gwcc.service;

import com.xt.gkoa.qlgk.gwcc.entity.GwccEntity;

public interface GwccService {

    public <S extends GwccEntity> S save(final S p_entity);

    public <S extends GwccEntity> S save(final S p_entity, String p_userName);

    void logicDelete(String id);

    GwccEntity findOne(String id);

}
