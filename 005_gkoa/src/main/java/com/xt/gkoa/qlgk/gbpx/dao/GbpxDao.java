/*
 * Repository for GbpxEntity records keyed by String ids, inheriting every operation from
 * SecRepository.
 */
package com.xt.gkoa.qlgk.gbpx.dao;

import com.xt.gkoa.qlgk.gbpx.entity.GbpxEntity;
import com.dalvatia.sec.common.SecRepository;

public interface GbpxDao extends SecRepository<GbpxEntity, String>{

}
