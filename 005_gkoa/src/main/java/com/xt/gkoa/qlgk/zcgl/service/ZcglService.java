/*
 * Operations on ZcglEntity: save, load by id and logical delete, plus two lookups answered by
 * ZcglDao's record_status=0 queries.
 */
package com.xt.gkoa.qlgk.zcgl.service;

import com.xt.gkoa.qlgk.zcgl.entity.ZcglEntity;

import java.util.List;

/**
 * Service层 接口
 */
public interface ZcglService {
    public <S extends ZcglEntity> S save(S entity);

    public ZcglEntity findOne(String id);

    public void logicDelete(String id);

    public List<ZcglEntity> queryBySgid(String sgid);

    public List<ZcglEntity> queryLikeName(String name);
}
