/*
 * Spring Data CRUD repository for OrgAttrEntity records keyed by String ids.
 */
package com.xt.gkoa.org.dao;

import com.xt.gkoa.org.entity.OrgAttrEntity;

import org.springframework.data.repository.CrudRepository;

public interface OrgAttrDao extends CrudRepository<OrgAttrEntity, String>{
}
