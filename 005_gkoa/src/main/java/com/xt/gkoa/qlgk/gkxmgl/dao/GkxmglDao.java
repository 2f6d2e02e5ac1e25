/*
 * Repository interface for GkxmglEntity records keyed by String ids.
 */
package com.xt.gkoa.qlgk.gkxmgl.dao;

import com.xt.gkoa.qlgk.gkxmgl.entity.GkxmglEntity;
import com.dalvatia.sec.common.SecRepository;

public interface GkxmglDao extends SecRepository<GkxmglEntity, String> {

}
