package com.dalvatia.core.role.service;

import com.dalvatia.core.role.entity.Role;

import java.util.Collection;
import java.util.List;

/**
 * 角色服务
 */
public interface RoleService {

	/**
	 * Find by org code.
	 *
	 * @param orgCode
	 *            the org code
	 * @return the list
	 */
	List<Role> findByOrgCode(String orgCode);

	/**
	 * 
	 * <p>
	 * Description:findByOrgid
	 * </p>
	 * 
	 * @param orgid
	 * @return
	 * 
	 */
	List<Role> findByOrgid(String orgid);
	
	/**
	 * 查询已有用户关联的角色。business与system中不能出现一样的。
	 * @param userId
	 * @return 
	 *
	 */
	List<Role> findByUserId(String userId);

	/**
	 * Find by co.
	 * 
	 * <p>
	 * Description:通过机构code,获取机构下所有角色,包括子机构的
	 * </p>
	 * 
	 * @param code
	 * @return List<Role>
	 */
	List<Role> findByCode(String code);
	
	/**
	 * 
	 * <p>Description:通过机构code,获取机构下所有角色,包括自己所在机构的</p>
	 * @param code
	 * @param orgCodes
	 * @return 
	 * List<Role>
	 */
	List<Role> findByCodeAndOrgCodeIn(String code, Collection<String> orgCodes);

	/**
	 * Find by code and p org code.
	 *
	 * @param code
	 *            the code
	 * @param pOrgCode
	 *            the p org code
	 * @return the list
	 */
	List<Role> findByCodeAndPOrgCode(String code, String pOrgCode);

	/**
	 * Find by co and sub.
	 * 
	 * <p>
	 * Description:通过机构code,获取机构以下的子机构的角色
	 * </p>
	 * 
	 * @param code
	 * @param subOrgCode
	 * @return List<Role>
	 */
	List<Role> findByCodeAndSubOrgCode(String code, String subOrgCode);

	/**
	 * 
	 * <p>Description:通过机构code,获取机构下所有角色,包括自己所在机构的,与用户拥有机构相匹配</p>
	 * @param code
	 * @param orgids
	 * @return 
	 * List<Role>
	 */
	List<Role> findByCodeAndOrgIdIn(String code, Collection<String> orgids);

	/**
	 * Find by id.
	 *
	 * @param roleId
	 *            the role id
	 * @return the role
	 */
	Role findById(String roleId);
	
	/**
	 * 
	 * <p>Description:findAll 获取所有的角色</p>
	 * @return 
	 * List<Role>
	 */
	List<Role> findAll();

	/**
	 * Takes and returns a Role, matching the save shape of the other services here.
	 */
	Role save(Role t);

	/**
	 * Accepts any number of ids, including none. Unlike the delete methods of OrgService,
	 * CodeService, MenuService, DataPermService and JobInfoService, it returns nothing, so callers
	 * get no result string to check.
	 */
	void delete(String... ids);

}
