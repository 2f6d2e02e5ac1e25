/*
 * Tests the workflow rules for outgoing documents by moving drafts through steps with several
 * signed-in sessions. After each move it checks where the document shows: the pending list
 * /dbfw/main, the done list /ybfw/main, /syfw/main and the search /allfw/main. The step codes
 * passed to send choose the next step. Handlers are given as comma-separated user ids from
 * FwTestSupport, and status returns the current step name, or null when the document is absent.
 */
package com.xt.gkoa.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.xt.gkoa.fwgl.vo.FwVo;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 办理规则：退回到前一环节的办理人、多人环节等全部办完、召回、归档环节结束流程；各列表中的位置
 */
public class FwHandlingTest extends FwTestSupport {

	@Test
	public void returnedDocumentIsBackAtItsEarlierHandler() throws Exception {
		// a drafts the document; b is the handler of the next step.
		MockHttpSession a = signIn("ywky"), b = signIn("ywkkz");
		String id = draft(a, "fw8-退回");
		send(a, id, "bmhg", YWKKZ);
		assertEquals("部门核稿", status(b, "/dbfw/main", id));
		// Once sent, the document shows in the drafter's done list with its current step.
		assertEquals("部门核稿", status(a, "/ybfw/main", id));
		String taskId = attr(get("/dbfw/view").session(b).param("id", id), "taskid");
		// Going back to step ng with usersStr YWKY puts the document back with its drafter.
		mvc.perform(post("/dbfw/back").session(b).param("id", id).param("taskId", taskId).param("step", "ng")
				.param("usersStr", YWKY).param("yj", "请修改")).andExpect(jsonPath("$.success").value(true));
		assertEquals("拟稿", status(a, "/dbfw/main", id));
		assertNull(status(b, "/dbfw/main", id));
		// b's done list shows the document's new current step, not the step b handled.
		assertEquals("拟稿", status(b, "/ybfw/main", id));
	}

	@Test
	public void multiHandlerStepWaitsForEveryHandler() throws Exception {
		MockHttpSession a = signIn("ywky"), b = signIn("ywkkz"), c = signIn("cwkkz");
		String id = draft(a, "fw8-会签");
		// The hq step gets two handlers given in one comma-separated string.
		send(a, id, "hq", YWKKZ + "," + CWKKZ);
		// The first countersigner's submit is accepted, but the document stays at 会签 for c and
		// leaves b's list. The step only moves on when every handler is done.
		assertEquals("审核成功", json(send(b, id, "zhkhg", YWKY), "$.message"));
		assertNull(status(b, "/dbfw/main", id));
		assertEquals("会签", status(c, "/dbfw/main", id));
		assertEquals(true, json(send(c, id, "zhkhg", YWKY), "$.success"));
		// After both have handled it, the document is at 综合科核稿 with YWKY, the user both chose.
		assertEquals("综合科核稿", status(a, "/dbfw/main", id));
	}

	@Test
	public void returnByOneCountersignerEndsTheCountersign() throws Exception {
		MockHttpSession a = signIn("ywky"), b = signIn("ywkkz"), c = signIn("cwkkz");
		String id = draft(a, "fw8-会签退回");
		send(a, id, "hq", YWKKZ + "," + CWKKZ);
		// A return by one countersigner, sent without a taskId, ends the countersign, so c's task
		// is gone too.
		mvc.perform(post("/dbfw/back").session(b).param("id", id).param("step", "ng").param("usersStr", YWKY))
				.andExpect(jsonPath("$.success").value(true));
		assertNull(status(c, "/dbfw/main", id));
		send(a, id, "bmhg", YWKKZ);
		assertEquals("部门核稿", status(b, "/dbfw/main", id));
	}

	@Test
	public void recallBringsTheDocumentBackToMyPendingList() throws Exception {
		MockHttpSession a = signIn("ywky");
		String id = draft(a, "fw8-召回");
		send(a, id, "bmhg", YWKKZ);
		// Recall by a user who did not send the document is refused with this message; only the
		// sender, a, can recall it.
		mvc.perform(post("/ybfw/recall").session(signIn("cwkkz")).param("id", id))
				.andExpect(jsonPath("$.message").value("流程已退回！"));
		mvc.perform(post("/ybfw/recall").session(a).param("id", id)).andExpect(jsonPath("$.success").value(true));
		assertEquals("拟稿", status(a, "/dbfw/main", id));
		assertNull(status(signIn("ywkkz"), "/dbfw/main", id));
	}

	@Test
	public void archiveStepEndsTheFlowAndTheListsShowItDone() throws Exception {
		MockHttpSession a = signIn("ywky"), j = signIn("jyy");
		String id = draft(a, "fw8-归档");
		send(a, id, "gd", JYY);
		assertEquals("归档", status(j, "/dbfw/main", id));
		// No next step or handlers are given because archiving ends the flow.
		assertEquals("审核成功", json(send(j, id, null, null), "$.message"));
		assertNull(status(j, "/dbfw/main", id));
		assertEquals("完成", status(j, "/ybfw/main", id));
		assertEquals("完成", status(a, "/syfw/main", id));
		// dqhj filters the search by current step, here "完成".
		List<FwVo> done = attr(get("/allfw/main").session(a).param("cx", "1").param("dqhj", "完成").param("rows", "1000"), "list");
		assertTrue(ids(done, "id").contains(id));
		mvc.perform(get("/ybfw/view").session(a).param("id", id)).andExpect(model().attributeExists("record"));
		mvc.perform(get("/ybfw/print").session(a).param("id", id)).andExpect(view().name("fwgl/ybfw/print"));
		mvc.perform(get("/ybfw/fjmain").session(a).param("id", id)).andExpect(model().attribute("fwid", id));
	}

	@Test
	public void oneUsersSearchIsNotAppliedToAnotherUsersDoneList() throws Exception {
		mvc.perform(get("/ybfw/main").session(signIn("ywky")).param("cx", "1").param("title", "fw8-各自查询"));
		// The title searched by ywky must not show up as a model attribute on ywkkz's list.
		mvc.perform(get("/ybfw/main").session(signIn("ywkkz"))).andExpect(model().attribute("title", (Object) null));
	}

	@Test
	public void anyDocumentListedInTheSearchOpensInTheDoneView() throws Exception {
		String id = draft(signIn("ywky"), "fw8-查询打开");
		MockHttpSession c = signIn("cwkkz");
		// cwkkz had no part in this draft, yet finds it in the search and can open its view and
		// print pages.
		List<FwVo> all = attr(get("/allfw/main").session(c).param("cx", "1").param("title", "fw8-查询打开").param("rows", "1000"), "list");
		assertTrue(ids(all, "id").contains(id));
		mvc.perform(get("/ybfw/view").session(c).param("id", id)).andExpect(model().attributeExists("record"));
		mvc.perform(get("/ybfw/print").session(c).param("id", id)).andExpect(view().name("fwgl/ybfw/print"));
	}
}
