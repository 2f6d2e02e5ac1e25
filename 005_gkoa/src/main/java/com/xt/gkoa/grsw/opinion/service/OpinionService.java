/*
 * Declares save, logical delete, id lookup and per-user listing for opinions; the generic S makes
 * save return the caller's own subtype.
 */
package com.xt.gkoa.grsw.opinion.service;

import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;

import java.util.List;

public interface OpinionService {
    public <S extends OpinionEntity> S save(S entity);
    public void logicDelete(String id);
    public List<OpinionEntity> findOpinionByuserid(String userid);
    public  OpinionEntity findOne(String id);
}
