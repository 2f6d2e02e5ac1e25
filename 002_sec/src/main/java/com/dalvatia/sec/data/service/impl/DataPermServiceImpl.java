/*
 * Data-permission service that delegates to the DataPermDao it fetches from the shared bean map in
 * init(); the other methods use that field, so init() must run first or they throw
 * NullPointerException.
 */
package com.dalvatia.sec.data.service.impl;

import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.data.service.DataPermService;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.data.dao.DataPermDao;
import com.dalvatia.sec.data.entity.DataPermEntity;

import java.util.List;

/**
 * 数据权限服务：每条记录给出某用户（或角色）对某业务数据的操作权限oper
 */
public class DataPermServiceImpl extends BaseSecurityService implements DataPermService {

	private DataPermDao dao;

	@Override
	public void init() {
		// A bean of another type under "dataPermDao" fails the cast with ClassCastException; a
		// missing one gives null, which Assert rejects.
		dao = (DataPermDao) getBeans().get("dataPermDao");
		Assert.notNull(dao);
	}

	@Override
	public DataPerm findOne(String id) {
		return dao.findOne(id);
	}

	@Override
	public List<DataPerm> findByBusskey(String busskey) {
		return dao.findByBusskey(busskey);
	}

	@Override
	public List<DataPerm> findByBusskeyAndDataType(String busskey, String dataType) {
		return dao.findByBusskeyAndDataType(busskey, dataType);
	}

	@Override
	public List<DataPerm> findByBusskeyAndUserId(String busskey, String userId) {
		return dao.findByBusskeyAndUserId(busskey, userId);
	}

	@Override
	public DataPerm save(DataPerm dataPerm) {
		// Only DataPermEntity can be persisted, so other DataPerm implementations are rejected
		// before the cast.
		Assert.isInstanceOf(DataPermEntity.class, dataPerm, "传入的数据权限对象不是DataPermEntity");
		return dao.save((DataPermEntity) dataPerm);
	}

	@Override
	public String delete(String... ids) {
		// Always returns null; the repository deletes each id in turn.
		dao.delete(ids);
		return null;
	}

	/**
	 * 用户对该业务数据的操作权限，无记录时为null
	 */
	@Override
	public String checkUserPermission(String userId, String busskey) {
		// Arguments are swapped into the DAO's busskey-first order.
		return firstOper(dao.findByBusskeyAndUserId(busskey, userId));
	}

	/**
	 * 角色对该业务数据的操作权限，无记录时为null
	 */
	@Override
	public String checkRolePermission(String roleCode, String busskey) {
		return firstOper(dao.findByBusskeyAndRoleCode(busskey, roleCode));
	}

	private static String firstOper(List<DataPerm> perms) {
		// No ordering is requested, so with several matching rows the oper of whichever row the
		// query returns first wins; an empty list gives null.
		return perms.isEmpty() ? null : perms.get(0).getOper();
	}
}
