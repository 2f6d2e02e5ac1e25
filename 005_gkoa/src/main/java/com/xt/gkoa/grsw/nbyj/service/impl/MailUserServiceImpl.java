/*
 * Spring service for mail sender/recipient records: save and delete run in transactions and pass
 * straight to MailUserDao, while findWd forwards its id to the DAO's unread query with no
 * transaction annotation. findOne and logicDelete are inherited from GkoaBaseService, and the
 * getDao override gives that base class the injected, typed MailUserDao.
 */
package com.xt.gkoa.grsw.nbyj.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.grsw.nbyj.dao.MailUserDao;
import com.xt.gkoa.grsw.nbyj.entity.MailUserEntity;
import com.xt.gkoa.grsw.nbyj.service.MailUserService;
import com.dalvatia.sec.common.SecRepository;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MailUserServiceImpl extends GkoaBaseService<MailUserEntity, String> implements MailUserService {
    @Autowired
    private MailUserDao dao;

    @Override
    @Transactional
    public MailUserEntity save(MailUserEntity entity) {
        return dao.save(entity);
    }

    @Override
    @Transactional
    public void delete(String... id) {
        dao.delete(id);
    }

    @Override
    protected SecRepository<MailUserEntity, String> getDao() {
        return dao;
    }

    @Override
    public Object findWd(String id) {
        return dao.findWd(id);
    }
}
