/*
 * Implements the message service on the shared base service, which reaches this class's repository
 * through getDao. queryDfxx passes straight through to the repository query. Each builder method
 * fills a new entity from its arguments, sets status to Constants.NO, and hands the entity to an
 * inherited save.
 */
package com.xt.gkoa.wxmsg.service.impl;

import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.wxmsg.dao.WxmsgDao;
import com.xt.gkoa.wxmsg.entity.WxmsgEntity;
import com.xt.gkoa.wxmsg.service.WxmsgService;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WxmsgServiceImpl extends GkoaBaseService<WxmsgEntity, String> implements WxmsgService {

	@Autowired
	private WxmsgDao dao;
	/**
	 * The base class's own operations reach storage through this method, so they depend on the
	 * injected dao.
	 */
	@Override
	protected SecRepository<WxmsgEntity, String> getDao() {
		return dao;
	}
	@Override
	public List<WxmsgEntity> queryDfxx() {
		return dao.queryDfxx();
	}
	@Override
	public WxmsgEntity saveEntityPC(String weixinid, String uname, int agentid,
			String content, String title,String mk, String busskey,String oauserid) {
		WxmsgEntity we = new WxmsgEntity();
		we.setAgentid(agentid);
		we.setContent(content);
		we.setStatus(Constants.NO);
		we.setTitle(title);
		we.setBusskey(busskey);
		we.setMk(mk);
		we.setOauserid(oauserid);
		we.setUname(uname);
		we.setWeixinid(weixinid);
		return save(we);
	}
	
	@Override
	public WxmsgEntity saveEntityWX(String weixinid, String uname, int agentid,
			String content, String title,String uid, String mk, String busskey) {
		WxmsgEntity we = new WxmsgEntity();
		we.setAgentid(agentid);
		we.setContent(content);
		we.setStatus(Constants.NO);
		we.setTitle(title);
		we.setBusskey(busskey);
		we.setMk(mk);
		we.setUname(uname);
		we.setWeixinid(weixinid);
		// Unlike saveEntityPC, this method never sets oauserid; instead it passes uid to the
		// inherited two-argument save.
		return save(we,uid);
	}
	
}
