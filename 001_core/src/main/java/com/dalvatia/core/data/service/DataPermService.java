package com.dalvatia.core.data.service;

import com.dalvatia.core.data.entity.DataPerm;

import java.util.List;

/**
 * 数据权限
 */
public interface DataPermService {

	/**
	 * 通过主键获取数据权限
	 * 
	 * @return 数据权限
	 */
	DataPerm findOne(String id);

	/**
	 * 通过 业务主键 获取数据权限
	 * 
	 * @param busskey
	 * @return List dataPerm
	 */
	List<DataPerm> findByBusskey(String busskey);

	/**
	 * 通过 busskey dataType 获取数据权限
	 * 
	 * @param busskey
	 * @param dataType
	 * @return List dataPerm
	 */
	List<DataPerm> findByBusskeyAndDataType(String busskey, String dataType);

	/**
	 * 通过 busskey userId 获取数据权限
	 * 
	 * @param busskey
	 * @param userId
	 * @return List dataPerm
	 */
	List<DataPerm> findByBusskeyAndUserId(String busskey, String userId);

	/**
	 * 保存/修改
	 * 
	 * @param dataPerm
	 * @return dataPerm
	 */
	DataPerm save(DataPerm dataPerm);

	/**
	 * 删除
	 * 
	 * @param ids
	 * @return result
	 */
	String delete(String... ids);

	/**
	 * 根据用户在当前节点的权限
	 * 
	 * @param userId
	 * @param busskey
	 * @return 返回权限字符串
	 */
	String checkUserPermission(String userId, String busskey);

	/**
	 * 根据角色在当前节点的权限
	 * 
	 * @param roleCode
	 * @param busskey
	 * @return 返回权限字符串
	 */
	String checkRolePermission(String roleCode, String busskey);

}
