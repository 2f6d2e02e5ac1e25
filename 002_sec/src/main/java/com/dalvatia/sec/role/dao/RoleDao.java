/*
 * Spring Data repository for roles. The find methods without @Query are derived from their names;
 * for example, findByCodeAndOrgidIn matches one code within several org ids.
 */
package com.dalvatia.sec.role.dao;

import com.dalvatia.core.role.entity.Role;
import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.role.entity.RoleEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 角色持久层
 */
public interface RoleDao extends SecRepository<RoleEntity, String> {

	List<Role> findByCode(String code);

	List<Role> findByCodeAndOrgidIn(String code, Collection<String> orgids);

	Role findById(String id);

	/**
	 * valid='Y' matches the yes_no storage of the valid flag, and results come back in ascending
	 * sortno.
	 */
	@Query("SELECT m FROM RoleEntity m WHERE m.orgid =?1 and m.valid='Y' order by m.sortno asc")
	List<Role> findValidByOrgid(String orgid);
}
