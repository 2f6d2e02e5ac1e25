/*
 * Save, logical-delete and lookup operations on organization attributes by String id.
 */
package com.xt.gkoa.org.service;

import com.xt.gkoa.org.entity.OrgAttrEntity;

public interface OrgAttrService {

	<S extends OrgAttrEntity> S save(S vo);

	void logicDelete(String id);

	OrgAttrEntity findOne(String id);

}
