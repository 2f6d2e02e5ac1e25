/*
 * Covers role administration. A role is created, renamed and listed, assigned to a new user, and
 * shown checked in the tree. The role is then deleted, and the user must no longer hold it. The
 * second test shows a role's user refused on /menu/main until menu and function grants are saved
 * for the role.
 */
package com.xt.gkoa.admin;

import static java.util.Arrays.asList;
import static org.hamcrest.CoreMatchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.dalvatia.core.role.entity.Role;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.Test;

/**
 * 角色：列表、新增编辑、角色用户、选择树、删除；角色授权生效为权限字符串
 */
public class RoleAdminTest extends AdminTestBase {

	/** 新增角色，返回其id */
	private String newRole(String name) throws Exception {
		// The role's code is taken from its name, so a lookup by code finds it; the first match is
		// used.
		ok("/role/save", "name", name, "sortno", "50");
		return sm().roleService().findByCode(name).get(0).getId();
	}

	@Test
	public void rolesAreListedEditedShowTheirUsersAndAreDeleted() throws Exception {
		String id = newRole("角色R5a");
		ok("/role/save", "id", id, "name", "角色R5b", "sortno", "51");
		Role r = sm().roleService().findById(id);
		assertEquals("角色R5b", r.getCode());
		// A role saved without an org gets orgid "00".
		assertEquals("00", r.getOrgid());
		java.util.Map<String, Object> m = modelOf(admin, "/role/main", "rows", "100", "menuId", "m_role");
		assertTrue(((java.util.List<?>) prop(m.get("list"), "name")).contains("角色R5b"));
		// menuPath is built from menuId m_role as the parent menu name, " > ", then the menu's own
		// name.
		assertEquals("系统管理 > 角色管理", m.get("menuPath"));
		newUser("t5r1", "o_ywk", id);
		assertEquals(asList("t5r1"), prop(modelOf(admin, "/role/roleUsers/" + id).get("list"), "uname"));
		mvc.perform(get("/role/tree").session(admin).param("roles", id)).andExpect(jsonPath("$[?(@.id=='" + id + "')].checked").value(true));
		ok("/role/delete", "ids", id);
		assertNull(sm().roleService().findById(id));
		// Deleting the role must also remove the user's link to it.
		assertEquals(0, sm().roleService().findByUserId(sm().userService().findByUname("t5r1").getId()).size());
	}

	@Test
	public void aRolesGrantsBecomeItsUsersPermissions() throws Exception {
		String id = newRole("角色R5c");
		newUser("t5r2", "o_ywk", id);
		// Without grants the handler throws UnauthorizedException. That exception becomes the
		// error view and is placed in the model as "exception".
		mvc.perform(get("/menu/main").session(signIn("t5r2"))).andExpect(view().name("error"))
				.andExpect(model().attribute("exception", instanceOf(UnauthorizedException.class)));
		mvc.perform(get("/auth/roleAuth").session(admin)).andExpect(view().name("auth/roleAuth"));
		mvc.perform(get("/role/auth/" + id).session(admin)).andExpect(model().attribute("roleId", id));
		ok("/role/saveAuth", "roleid", id, "mids", "m_xtgl,m_menu", "fids", "f_menu_main");
		mvc.perform(get("/role/menuAuthTree").session(admin).param("roleid", id).param("id", "m_xtgl"))
				.andExpect(jsonPath("$[?(@.id=='m_menu')].children[0].checked").value(true));
		// A fresh login for t5r2 now reaches menu/main through the role's grant of f_menu_main.
		mvc.perform(get("/menu/main").session(signIn("t5r2"))).andExpect(view().name("menu/main"));
	}
}
