/*
 * Spring Data repository for NdysEntity rows keyed by String ids.
 */
package com.xt.gkoa.qlgk.ndys.dao;

import com.xt.gkoa.qlgk.ndys.entity.NdysEntity;
import com.dalvatia.sec.common.SecRepository;

public interface NdysDao extends SecRepository<NdysEntity, String>{

}
