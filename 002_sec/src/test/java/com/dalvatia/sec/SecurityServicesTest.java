/*
 * Spring integration tests of the security services, run in the sec-test.xml context. Each test
 * builds its own users, roles, orgs, menus and functions through securityMgr. The tests check
 * login-name lookup, role replacement, the Shiro permissions and menus derived from user, org and
 * role grants, and paging through QueryService. The @After method clears Shiro's thread binding so
 * that one test's login does not leak into the next.
 */
package com.dalvatia.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.utils.SystemParam;
import com.dalvatia.sec.code.entity.CodeEntity;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.menu.entity.FunctionEntity;
import com.dalvatia.sec.menu.entity.MenuEntity;
import com.dalvatia.sec.org.entity.OrgEntity;
import com.dalvatia.sec.role.entity.RoleEntity;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.user.entity.UserEntity;
import com.dalvatia.util.Reflections;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.crypto.hash.Sha256Hash;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * 权限服务按XtSecurityConfiguration的组装方式运行在H2上
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:sec-test.xml")
public class SecurityServicesTest {

	@Autowired
	private SecurityMgr securityMgr;

	@Autowired
	private QueryService queryService;

	@After
	public void unbind() {
		ThreadContext.remove();
	}

	@Test
	public void loginNameLookupFindsOnlyValidUsers() {
		// The two users share an org and differ only in the valid flag, and the lookup must find
		// only the valid one.
		user("valid1", "o1", true);
		user("invalid1", "o1", false);
		assertNotNull(securityMgr.userService().findByUname("valid1"));
		assertNull(securityMgr.userService().findByUname("invalid1"));
	}

	@Test
	public void saveUserRolesReplacesTheSet() {
		UserEntity u = user("roles1", "o1", true);
		String r1 = role("r1").getId(), r2 = role("r2").getId(), r3 = role("r3").getId();
		// Saves two roles, then one: the second call must replace the set, leaving only r3, rather
		// than add to it.
		securityMgr.userService().saveUserRoles(u.getId(), new String[] { r1, r2 });
		assertEquals(2, securityMgr.roleService().findByUserId(u.getId()).size());
		securityMgr.userService().saveUserRoles(u.getId(), new String[] { r3 });
		List<Role> roles = securityMgr.roleService().findByUserId(u.getId());
		assertEquals(1, roles.size());
		assertEquals(r3, roles.get(0).getId());
	}

	@Test
	public void userOrgAndRoleGrantsGiveRealmPermissionsAndMenus() {
		// The assertions below expect permission strings of the form
		// appName:menuCode:functionCode, so appName is set to oa before any check.
		Reflections.setFieldValue(SystemParam.class, "appName", "oa");
		OrgEntity org = new OrgEntity();
		org.setPid("00");
		org.setName("办公室");
		org.setValid(true);
		org = (OrgEntity) securityMgr.orgService().save(org);
		// The user belongs to the new org, so org grants apply through the user's org id.
		UserEntity u = user("grant1", org.getId(), true);
		RoleEntity r = role("kz");
		securityMgr.userService().saveUserRoles(u.getId(), new String[] { r.getId() });

		MenuEntity top = menu("00", "grsw", false);
		MenuEntity granted = menu(top.getId(), "dbfw", true);
		menu(top.getId(), "other", true);
		// main, add and del are each granted by a different route (user, org, role); none gets no
		// grant and must stay denied.
		FunctionEntity main = function(granted, "main"), add = function(granted, "add"), del = function(granted, "del");
		function(granted, "none");
		securityMgr.menuService().saveUserFunctionMap(u.getId(), main.getId());
		securityMgr.menuService().saveOrgFunctionMap(org.getId(), add.getId());
		securityMgr.menuService().saveRoleFunctionMap(r.getId(), del.getId());
		// The org is granted the top menu and the role is granted dbfw only; the other child menu
		// is granted to nobody.
		securityMgr.menuService().saveOrgMenuMap(org.getId(), top.getId());
		securityMgr.menuService().saveRoleMenuMap(r.getId(), granted.getId());

		// The matcher hashes the token's plain password with SHA-256 for comparison with the hex
		// digest that user() stored.
		HashedCredentialsMatcher matcher = new HashedCredentialsMatcher("SHA-256");
		// A Shiro security manager is built around the custom realm and bound to this thread, so
		// SecurityUtils.getSubject() uses it.
		DefaultSecurityManager sm = new DefaultSecurityManager(
				((DefaultSecurityMgr) securityMgr).getCustomRealm());
		((DefaultSecurityMgr) securityMgr).getCustomRealm().setCredentialsMatcher(matcher);
		ThreadContext.bind(sm);
		Subject subject = SecurityUtils.getSubject();
		// Logs in with the plain password whose hash user() stored.
		subject.login(new UsernamePasswordToken("grant1", "123456"));

		assertTrue(subject.hasRole("kz"));
		assertTrue(subject.isPermitted("oa:dbfw:main"));
		assertTrue(subject.isPermitted("oa:dbfw:add"));
		assertTrue(subject.isPermitted("oa:dbfw:del"));
		assertFalse(subject.isPermitted("oa:dbfw:none"));

		// Under top only dbfw is granted, through the role, so exactly one menu comes back and
		// other is filtered out.
		List<Menu> menus = securityMgr.findPermittedMenusByPid(top.getId());
		assertEquals(1, menus.size());
		assertEquals("dbfw", menus.get(0).getCode());
		// grsw is a pid "00" menu granted through the org, so it is expected first among the
		// accordion menus.
		assertEquals("grsw", securityMgr.menuService().findAccordionMenus().get(0).getCode());
	}

