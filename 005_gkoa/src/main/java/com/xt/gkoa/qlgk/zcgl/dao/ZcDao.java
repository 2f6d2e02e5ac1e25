/*
 * Repository for ZcEntity keyed by String ids; it declares no queries.
 */
package com.xt.gkoa.qlgk.zcgl.dao;

import com.xt.gkoa.qlgk.zcgl.entity.ZcEntity;
import com.dalvatia.sec.common.SecRepository;

public interface ZcDao extends SecRepository<ZcEntity, String> {
}
