/*
 * Tests the to-do list. An outgoing document drafted and sent to another user shows in the
 * sender's list under every filter except sw, and in the recipient's distribution list. types
 * turns each WorkItem in the /db/main model into process name and business key. The dblx endpoint
 * is checked for its type count and its keyword filter.
 */
package com.xt.gkoa.wf;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.dalvatia.core.wf.WorkItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 待办事项：我的各类待办（含发文分发），按待办类型过滤；待办类型列表
 */
public class DbylCtlTest extends WfTestSupport {

	@Test
	public void myPendingItemsOfEveryTypeAreListedAndFilteredByType() throws Exception {
		MockHttpSession s = signIn("zhky");
		String id = newFw(s, "wf6-待办");
		// Sending to ZHKFKZ creates a distribution item for that user.
		mvc.perform(post("/dbfw/send").session(s).param("ids", id).param("userto", ZHKFKZ));
		assertTrue(types(s, "").contains("发文:" + id));
		assertTrue(types(s, "fw").contains("发文:" + id));
		assertTrue(!types(s, "sw").contains("发文:" + id));
		List<String> ff = types(signIn("zhkfkz"), "ff");
		// The distribution item's business key comes back as null, so it reads 分发:null.
		assertTrue(ff.contains("分发:null"));
		assertTrue(!ff.contains("发文:" + id));
	}

	@Test
	public void theToDoTypesAreTheProcessKeysAndDistribution() throws Exception {
		MockHttpSession s = signIn("zhky");
		// There are 15 types in all; filtering by 发 returns fw first, then ff.
		mvc.perform(get("/db/dblx").session(s)).andExpect(jsonPath("$.length()").value(15));
		mvc.perform(get("/db/dblx").session(s).param("q", "发")).andExpect(jsonPath("$[0].code").value("fw"))
				.andExpect(jsonPath("$[1].code").value("ff"));
	}

	/** 待办列表的“类型:业务id” */
	private List<String> types(MockHttpSession s, String key) throws Exception {
		List<String> r = new ArrayList<String>();
		// An empty key lists items of every type; a type code such as fw limits the list to that
		// type.
		for (WorkItem w : this.<List<WorkItem>> model(get("/db/main").session(s).param("key", key), "list")) {
			r.add(w.getProcessName() + ":" + w.getBizKey());
		}
		return r;
	}
}
