/*
 * Spring service bean for NdysService, whose interface methods are inherited from GkoaBaseService.
 * The override of getDao gives that base class the field dao, which Spring injects by its generic
 * type SecRepository<NdysEntity, String>.
 */
package com.xt.gkoa.qlgk.ndys.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.ndys.dao.NdysDao;
import com.xt.gkoa.qlgk.ndys.entity.NdysEntity;
import com.xt.gkoa.qlgk.ndys.service.NdysService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NdysServiceImpl extends GkoaBaseService<NdysEntity, String> implements NdysService {
    
    @Autowired
    private NdysDao ndysdao;

    @Autowired
    private SecRepository<NdysEntity, String> dao;

    @Override
    protected SecRepository<NdysEntity, String> getDao() {
        return dao;
    }

}
