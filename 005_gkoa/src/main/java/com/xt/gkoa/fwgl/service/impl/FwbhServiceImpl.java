/*
 * Spring service for FwbhEntity that gets save, findOne and logicDelete from GkoaBaseService and
 * exposes FwbhDao's lookup by lx and nf unchanged.
 */
package com.xt.gkoa.fwgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.fwgl.dao.FwbhDao;
import com.xt.gkoa.fwgl.entity.FwbhEntity;
import com.xt.gkoa.fwgl.service.FwbhService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * file　FwbhServiceImpl
 * <p>
 * description 发文编号业务实现
 * </p>
 */
@Service
public class FwbhServiceImpl extends GkoaBaseService<FwbhEntity, String> implements FwbhService {
    /**
     * Injected FwbhDao, returned by getDao and also called directly by findByLxandNf.
     */
    @Autowired
    private FwbhDao dao;

    @Override
    protected SecRepository<FwbhEntity, String> getDao() {
        return dao;
    }

    @Override
    public FwbhEntity findByLxandNf(String lx, String nf) {
        // A plain pass-through, so a missing row gives null and duplicate lx and nf rows make the
        // repository throw.
        return dao.findByLxandNf(lx, nf);
    }


}