	@Test
	public void queryServicePagesASpecification() {
		for (int i = 1; i <= 3; i++) {
			CodeEntity c = new CodeEntity();
			c.setPid("page1");
			c.setCode("c" + i);
			// Codes c1, c2 and c3 get sortno 3, 2 and 1, so in ascending sortno order they come
			// back as c3, c2, c1.
			c.setSortno(4 - i);
			c.setValid(true);
			securityMgr.codeService().save(c);
		}
		Specification<CodeEntity> spec = new Specification<CodeEntity>() {
			public Predicate toPredicate(Root<CodeEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				return cb.equal(root.get("pid").as(String.class), "page1");
			}
		};
		// Page 0 of size 2 over 3 matches: the total is 3, the content holds 2, and the first
		// element is c3 with sortno 1.
		Page<CodeEntity> page = queryService.findAll(spec, new PageRequest(0, 2, new Sort("sortno")), CodeEntity.class);
		assertEquals(3, page.getTotalElements());
		assertEquals(2, page.getContent().size());
		assertEquals("c3", page.getContent().get(0).getCode());
	}

	private UserEntity user(String uname, String org, boolean valid) {
		UserEntity u = new UserEntity();
		u.setUname(uname);
		u.setName(uname);
		u.setOrg(org);
		u.setValid(valid);
		// Every test user gets the SHA-256 hex digest of 123456 as password, matching the login
		// above.
		u.setPassword(new Sha256Hash("123456").toHex());
		return (UserEntity) securityMgr.userService().save(u);
	}

	private RoleEntity role(String code) {
		RoleEntity r = new RoleEntity();
		r.setCode(code);
		r.setName(code);
		// All test roles are attached to org 00.
		r.setOrgid("00");
		r.setValid(true);
		return (RoleEntity) securityMgr.roleService().save(r);
	}

	private MenuEntity menu(String pid, String code, boolean leaf) {
		MenuEntity m = new MenuEntity();
		m.setPid(pid);
		m.setCode(code);
		m.setName(code);
		m.setLeaf(leaf);
		m.setValid(true);
		return (MenuEntity) securityMgr.menuService().save(m);
	}

	private FunctionEntity function(MenuEntity m, String code) {
		FunctionEntity f = new FunctionEntity();
		f.setMenu(m);
		f.setCode(code);
		f.setName(code);
		f.setValid(true);
		return (FunctionEntity) securityMgr.menuService().saveFunction(f);
	}
}
