/*
 * Spring service for opinions whose only own logic is forwarding findOpinionByuserid to
 * OpinionDao. save, logicDelete and findOne are inherited from GkoaBaseService, which receives the
 * injected OpinionDao through the getDao override.
 */
package com.xt.gkoa.grsw.opinion.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.grsw.opinion.dao.OpinionDao;
import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OpinionServiceImpl extends GkoaBaseService<OpinionEntity,String> implements OpinionService{
    @Autowired
    private OpinionDao dao;
    @Override
    protected SecRepository<OpinionEntity, String> getDao() {
        return dao;
    }

    @Override
    public List<OpinionEntity> findOpinionByuserid(String userid) {
        return dao.findOpinionByuserid(userid);
    }
}
