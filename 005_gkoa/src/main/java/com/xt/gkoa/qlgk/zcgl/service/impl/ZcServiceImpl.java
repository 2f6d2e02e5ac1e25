/*
 * Spring service for ZcEntity. It implements none of ZcService's methods itself, so save, findOne
 * and logicDelete come from GkoaBaseService.
 */
package com.xt.gkoa.qlgk.zcgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.zcgl.dao.ZcDao;
import com.xt.gkoa.qlgk.zcgl.entity.ZcEntity;
import com.xt.gkoa.qlgk.zcgl.service.ZcService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZcServiceImpl extends GkoaBaseService<ZcEntity, String> implements ZcService {


    @Autowired
    private ZcDao zcdao;

    @Autowired
    private SecRepository<ZcEntity, String> dao;

    /**
     * Supplies the base class with the repository that Spring injected by its generic type.
     */
    @Override
    protected SecRepository<ZcEntity, String> getDao() {
        return dao;
    }


}
