/*
 * Repository interface for GbxbEntity records whose ids are String values.
 */
package com.xt.gkoa.qlgk.gbxb.dao;

import com.xt.gkoa.qlgk.gbxb.entity.GbxbEntity;
import com.dalvatia.sec.common.SecRepository;

public interface GbxbDao extends SecRepository<GbxbEntity, String> {
}
