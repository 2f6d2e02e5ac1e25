package com.xt.gkoa.userbm.service;

import com.xt.gkoa.userbm.entity.UserBmEntity;

import java.util.List;

/**
 * 用户编码service接口
 */
public interface UserBmService {

	/**
	 * 保存
	 * @param userBmEntity
	 * @param id
	 */
	<S extends UserBmEntity> S save(S userBmEntity,String id);
	<S extends UserBmEntity> S save(S userBmEntity);
	/**
	 * 根据uname查询用户编码
	 * @param uname
	 * @return
	 */
	List<UserBmEntity> queryByUname(String uname);

}
