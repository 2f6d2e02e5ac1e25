package com.dalvatia.sec.log.dao;

import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.log.entity.BizLogEntity;

/**
 * 业务日志持久层
 */
public interface BizLogDao extends SecRepository<BizLogEntity, String> {

}
