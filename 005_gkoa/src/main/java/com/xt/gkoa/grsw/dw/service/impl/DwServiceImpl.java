/*
 * Implements DwService. Save, logical delete and lookup by id are not declared here, so they come
 * from GkoaBaseService. Listing by owner goes straight to DwDao.
 */
package com.xt.gkoa.grsw.dw.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.grsw.dw.dao.DwDao;
import com.xt.gkoa.grsw.dw.entity.DwEntity;
import com.xt.gkoa.grsw.dw.service.DwService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DwServiceImpl extends GkoaBaseService<DwEntity,String> implements DwService{
	@Autowired
	private DwDao dao;
	
	@Override
	protected SecRepository<DwEntity, String> getDao() {
		return dao;
	}

	@Override
	public List<DwEntity> findDwByuserid(String userid) {		
		return dao.findDwByuserid(userid);
	}

}
