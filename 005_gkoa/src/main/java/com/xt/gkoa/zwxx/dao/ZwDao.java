package com.xt.gkoa.zwxx.dao;

import com.xt.gkoa.zwxx.entity.ZwEntity;
import com.dalvatia.sec.common.SecRepository;

/**
 * 政务信息dao类
 */
public interface ZwDao extends SecRepository<ZwEntity,String> {

}
