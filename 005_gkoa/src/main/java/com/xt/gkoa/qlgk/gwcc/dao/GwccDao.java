/*
 * Repository for GwccEntity rows keyed by String ids, adding nothing to SecRepository.
 */
package com.xt.gkoa.qlgk.gwcc.dao;

import com.xt.gkoa.qlgk.gwcc.entity.GwccEntity;
import com.dalvatia.sec.common.SecRepository;

public interface GwccDao extends SecRepository<GwccEntity,String>  {

}
