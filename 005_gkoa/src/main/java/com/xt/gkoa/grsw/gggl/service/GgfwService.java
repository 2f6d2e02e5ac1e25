package com.xt.gkoa.grsw.gggl.service;

import com.xt.gkoa.grsw.gggl.entity.GgfwEntity;

import java.util.List;

public interface GgfwService {
    /**
     * 保存
     * @param ggfwEntity
     * @param <S>
     * @return
     */
    <S extends GgfwEntity> S save(S ggfwEntity);

    /**
     * 删除方法
     * @param id
     */
    public void logicDelete(String id);

    GgfwEntity findOne(String id);

    List<GgfwEntity> queryGgfw(String ggid);


}
