/*
 * Repository for JstaEntity rows with String ids; it declares nothing and inherits every operation
 * from SecRepository.
 */
package com.xt.gkoa.jsta.dao;

import com.xt.gkoa.jsta.entity.JstaEntity;
import com.dalvatia.sec.common.SecRepository;

public interface JstaDao extends SecRepository<JstaEntity, String> {
}
