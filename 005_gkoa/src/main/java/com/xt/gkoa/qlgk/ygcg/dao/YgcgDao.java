/*
 * Spring Data repository for YgcgEntity rows keyed by String ids.
 */
package com.xt.gkoa.qlgk.ygcg.dao;

import com.xt.gkoa.qlgk.ygcg.entity.YgcgEntity;
import com.dalvatia.sec.common.SecRepository;

public interface YgcgDao  extends SecRepository<YgcgEntity, String>{

}
