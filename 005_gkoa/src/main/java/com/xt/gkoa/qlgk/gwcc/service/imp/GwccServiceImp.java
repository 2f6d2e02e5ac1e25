/*
 * Spring service bean implementing GwccService. It declares none of the four interface methods, so
 * all of them must be inherited from GkoaBaseService, which reaches the injected GwccDao through
 * getDao.
 */
package com.xt.gkoa.qlgk.gwcc.service.imp;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.gwcc.dao.GwccDao;
import com.xt.gkoa.qlgk.gwcc.entity.GwccEntity;
import com.xt.gkoa.qlgk.gwcc.service.GwccService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GwccServiceImp extends GkoaBaseService<GwccEntity, String> implements GwccService {

    @Autowired
    private GwccDao dao;

    @Override
    protected SecRepository<GwccEntity, String> getDao() {
        return dao;
    }
}
