/*
 * Drives menu administration. A leaf menu is created under m_xtgl and its generated id is found
 * from the list JSON. The menu is renamed, and a button is added and edited. Both are granted to a
 * new user, then the menu is deleted; the button and the grant must go with it. A second test
 * shows that a button under root "00" is refused with the error view.
 */
package com.xt.gkoa.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.dalvatia.core.menu.entity.Menu;

import org.junit.Test;

/**
 * 菜单：新增编辑、按钮、删除（连同按钮和授权）
 */
public class MenuAdminTest extends AdminTestBase {

	/**
	 * Takes the first match; a filter that matches nothing throws IndexOutOfBoundsException.
	 */
	private String idOf(String json, String path) {
		return (String) read(json, path).get(0);
	}

	@Test
	public void aMenuWithButtonsAndGrantsIsEditedAndDeleted() throws Exception {
		assertEquals("系统管理", prop(modelOf(admin, "/menu/add", "pid", "m_xtgl").get("precord"), "name"));
		ok("/menu/save", "pid", "m_xtgl", "code", "m5a", "name", "菜单M5", "url", "/m5a/main", "leaf", "1", "outLink", "0", "valid", "1", "sortno", "60");
		String mid = idOf(call(admin, "/menu/list", "pid", "m_xtgl", "rows", "100"), "$.content[?(@.code=='m5a')].id");
		// This edit changes the code itself, so later lookups go by id rather than by code.
		ok("/menu/save", "id", mid, "pid", "m_xtgl", "code", "m5b", "name", "菜单M5改", "url", "/m5b/main", "leaf", "1", "valid", "1", "sortno", "61");
		Menu m = sm().menuService().findMenu(mid);
		assertEquals("m5b", m.getCode());
		assertTrue(m.getLeaf());
		ok("/menu/saveBtn", "mid", mid, "code", "add", "name", "新增", "valid", "1", "sortno", "1");
		String fid = idOf(call(admin, "/menu/listBtn", "mid", mid), "$.content[*].id");
		// Sending the existing id with the same mid updates the button instead of adding a second
		// one.
		ok("/menu/saveBtn", "mid", mid, "id", fid, "code", "add", "name", "添加", "valid", "0", "sortno", "2");
		assertEquals("添加", prop(modelOf(admin, "/menu/editBtn", "id", fid).get("record"), "name"));
		String uid = newUser("t5m1", "o_ywk", "");
		ok("/userManage/saveUserAuth", "userId", uid, "mids", mid, "fids", fid);
		ok("/menu/delete", "ids", mid);
		assertNull(sm().menuService().findMenu(mid));
		assertNull(sm().menuService().findFunction(fid));
		// Once the menu is deleted, no node under m_xtgl may stay checked for the user.
		mvc.perform(get("/userManage/menuAuthTree").session(admin).param("userid", uid).param("id", "m_xtgl"))
				.andExpect(jsonPath("$[?(@.checked==true)]").isEmpty());
	}

	@Test
	public void aButtonNeedsItsMenu() throws Exception {
		mvc.perform(post("/menu/saveBtn").session(admin).param("mid", "00").param("code", "x")).andExpect(view().name("error"));
		mvc.perform(get("/menu/tree").session(admin).param("root", "true")).andExpect(jsonPath("$[*].id").value("00"));
	}
}
