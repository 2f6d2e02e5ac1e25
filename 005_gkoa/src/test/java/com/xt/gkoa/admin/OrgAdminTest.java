/*
 * Covers organization administration through both the /orgManage and /org URL sets: create, edit,
 * list, lazy and checked trees, attributes, grants and delete. newOrg creates an org and finds its
 * id by name through the org service. Deleting an org must also drop its menu grants.
 */
package com.xt.gkoa.admin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.dalvatia.core.org.entity.Org;

import java.util.HashSet;

import org.junit.Test;

/**
 * 机构：新增编辑、下级列表与树、删除、属性、授权
 */
public class OrgAdminTest extends AdminTestBase {

	/** 在上级pid下新增机构，返回其id */
	private String newOrg(String pid, String name) throws Exception {
		ok("/orgManage/save", "pid", pid, "name", name, "sortno", "5", "remark", "备注");
		for (Org o : sm().orgService().findValidOrgsByPid(pid)) {
			if (name.equals(o.getName())) {
				return o.getId();
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void orgsAreCreatedEditedBrowsedAndDeleted() throws Exception {
		assertEquals("财务科", prop(modelOf(admin, "/orgManage/add", "pid", "o_cwk").get("precord"), "name"));
		// Root "00" has no org record, so the add page shows "无" as the parent name.
		assertEquals("无", prop(modelOf(admin, "/orgManage/add", "pid", "00").get("precord"), "name"));
		assertEquals("无", prop(modelOf(admin, "/org/add", "pid", "00").get("precord"), "name"));
		String a = newOrg("o_cwk", "财务一组O5");
		String b = newOrg("o_cwk", "财务二组O5");
		// After this edit the code equals the new name and sortno stays 5. The save copies name
		// into code and keeps the stored sortno instead of the sent 9.
		ok("/org/save", "id", a, "name", "财务甲组O5", "sortno", "9");
		Org oa = sm().orgService().findOne(a);
		assertEquals("财务甲组O5", oa.getCode());
		assertEquals(5, oa.getSortno());
		// Sets make the comparison independent of row order.
		assertEquals(new HashSet<Object>(asList("财务甲组O5", "财务二组O5")),
				new HashSet<Object>(read(call(admin, "/orgManage/list", "pid", "o_cwk"), "$.content[*].name")));
		assertEquals(new HashSet<Object>(asList(a, b)), new HashSet<Object>(read(call(admin, "/org/lazyTree", "id", "o_cwk"), "$[*].id")));
		mvc.perform(get("/org/tree").session(admin).param("id", "00").param("orgs", "o_cwk"))
				.andExpect(jsonPath("$[?(@.id=='o_cwk')].checked").value(true));
		// Passing "ids" twice deletes both orgs in one request.
		ok("/orgManage/delete", "ids", a, "ids", b);
		assertTrue(sm().orgService().findValidOrgsByPid("o_cwk").isEmpty());
	}

	@Test
	public void anAttributeIsKeptUnderItsOrgsId() throws Exception {
		String a = newOrg("o_ywk", "业务一组O5");
		// No attribute exists yet for the new org, so opening it gives the error view.
		mvc.perform(get("/org/attr").session(admin).param("id", a)).andExpect(view().name("error"));
		ok("/org/attrsave", "org", a, "name", "电话", "value", "1234", "valid", "1");
		assertEquals("1234", prop(modelOf(admin, "/orgManage/attr", "id", a).get("record"), "value"));
		// The attribute record uses the org's id as its own id, so saving with id=a updates the
		// record created above.
		ok("/orgManage/attrsave", "id", a, "org", a, "name", "电话", "value", "5678", "valid", "0");
		assertEquals(false, prop(modelOf(admin, "/org/attr", "id", a).get("record"), "valid"));
	}

	@Test
	public void anOrgsGrantsReachItsUsersAndGoWithIt() throws Exception {
		String a = newOrg("o_ywk", "业务二组O5");
		newUser("t5o1", a, "");
		mvc.perform(get("/org/auth/" + a).session(admin)).andExpect(model().attribute("orgId", a));
		ok("/org/saveAuth", "orgId", a, "mids", "m_xtgl,m_dataPerm", "fids", "f_menu_main");
		mvc.perform(get("/org/menuAuthTree").session(admin).param("orgId", a).param("id", "m_xtgl"))
				.andExpect(jsonPath("$[?(@.id=='m_dataPerm')].checked").value(true));
		mvc.perform(get("/orgManage/menuAuthTree").session(admin).param("orgId", a).param("root", "true"))
				.andExpect(jsonPath("$[0].children[?(@.id=='m_xtgl')].checked").value(true));
		// t5o1 has no role, so this menu reaches the user only through the grant on its org.
		mvc.perform(get("/menu/authTree").session(signIn("t5o1")).param("id", "m_xtgl")).andExpect(jsonPath("$[*].text").value("数据权限"));
		mvc.perform(get("/menu/main").session(signIn("t5o1"))).andExpect(view().name("menu/main"));
		ok("/org/delete", "ids", a);
		assertTrue(sm().menuService().findValidMenuByOrgId(a).isEmpty());
	}

	@Test
	public void aCheckedRootIsNotCheckedForTheNextTree() throws Exception {
		// The checked state comes from each request's orgs parameter. The following request
		// without it must show the root unchecked.
		mvc.perform(get("/org/tree").session(admin).param("root", "true").param("orgs", "00"))
				.andExpect(jsonPath("$[0].checked").value(true));
		mvc.perform(get("/org/tree").session(admin).param("root", "true")).andExpect(jsonPath("$[0].checked").value(false));
	}

}
