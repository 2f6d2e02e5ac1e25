/*
 * Spring service that implements SwService on GkoaBaseService, which gets SwDao through getDao.
 * Number lookups go straight to native queries: swnum comes from SwDao, and the serial number
 * comes from GdlshDao.
 */
package com.xt.gkoa.swgl.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.swgl.dao.GdlshDao;
import com.xt.gkoa.swgl.dao.SwDao;
import com.xt.gkoa.swgl.entity.SwEntity;
import com.xt.gkoa.swgl.service.SwService;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 收文管理实现类
 *
 */
@Service
public class SwServiceImpl extends GkoaBaseService<SwEntity, String> implements SwService {
	@Autowired
	private SwDao dao;
	@Autowired
	private GdlshDao lshdao;
	@Override
	protected SecRepository<SwEntity, String> getDao() {
		return dao;
	}
	
	/**
	 * 查询收文单号编号
	 */
	@Override
	public String querySwnum(){
		return dao.querySwnum();
	}

	/**
	 * 查询流水号
	 * @param gdtype1
	 * @param gdtype2
	 * @return
	 */
	@Override
	public String queryLsh(String gdtype1,String gdtype2) {
		// This uses GdlshDao, not SwDao.queryLsh, so both prefix arguments reach the t_oa_gdlsh
		// query unchanged.
		return lshdao.queryLsh(gdtype1,gdtype2);
	}
	
	/**
	 * 查询单号的收文是否存在
	 * @param swsum
	 * @return
	 */
	@Override
	public SwEntity findByswsum(String swsum) {
		
		return dao.findByswsum(swsum);
	}
}
