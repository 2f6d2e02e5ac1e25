/*
 * Spring Data repository for JggkEntity rows keyed by String ids.
 */
package com.xt.gkoa.qlgk.jggk.dao;

import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.dalvatia.sec.common.SecRepository;

public interface JggkDao extends SecRepository<JggkEntity,String>{

}
