/*
 * Exercises user administration through MockMvc, mostly as the admin session from AdminTestBase.
 * It covers creating users with roles, listing them by org, editing, deleting, replacing and
 * removing role sets, changing and resetting passwords, and granting menus and functions to a user
 * directly. Each test makes its own uname (t5u1 to t5u5) and works only on the id it gets back.
 * Requests go through the base-class helpers ok, call, modelOf and read, while sm() reaches the
 * services to check what was stored.
 */
package com.xt.gkoa.admin;

import static java.util.Arrays.asList;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.xt.gkoa.common.BaseWebCtl;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 用户：新增编辑（含角色）、列表、删除、角色管理、密码、直接授权
 */
public class UserAdminTest extends AdminTestBase {

	/**
	 * Role id used as the only role for most new users, and as the second entry in the first
	 * test's role list.
	 */
	private static final String PTYH = "40289e0e4bc88d8d014bc894f0ae0005";

	@Test
	public void newUserWithRolesIsListedAndSignsInWithTheDefaultPassword() throws Exception {
		// The role argument is a comma-separated id list, so this user starts with two roles,
		// which is the count asserted at the end.
		String id = newUser("t5u1", "o_ywk", "r_kz," + PTYH);
		Map<String, Object> m = modelOf(admin, "/userManage/main", "orgid", "o_ywk", "rows", "100");
		// prop returns one list per property for the rows, so the new id's index in the "id" list
		// picks the same row in the "rolename" list.
		int i = ((java.util.List<?>) prop(m.get("list"), "id")).indexOf(id);
		assertThat((String) ((java.util.List<?>) prop(m.get("list"), "rolename")).get(i), containsString("科长"));
		// The new user can sign in before any password has been set for it.
		signIn("t5u1");
		// Passing the existing id makes this an edit. The org moves from o_ywk to o_cwk, and
		// although roleId is sent empty, the two roles are still expected afterwards.
		ok("/userManage/save", "id", id, "name", "改名", "uname", "t5u1", "org", "o_cwk", "valid", "0", "sortno", "1", "roleId", "");
		assertEquals("财务科", sm().userService().findById(id).getOrgName());
		assertEquals(2, sm().roleService().findByUserId(id).size());
	}

	@Test
	public void oldScreenSavesListsAndDeletesAUserWithRolesAndGrants() throws Exception {
		assertEquals("财务科", prop(modelOf(admin, "/user/add", "orgid", "o_cwk").get("record"), "orgName"));
		ok("/user/save", "name", "旧屏用户", "uname", "t5u2", "org", "o_cwk", "valid", "1");
		String id = sm().userService().findByUname("t5u2").getId();
		mvc.perform(get("/user/list").session(admin).param("orgid", "o_cwk").param("username", "t5u2").param("valid", "1"))
				.andExpect(jsonPath("$.content[*].id").value(id)).andExpect(jsonPath("$.content[0].valid").value("1"));
		ok("/user/addRoles", "uid", id, "rids", "r_kz");
		// 直接授予用户的功能存入用户的功能表
		ok("/user/saveRoleAuth", "userId", id, "mids", "m_menu", "fids", "f_menu_main");
		// Functions granted directly are read back per user, so f_menu_main comes first here.
		assertEquals("f_menu_main", sm().menuService().findValidFunctionByUserId(id).get(0).getId());
		ok("/user/delete", "ids", id);
		assertNull(sm().userService().findById(id));
	}

	@Test
	public void addRolesReplacesTheSetAndDeleteRolesRemovesThePairs() throws Exception {
		String id = newUser("t5u3", "o_ywk", PTYH);
		mvc.perform(get("/userManage/roleManager").session(admin).param("id", id)).andExpect(view().name("user/roleManager"));
		// Both r_kz and r_jld must be offered for org "00" before they are assigned.
		assertTrue(read(call(admin, "/user/listRoles", "oid", "00", "uid", id), "$[*].id").containsAll(asList("r_kz", "r_jld")));
		// rids is repeated to send two roles. The user started with only PTYH, so ending with r_kz
		// alone shows that the set was replaced rather than added to.
		ok("/userManage/addRoles", "uid", id, "rids", "r_kz", "rids", "r_jld");
		ok("/user/deleteRoles", "uid", id, "rids", "r_jld");
		// A single expected value on a [*] path only matches when exactly one role id remains.
		mvc.perform(get("/userManage/listUserRoles").session(admin).param("userid", id)).andExpect(jsonPath("$.content[*].id").value("r_kz"));
	}

	@Test
	public void ownPasswordChangeNeedsTheOldOneAndResetRestoresIt() throws Exception {
		String id = newUser("t5u4", "o_ywk", PTYH);
		MockHttpSession s = signIn("t5u4");
		// A wrong old password is answered with a message, checked in the raw response text.
		assertThat(call(s, "/userManage/changePwd", "oldPassword", "x", "newPassword", "abc"), containsString("输入的旧密码不正确"));
		// "123456" is the password a new user starts with. The stored value must become
		// SHA256Encrypt of the new password.
		call(s, "/user/changePwd", "oldPassword", "123456", "newPassword", "abc");
		assertEquals(BaseWebCtl.SHA256Encrypt("abc"), sm().userService().findById(id).getPassword());
		ok("/userManage/resetPwd", "id", id);
		// signIn works again only if the reset restored the password that signIn uses.
		signIn("t5u4");
	}

	@Test
	public void directGrantsPageTreeAndPickLists() throws Exception {
		String id = newUser("t5u5", "o_ywk", PTYH);
		mvc.perform(get("/userManage/auth/" + id).session(admin)).andExpect(model().attribute("orgid", "o_ywk"));
		// mids takes comma-separated menu ids. fids is empty, so only menus are granted.
		ok("/userManage/saveUserAuth", "userId", id, "mids", "m_xtgl,m_code", "fids", "");
		// The filter selects the m_code child under m_xtgl, which must come back checked.
		mvc.perform(get("/userManage/menuAuthTree").session(admin).param("userid", id).param("id", "m_xtgl"))
				.andExpect(jsonPath("$[?(@.id=='m_code')].checked").value(true));
		// In the user's own session, m_xtgl shows exactly one child: the single granted menu
		// m_code.
		mvc.perform(get("/menu/authTree").session(signIn("t5u5")).param("id", "m_xtgl")).andExpect(jsonPath("$[*].text").value("数据字典"));
		mvc.perform(get("/userManage/showRole").session(admin)).andExpect(jsonPath("$[*].id", hasItem("r_kz")));
		mvc.perform(get("/userManage/showOrg").session(admin)).andExpect(jsonPath("$[*].id", hasItem("o_ywk")));
	}
}
