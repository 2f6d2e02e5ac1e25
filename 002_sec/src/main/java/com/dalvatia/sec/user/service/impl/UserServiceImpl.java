/*
 * User service whose repositories are fetched by bean name in init(), which must run before any
 * other method. Links between users and roles in T_DALVATIA_ROLE_USER are written with native SQL
 * through the user dao. The org and role lookups join user, link and org tables, and return the
 * UserEntity rows typed as User.
 */
package com.dalvatia.sec.user.service.impl;

import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.user.service.UserService;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.menu.dao.MenuDao;
import com.dalvatia.sec.role.dao.RoleDao;
import com.dalvatia.sec.user.dao.UserDao;
import com.dalvatia.sec.user.entity.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

public class UserServiceImpl extends BaseSecurityService implements UserService {

	private UserDao dao;
	private RoleDao roleDao;
	private MenuDao menuDao;

	@Override
	public User findByUname(String uname) {
		return dao.findByUname(uname);
	}

	public User save(User u) {
		// Only UserEntity instances can be stored; any other User implementation fails this
		// assertion.
		Assert.isInstanceOf(UserEntity.class, u,"传入的用户对象不是UserEntity");
		return dao.save((UserEntity)u);
	}

	@Override
	public User findById(String id) {
		return dao.findById(id);
	}

	/**
	 * 角色关系表由角色一方维护，删除用户前先清空其角色，否则关系表的外键拒绝删除
	 */
	public String delete(String... ids) {
		for (String id : ids) {
			saveUserRoles(id, new String[0]);
		}
		dao.delete(ids);
		// Always returns null.
		return null;
	}

	@Transactional
	public void saveUserRoles(String userid, String[] rids) {
		
		// The one params map is reused, and "rid" is overwritten on each pass of the insert loop.
		Map<String,Object>   params = new HashMap<String,Object>();
		params.put("userid", userid);
		StringBuilder  sqlBuilder = new StringBuilder();
		// Replaces the user's whole role set: every existing link is deleted first, then one row
		// is inserted per rid, so an empty array just clears the roles.
		sqlBuilder.append("delete from T_DALVATIA_ROLE_USER where userid=:userid");
		dao.nativeUpdate(sqlBuilder.toString(), params);
		// Empties the builder so the same instance can hold the insert statement.
		sqlBuilder.setLength(0);
		sqlBuilder.append("insert into T_DALVATIA_ROLE_USER(userid,rid)values(:userid,:rid) ");
		
		for(String rid : rids){
			params.put("rid", rid);
			dao.nativeUpdate(sqlBuilder.toString(), params);
		}
	}

	@Transactional
	public void deleteUserRoles(String userid, String[] rids) {
		Map<String,Object>   params = new HashMap<String,Object>();
		params.put("userid", userid);
		StringBuilder  sqlBuilder = new StringBuilder();
		sqlBuilder.append("delete from T_DALVATIA_ROLE_USER where userid=:userid and rid=:rid");
		for(String rid : rids){
			params.put("rid", rid);
			dao.nativeUpdate(sqlBuilder.toString(), params);
		}

	}

	@Override
	public void init() {
		// Bean map keys must match these names, and a missing bean fails the assertions below.
		dao = (UserDao) getBeans().get("userDao");
		roleDao = (RoleDao) getBeans().get("roleDao");
		menuDao = (MenuDao) getBeans().get("menuDao");
		Assert.notNull(dao);
		Assert.notNull(roleDao);
		Assert.notNull(menuDao);
	}

	public List<User> findByOrg(String orgId) {
		return dao.findByOrgOrderBySortnoAsc(orgId);
	}

	public List<User> findByOrgAndRoleCode(String orgId, List<String> roleCodes) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orgid", orgId);
		// The list is bound to the IN clause and compared against ru.rid, so it must hold role
		// ids.
		params.put("roleid", roleCodes);
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("select u.* from T_DALVATIA_USER u join T_DALVATIA_ROLE_USER ru on u.id=ru.userid where ru.rid in :roleid and u.org=:orgid order by u.sortno");
		List<UserEntity> mes = dao.nativeQuery(sqlBuilder.toString(), UserEntity.class, params);
		// Copied element by element because a List<UserEntity> cannot be returned as a List<User>.
		List<User> ms = new ArrayList<User>(mes.size());
		for (UserEntity me : mes) {
			ms.add(me);
		}
		return ms;
	}

	public List<User> findByRole(String roleId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("roleId", roleId);
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append(
				"select u.* from T_DALVATIA_USER u inner join T_DALVATIA_ROLE_USER ru on u.id=ru.userid inner join t_dalvatia_org org on u.org = org.id where ru.rid=:roleId order by org.sortno,u.sortno");
		List<UserEntity> mes = dao.nativeQuery(sqlBuilder.toString(), UserEntity.class, params);
		List<User> ms = new ArrayList<User>(mes.size());
		for (UserEntity me : mes) {
			ms.add(me);
		}
		return ms;
	}
}
