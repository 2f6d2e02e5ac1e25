/*
 * Repository for personal info records, with one lookup by user id.
 */
package com.xt.gkoa.grsw.grxx.dao;

import com.xt.gkoa.grsw.grxx.entity.GrxxEntity;
import com.dalvatia.sec.common.SecRepository;

public  interface GrxxDao extends SecRepository<GrxxEntity,String> {
GrxxEntity findByUserid(String id);
}
