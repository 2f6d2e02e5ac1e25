package com.xt.gkoa.userbm.dao;

import com.xt.gkoa.userbm.entity.UserBmEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 用户编码dao
 */
public interface UserBmDao extends SecRepository<UserBmEntity, String> {

	/**
	 * 根据uname查询
	 * @param uname
	 * @return
	 */
	@Query("from UserBmEntity where uname=?1")
	List<UserBmEntity> queryByUname(String uname);

}
