/*
 * Spring service for mail records that runs save and delete inside transactions by passing them
 * straight to MailDao. findOne and both logicDelete overloads are not written here, so this
 * concrete class inherits them from GkoaBaseService, whose getDao hook returns the injected
 * MailDao.
 */
package com.xt.gkoa.grsw.nbyj.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.grsw.nbyj.dao.MailDao;
import com.xt.gkoa.grsw.nbyj.entity.MailEntity;
import com.xt.gkoa.grsw.nbyj.service.MailService;
import com.dalvatia.sec.common.SecRepository;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MailServiceImpl extends GkoaBaseService<MailEntity,String>  implements MailService {
    @Autowired
    private MailDao dao;

    @Override
    @Transactional
    public MailEntity save(MailEntity entity) {
        return dao.save(entity);
    }

    @Override
    @Transactional
    public void delete(String... ids) {
        dao.delete(ids);
    }

    @Override
    protected SecRepository getDao() {
        return this.dao;
    }
}
