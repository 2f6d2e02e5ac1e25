/*
 * Exercises the asset register pages without a workflow: assets are added or updated through one
 * add endpoint, looked up through the main list one filter parameter at a time, scrapped and
 * deleted. Rows are matched by a random unique name; count and find walk the returned list by
 * name, and find returns null when nothing matches. An admin sees every asset, while an ordinary
 * user's list holds only assets saved under their own name.
 */
package com.xt.gkoa.qlgk;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.AbstractWebTest;
import com.xt.gkoa.qlgk.zcgl.vo.ZcVo;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 资产台账：登记、修改、按条件查询、报废、删除；非管理员只见自己使用的；资产类别
 */
public class ZcglTest extends AbstractWebTest {

	@Test
	public void registerEditScrapAndDeleteAssets() throws Exception {
		MockHttpSession admin = signIn("admin");
		String name = "zc14-" + UUID.randomUUID();
		// An empty id makes add create a record; the two assets differ in category, user and
		// department so the later filters can tell them apart.
		add(admin, "", name, "1", "业务科科员", "o_ywk");
		add(admin, "", name, "2", "系统管理员", "o_zhk");
		List<ZcVo> all = list(admin, "syuser", "");
		assertEquals(2, count(all, name));
		List<ZcVo> mine = list(signIn("ywky"), "syuser", "");
		// The clerk sees only the asset saved under their own name, with status 0 before any
		// scrapping.
		assertEquals(1, count(mine, name));
		ZcVo a = find(mine, name);
		assertEquals("业务科", a.getOrgname());
		assertEquals("0", a.getStatus());

		// Passing an existing id updates that asset in place, here renaming it and moving it to
		// category 3 so the zcfl filter finds it there.
		add(admin, a.getId(), name + "x", "3", "业务科科员", "o_ywk");
		assertEquals("3", find(list(admin, "zcfl", "3"), name + "x").getZcfl());
		// The control call with method destroy scraps the asset, after which the zcstatus filter 1
		// finds it.
		mvc.perform(post("/zcgl/control").session(admin).param("id", a.getId()).param("method", "destroy"))
				.andExpect(jsonPath("$.success").value(true));
		assertEquals("1", find(list(admin, "zcstatus", "1"), name + "x").getStatus());

		mvc.perform(post("/zcgl/delete").session(admin).param("ids", a.getId())).andExpect(jsonPath("$.success").value(true));
		assertEquals(0, count(list(admin, "syuser", ""), name + "x"));
		// The bm filter takes a comma-separated list of departments; the second asset, under
		// o_zhk, remains after the first was deleted.
		assertEquals(1, count(list(admin, "bm", "o_zhk,o_cwk"), name));
	}

	@Test
	public void categoryListIsTheZcflCodeTable() throws Exception {
		// The category endpoint returns code-table entries whose parent code is ZCFL, and the test
		// fixes which entry comes second.
		mvc.perform(get("/zcgl/showZcfl").session(signIn("ywky"))).andExpect(jsonPath("$[0].pcode").value("ZCFL"))
				.andExpect(jsonPath("$[1].text").value("家具"));
	}

	/**
	 * The first add leaves out zcbh, ggxh and saveuserid, and the update sends an empty orgid;
	 * both still succeed and the update changes the category.
	 */
	@Test
	public void optionalFieldsAndTheDepartmentMayBeLeftOut() throws Exception {
		MockHttpSession admin = signIn("admin");
		String name = "zc14-" + UUID.randomUUID();
		mvc.perform(post("/zcgl/add").session(admin).param("id", "").param("zcname", name).param("zclb", "1")
				.param("saveusername", "业务科科员").param("orgid", "o_ywk").param("gzdate", "2026-03-01"))
				.andExpect(jsonPath("$.success").value(true));
		ZcVo a = find(list(admin, "syuser", ""), name);
		add(admin, a.getId(), name, "2", "业务科科员", "");
		assertEquals("2", find(list(admin, "syuser", ""), name).getZcfl());
	}

	/**
	 * Creates a user whose display name has lowercase letters, saves an asset under that display
	 * name, and checks that the user, once signed in, finds it in their own list.
	 */
	@Test
	public void aUserWhoseNameHasLowercaseLettersSeesTheirOwnAssets() throws Exception {
		MockHttpSession admin = signIn("admin");
		mvc.perform(post("/userManage/save").session(admin).param("name", "Li Ming").param("uname", "zc14lm").param("org", "o_ywk")
				.param("valid", "1").param("sortno", "90").param("roleId", "40289e0e4bc88d8d014bc894f0ae0005"));
		String name = "zc14-" + UUID.randomUUID();
		add(admin, "", name, "1", "Li Ming", "o_ywk");
		assertEquals(1, count(list(signIn("zc14lm"), "syuser", ""), name));
	}

	/**
	 * saveuserid is always sent empty, so the asset's user is given only by saveusername.
	 */
	private void add(MockHttpSession s, String id, String name, String zclb, String user, String org) throws Exception {
		mvc.perform(post("/zcgl/add").session(s).param("id", id).param("zcname", name).param("zcbh", "BH1").param("zclb", zclb)
				.param("ggxh", "X").param("saveuserid", "").param("saveusername", user).param("orgid", org)
				.param("gzdate", "2026-03-01")).andExpect(jsonPath("$.success").value(true));
	}

	@SuppressWarnings("unchecked")
	private List<ZcVo> list(MockHttpSession s, String param, String value) throws Exception {
		return (List<ZcVo>) mvc.perform(get("/zcgl/main").session(s).param(param, value).param("rows", "1000")).andReturn()
				.getModelAndView().getModel().get("list");
	}

	private static int count(List<ZcVo> list, String name) {
		int n = 0;
		for (ZcVo vo : list) {
			n += name.equals(vo.getName()) ? 1 : 0;
		}
		return n;
	}

	private static ZcVo find(List<ZcVo> list, String name) {
		for (ZcVo vo : list) {
			if (name.equals(vo.getName())) {
				return vo;
			}
		}
		return null;
	}
}
