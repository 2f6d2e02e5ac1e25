/*
 * Spring service for ZcglEntity. It inherits save, findOne and logicDelete from GkoaBaseService,
 * which gets its repository from getDao, while the two lookups pass straight to ZcglDao.
 */
package com.xt.gkoa.qlgk.zcgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.zcgl.dao.ZcglDao;
import com.xt.gkoa.qlgk.zcgl.entity.ZcglEntity;
import com.xt.gkoa.qlgk.zcgl.service.ZcglService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service 实现类
 */
@Service
public class ZcglServiceImpl extends GkoaBaseService<ZcglEntity, String> implements ZcglService {

    @Autowired
    private ZcglDao zcgldao;

    @Autowired
    private SecRepository<ZcglEntity, String> dao;

    @Override
    protected SecRepository<ZcglEntity, String> getDao() {
        return dao;
    }

    @Override
    public List<ZcglEntity> queryBySgid(String sgid) {
        // Returns only rows with record_status 0, in database order, since the query has no ORDER
        // BY.
        return zcgldao.queryBySgid(sgid);
    }

    @Override
    public List<ZcglEntity> queryLikeName(String name) {
        // Passes name through unchanged, so an empty string matches every row whose record_status
        // is 0.
        return zcgldao.queryLikeName(name);
    }

}
