/*
 * Spring service bean for YgcgService. The class defines none of the interface methods itself, so
 * save, logicDelete and findOne are inherited from GkoaBaseService. It overrides getDao to hand
 * that base class the injected YgcgDao.
 */
package com.xt.gkoa.qlgk.ygcg.service.imp;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.qlgk.ygcg.dao.YgcgDao;
import com.xt.gkoa.qlgk.ygcg.entity.YgcgEntity;
import com.xt.gkoa.qlgk.ygcg.service.YgcgService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YgcgServiceImp  extends GkoaBaseService<YgcgEntity, String> implements YgcgService{

	@Autowired
	private  YgcgDao dao; 
	
	@Override
	protected SecRepository<YgcgEntity, String> getDao() {
		return dao;
	}


}
