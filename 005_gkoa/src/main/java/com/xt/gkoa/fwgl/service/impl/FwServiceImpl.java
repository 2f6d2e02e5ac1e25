/*
 * Spring service for FwEntity. It inherits save, findOne and logicDelete from GkoaBaseService,
 * hands that base class FwDao through getDao, and forwards findMaxBh straight to the repository.
 */
package com.xt.gkoa.fwgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.fwgl.dao.FwDao;
import com.xt.gkoa.fwgl.entity.FwEntity;
import com.xt.gkoa.fwgl.service.FwService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * file　FwServiceImpl
 * <p>
 * description 发文业务实现
 * </p>
 */
@Service
public class FwServiceImpl extends GkoaBaseService<FwEntity, String> implements FwService {
    /**
     * Injected by Spring, and used both through getDao and directly by findMaxBh.
     */
    @Autowired
    private FwDao dao;

    @Override
    protected SecRepository<FwEntity, String> getDao() {
        return dao;
    }


    //发文编号最大流水号
    @Override
    public Object findMaxBh(String bh, int mbhlen, int bhlen) {
        // No null check, so when no row matches, the null from the query reaches the caller.
        return dao.findMaxBh(bh, mbhlen, bhlen);
    }

}
