/*
 * Defines the message service operations: saving an entity, finding one by id, logical deletion,
 * the queryDfxx listing, and two builders that assemble an entity from separate fields and save
 * it.
 */
package com.xt.gkoa.wxmsg.service;

import com.xt.gkoa.wxmsg.entity.WxmsgEntity;

import java.util.List;

public interface WxmsgService {

	public <T extends WxmsgEntity>WxmsgEntity save(T entity);
	
	public WxmsgEntity findOne(String id);
	
	public void logicDelete(String id);
	
	public List<WxmsgEntity> queryDfxx();
	
	public WxmsgEntity saveEntityPC(String weixinid,String uname,int agentid,String content,String title,String mk,String busskey,String oauserid);
	
	public WxmsgEntity saveEntityWX(String weixinid,String uname,int agentid,String content,String title,String uid,String mk,String busskey);
}
