/*
 * Spring Data repository for data-permission rows; each finder is derived from its name and
 * matches its fields by equality, so findByBusskeyAndUserId returns rows where both busskey and
 * userId match.
 */
package com.dalvatia.sec.data.dao;

import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.data.entity.DataPermEntity;

import java.util.List;

/**
 * 数据权限持久层
 */
public interface DataPermDao extends SecRepository<DataPermEntity, String> {

	List<DataPerm> findByBusskey(String busskey);

	List<DataPerm> findByBusskeyAndDataType(String busskey, String dataType);

	List<DataPerm> findByBusskeyAndUserId(String busskey, String userId);

	List<DataPerm> findByBusskeyAndRoleCode(String busskey, String roleCode);
}
