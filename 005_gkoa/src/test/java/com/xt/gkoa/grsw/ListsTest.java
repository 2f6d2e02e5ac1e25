/*
 * Exercises three per-user list modules through one round trip in crud: save, search by name, open
 * edit and add pages, rename, check another user's view, then delete. crud takes each module's
 * base path, its search parameter name and its detail view. Every search reads the "list" model
 * attribute of the module's main page through list. The certificate test then reuses the id that
 * crud returns to save a reason and to check the JSON pick list.
 */
package com.xt.gkoa.grsw;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.xt.gkoa.AbstractWebTest;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.mock.web.MockHttpSession;

/**
 * 我的单位、个人意见、个人证明：按名称查询、新增、修改、删除，只见本人的
 */
public class ListsTest extends AbstractWebTest {

	@Test
	public void myUnits() throws Exception {
		crud("/dwxx", "searchname", "grsw/dw/detail");
	}

	@Test
	public void myOpinions() throws Exception {
		crud("/gryj", "yjname", "grsw/gryj/detail");
	}

	@Test
	public void myCertificatesAndTheirPickList() throws Exception {
		String id = crud("/zm", "name", "grsw/zm/detail");
		MockHttpSession s = signIn("zhkfkz");
		// Saving with an existing id updates that certificate, and the JSON reply echoes the saved
		// entity under attrs.zm, so the reason can be checked without another query.
		mvc.perform(post("/zm/save").session(s).param("id", id).param("name", "zm-" + id).param("reason", "因公"))
				.andExpect(jsonPath("$.attrs.zm.reason").value("因公"));
		// The pick list is a JSON array; the filter selects the entry with this id and expects its
		// text to be the name saved just above.
		mvc.perform(get("/zm/list").session(s)).andExpect(jsonPath("$[?(@.id=='" + id + "')].text").value("zm-" + id));
	}

	/** 存两条（一条名称为空），按名称查到一条，改名，删除后查不到；别人看不到；返回改过名的那条的id */
	private String crud(String base, String search, String detailView) throws Exception {
		MockHttpSession s = signIn("zhkfkz");
		// A random name makes the search match only this run's record, so the count of 1 holds on
		// a shared database.
		String name = UUID.randomUUID().toString();
		mvc.perform(post(base + "/save").session(s).param("name", name)).andExpect(jsonPath("$.success").value(true));
		// The empty-name save only has to succeed; the search by the random name below must not
		// return it.
		mvc.perform(post(base + "/save").session(s).param("name", "")).andExpect(jsonPath("$.success").value(true));
		List<?> found = list(s, base, search, name);
		assertEquals(1, found.size());
		// List elements are read through List<?>, so the id is taken as a bean property rather
		// than through a typed getter.
		String id = (String) new BeanWrapperImpl(found.get(0)).getPropertyValue("id");
		// The certificate edit page exposes its record as "zm", the other modules as "op".
		mvc.perform(get(base + "/edit").session(s).param("id", id)).andExpect(model().attributeExists(detailView
				.endsWith("zm/detail") ? "zm" : "op"));
		mvc.perform(get(base + "/add").session(s)).andExpect(view().name(detailView));
		mvc.perform(post(base + "/save").session(s).param("id", id).param("name", name + "x"));
		assertEquals(1, list(s, base, search, name + "x").size());
		// Another user searching the same name must see nothing, because each list shows only its
		// owner's records.
		assertEquals(0, list(signIn("ywky"), base, search, name).size());
		String other = UUID.randomUUID().toString();
		// A second record is created only to be deleted, so the renamed one survives and can be
		// returned.
		mvc.perform(post(base + "/save").session(s).param("name", other));
		String otherId = (String) new BeanWrapperImpl(list(s, base, search, other).get(0)).getPropertyValue("id");
		// Delete takes the record ids in the ids parameter and answers with JSON success.
		mvc.perform(post(base + "/delete").session(s).param("ids", otherId)).andExpect(jsonPath("$.success").value(true));
		assertEquals(0, list(s, base, search, other).size());
		return id;
	}

	private List<?> list(MockHttpSession s, String base, String search, String name) throws Exception {
		// The main page is called with the module's own search parameter name, and only its "list"
		// model attribute is read.
		return (List<?>) mvc.perform(get(base + "/main").session(s).param(search, name)).andReturn().getModelAndView()
				.getModel().get("list");
	}
}
