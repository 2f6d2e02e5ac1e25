/*
 * Native SQL that selects function rows granted to a user, a role or an organization through their
 * link tables; callers bind the named parameter :userid, :roleid or :orgid.
 */
package com.dalvatia.sec.common;

public interface OracleSqlConsts {
	/**
	 * 查找用户权限
	 */
	String queryFunctionByUser = "select f.* from T_DALVATIA_FUNC f join T_DALVATIA_USER_FUNC ufc on f.id=ufc.fid where ufc.userid=:userid";
	/**
	 * 查找用户角色的权限
	 */
	String queryFunctionByRole = "select f.* from T_DALVATIA_FUNC f join T_DALVATIA_ROLE_FUNC rfc on f.id=rfc.fid where rfc.rid=:roleid";
	/**
	 * 查找用户对应组织的权限
	 */
	String queryFunctionByOrg = "select f.* from T_DALVATIA_FUNC f join T_DALVATIA_ORG_FUNC ofc on f.id=ofc.fid where ofc.orgid=:orgid ";
}
