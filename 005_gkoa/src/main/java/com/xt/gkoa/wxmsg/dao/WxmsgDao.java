/*
 * Repository for message entities with String ids; queryDfxx returns every entity whose status
 * column equals 'N'.
 */
package com.xt.gkoa.wxmsg.dao;

import com.xt.gkoa.wxmsg.entity.WxmsgEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface WxmsgDao extends SecRepository<WxmsgEntity,String>{
	@Query("from WxmsgEntity where status='N'")
	public List<WxmsgEntity> queryDfxx();
}
