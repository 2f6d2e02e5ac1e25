/*
 * Checks personal contacts, kept per user under /txl, and the unit directory under /dwtxl, which
 * is filled directly through GrxxService. A contact is visible only to its owner. The directory
 * filters by name and by a comma-separated department list, and does not list the entry 省局管理员.
 */
package com.xt.gkoa.admin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.xt.gkoa.grsw.grxx.entity.GrxxEntity;
import com.xt.gkoa.grsw.grxx.service.GrxxService;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 通讯录：个人联系人只属本人；单位通讯录按姓名和部门查询
 */
public class TxlAdminTest extends AdminTestBase {

	@Test
	public void contactsBelongToTheirOwner() throws Exception {
		newUser("t5t1", "o_ywk", "");
		newUser("t5t2", "o_ywk", "");
		MockHttpSession me = signIn("t5t1");
		call(me, "/txl/save", "name", "联系人T5甲", "orgname", "省厅", "mobile", "1380");
		call(me, "/txl/save", "name", "联系人T5乙", "orgname", "市局");
		// "t5甲" finds "联系人T5甲", so the name search matches a substring and ignores letter case.
		assertEquals(asList("联系人T5甲"), prop(modelOf(me, "/txl/main", "lxrname", "t5甲").get("txlList"), "name"));
		mvc.perform(get("/txl/add").session(me)).andExpect(view().name("grsw/mytxl/detail"));
		String id = (String) ((java.util.List<?>) prop(modelOf(me, "/txl/main", "lxrname", "T5乙").get("txlList"), "id")).get(0);
		// Another user opening this contact gets the error view.
		mvc.perform(get("/txl/edit").session(signIn("t5t2")).param("id", id)).andExpect(view().name("error"));
		call(me, "/txl/save", "id", id, "name", "联系人T5乙", "tel", "0871");
		assertEquals("0871", prop(modelOf(me, "/txl/edit", "id", id).get("txl"), "tel"));
		call(me, "/txl/delete", "ids", id);
		assertEquals(asList(), prop(modelOf(me, "/txl/main", "lxrname", "T5乙").get("txlList"), "name"));
	}

	@Test
	public void unitDirectoryFiltersByNameAndDepartmentsAndHidesTheAdministrator() throws Exception {
		GrxxService grxx = context.getBean(GrxxService.class);
		for (String[] p : new String[][] { { "目录T5甲", "综合科" }, { "目录T5乙", "业务科" }, { "目录T5丙", "财务科" }, { "省局管理员", "综合科" } }) {
			GrxxEntity g = new GrxxEntity();
			g.setName(p[0]);
			g.setDepartment(p[1]);
			grxx.save(g);
		}
		// 目录T5丙 is left out by the department filter, and 省局管理员 does not contain "t5".
		assertEquals(asList("目录T5甲", "目录T5乙"), prop(modelOf(admin, "/dwtxl/main", "name", "t5", "department", "综合科,业务科").get("list"), "name"));
		// Even a search for its exact name must return an empty list for 省局管理员.
		assertEquals(asList(), prop(modelOf(admin, "/dwtxl/main", "name", "省局管理员").get("list"), "name"));
		mvc.perform(get("/dwtxl/bm").session(admin)).andExpect(view().name("grsw/txl/bm"));
	}
}
