/*
 * Declares the repository for XfjEntity records with String ids, adding nothing to SecRepository.
 */
package com.xt.gkoa.xfjbl.dao;

import com.xt.gkoa.xfjbl.entity.XfjEntity;
import com.dalvatia.sec.common.SecRepository;

public interface XfjDao  extends SecRepository<XfjEntity, String>{

}
