/*
 * Service for FwffEntity that gives the inherited base-service operations the injected FwffDao
 * through getDao, and passes both lookups straight to the DAO's native queries.
 */
package com.xt.gkoa.fwff.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.fwff.dao.FwffDao;
import com.xt.gkoa.fwff.entity.FwffEntity;
import com.xt.gkoa.fwff.service.FwffService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FwffServiceImpl extends
		GkoaBaseService<FwffEntity, String> implements
		FwffService {

	@Autowired
	private FwffDao dao;

	@Override
	protected SecRepository<FwffEntity, String> getDao() {
		return dao;
	}

	@Override
	public List<FwffEntity> findByBuskey(String businesskey) {
		return dao.findByBuskey(businesskey);
	}

	@Override
	public List<FwffEntity> findByReceiveid(String receiveid) {
		// Only rows with record_status 0 come back here, while findByBuskey excludes only status
		// 9.
		return dao.findByReceiveid(receiveid);
	}
}
