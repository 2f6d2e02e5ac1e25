package com.dalvatia.core.org.service;

import com.dalvatia.core.org.entity.Org;

import java.util.List;

/**
 * The Interface OrgService
 */
public interface OrgService {

	/**
	 * 通过父主键获取org
	 * 
	 * @param pid
	 * @param pageable
	 * @return orgList
	 */
	Object findByPid(String pid, Object pageable);

	/**
	 * 通过code获取org
	 * 
	 * @param code
	 * @return orgList
	 */
	List<Org> findByCode(String code);

	/**
	 * 通过组织code获取子机构
	 * 
	 * @param orgCode
	 * @return subOrgList
	 */
	List<Org> findBySubCode(String orgCode);

	/**
	 * 通过code模糊匹配比较获取org
	 * 
	 * @param code
	 * @return orgList
	 */
	List<Org> findByCodeLike(String code);

	/**
	 * 通过pid获取有效的org
	 * 
	 * @return orgList
	 */
	List<Org> findValidOrgsByPid(String pid);

	/**
	 * 通过主键获取org
	 * 
	 * @param id
	 * @return org
	 */
	Org findOne(String id);

	/**
	 * 保存
	 * 
	 * @param t
	 * @return t
	 */
	Org save(Org t);

	/**
	 * 删除
	 * 
	 * @param ids
	 * @return result
	 */
	String delete(String... ids);

}
