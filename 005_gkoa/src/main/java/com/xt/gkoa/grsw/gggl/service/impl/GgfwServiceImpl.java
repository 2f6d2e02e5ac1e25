/*
 * Announcement range service: save, findOne and logicDelete are inherited from GkoaBaseService,
 * getDao hands that base the injected repository, and queryGgfw passes straight to the DAO's
 * native query.
 */
package com.xt.gkoa.grsw.gggl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.grsw.gggl.dao.GgfwDao;
import com.xt.gkoa.grsw.gggl.entity.GgfwEntity;
import com.xt.gkoa.grsw.gggl.service.GgfwService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 公告范围服务Impl
 */
@Service
public class GgfwServiceImpl extends GkoaBaseService<GgfwEntity, String> implements GgfwService {

    @Autowired
    private GgfwDao dao;

    /**
     * Returns the injected GgfwDao as the repository the GkoaBaseService base receives from this
     * class.
     */
    @Override
    protected SecRepository<GgfwEntity, String> getDao() {
        return dao;
    }

    @Override
    public List<GgfwEntity> queryGgfw(String ggid) {
        return dao.queryGgfw(ggid);
    }
}
