package com.xt.gkoa.grsw.gggl.service;

import com.xt.gkoa.grsw.gggl.entity.GgglEntity;

import java.util.List;

public interface GgglService {
    /**
     * 保存
     * @param ggglEntity
     * @param <S>
     * @return
     */
    <S extends GgglEntity> S save(S ggglEntity);

    /**
     * 删除方法
     * @param id
     */
    public void logicDelete(String id);

    GgglEntity findOne(String id);

    List<GgglEntity> queryGgglForSy(String userid);

}
