/*
 * Contact-book service whose operations come from GkoaBaseService. It only supplies the repository
 * that the base class works through.
 */
package com.xt.gkoa.txl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.txl.dao.TxlDao;
import com.xt.gkoa.txl.entity.TxlEntity;
import com.xt.gkoa.txl.service.TxlService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *@类说明 用户通讯录的业务逻辑类
 *
 */
@Service
public class TxlServiceImpl extends GkoaBaseService<TxlEntity, String> implements TxlService{
	// 用户通讯录操作接口
	@Autowired
	private TxlDao txldao;
	
	/**
	 * @return 抽象访问类
	 */
	@Override
	protected SecRepository<TxlEntity, String> getDao() {
		// Returns the injected SecRepository field rather than txldao, so the base class uses that
		// repository for all its operations.
		return dao;
	}

		
	@Autowired
	private SecRepository<TxlEntity, String> dao;

}
