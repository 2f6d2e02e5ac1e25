/*
 * Repository for BlobEntity rows keyed by a String id; it adds no queries of its own.
 */
package com.xt.gkoa.accessory.dao;

import com.xt.gkoa.accessory.entity.BlobEntity;
import com.dalvatia.sec.common.SecRepository;

public interface BlobDao extends SecRepository<BlobEntity, String> {

}
