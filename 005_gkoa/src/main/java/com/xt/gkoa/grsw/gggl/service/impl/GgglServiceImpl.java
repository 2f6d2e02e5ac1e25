/*
 * Announcement service: save, findOne and logicDelete are inherited from GkoaBaseService, getDao
 * hands that base the injected repository, and queryGgglForSy forwards to the DAO's home-page
 * query.
 */
package com.xt.gkoa.grsw.gggl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.grsw.gggl.dao.GgglDao;
import com.xt.gkoa.grsw.gggl.entity.GgglEntity;
import com.xt.gkoa.grsw.gggl.service.GgglService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 公告管理服务Impl
 */
@Service
public class GgglServiceImpl extends GkoaBaseService<GgglEntity, String> implements GgglService {

    @Autowired
    private GgglDao dao;

    @Override
    protected SecRepository<GgglEntity, String> getDao() {
        return dao;
    }

    /**
     * Gives the home page at most six sent, undeleted announcements whose range includes the user,
     * pinned ones by top date first.
     */
    @Override
    public List<GgglEntity> queryGgglForSy(String userid) {
        return dao.queryGggl(userid);
    }
}
