package com.xt.gkoa.qlgk.zcsg.dao;

import com.xt.gkoa.qlgk.zcsg.entity.ZcsgEntity;
import com.dalvatia.sec.common.SecRepository;

/**
 * 申购
 */
public interface ZcsgDao extends SecRepository<ZcsgEntity, String> {

}
