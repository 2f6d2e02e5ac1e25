package com.xt.gkoa.txl.dao;

import com.xt.gkoa.txl.entity.TxlEntity;
import com.dalvatia.sec.common.SecRepository;

/**
 *@类说明  抽象数据访问层接口
 *
 */
public interface TxlDao extends SecRepository<TxlEntity, String>{

}
