/*
 * Spring Data repository for YszxEntity rows keyed by String ids.
 */
package com.xt.gkoa.qlgk.yszx.dao;

import com.xt.gkoa.qlgk.yszx.entity.YszxEntity;
import com.dalvatia.sec.common.SecRepository;

public interface YszxDao extends SecRepository<YszxEntity, String>{

}
