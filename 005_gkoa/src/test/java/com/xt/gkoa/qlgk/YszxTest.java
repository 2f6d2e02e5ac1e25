/*
 * Runs a budget execution record through all its steps with one send-back, each request made as
 * the user who holds the task. pass returns the next handler's id, which serves both to open a
 * session through as and as the usersStr target of the send-back. At the end the view entity holds
 * each step's opinions in its own column.
 */
package com.xt.gkoa.qlgk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.qlgk.yszx.entity.YszxEntity;
import com.xt.gkoa.qlgk.yszx.vo.YszxVo;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 预算执行：登记后经五个环节到结束，领导审批退回部门负责人一次；各环节意见进各自栏目；结束后可删除
 */
public class YszxTest extends FlowTestBase {

	@Test
	public void executionRunsThroughAllStepsWithASendBack() throws Exception {
		MockHttpSession s = signIn("ywky");
		String title = "ys14-" + UUID.randomUUID();
		String id = json(mvc.perform(post("/yszx/save").session(s).param("title", title).param("reason", "追加预算")).andReturn(),
				"$.attrs.id");
		assertEquals(1, list(s, title).size());
		String head = pass(s, "yszx", id, task(s, "yszx", id)[0], "opStr", "提交");
		// The department head's opinion moves the record to leader approval, and the leader
		// session comes from the handler that pass returns.
		MockHttpSession leader = as(pass(as(head), "yszx", id, task(as(head), "yszx", id)[0], "opStr", "部门意见"));
		assertEquals("领导审批", task(leader, "yszx", id)[1]);
		// Sending back to step bmfzrsh with the head's id returns the task to the department head,
		// so runToEnd starts there and lists that step first.
		mvc.perform(post("/yszx/back").session(leader).param("id", id).param("opStr", "补充材料").param("step", "bmfzrsh")
				.param("usersStr", head)).andExpect(jsonPath("$.success").value(true));
		assertEquals(Arrays.asList("部门负责人审核", "领导审批", "厅务会议研究", "拟文会同省发改委下过计划"), runToEnd(as(head), "yszx", id, "opStr"));

		YszxEntity vo = (YszxEntity) model(s, get("/yszx/view").param("id", id)).get("vo");
		// Each opinion column gathers text from every pass through its step, so the leader column
		// holds both the send-back reason and the final agreement.
		assertTrue(vo.getBmopinion().contains("部门意见") && vo.getBmopinion().contains("同意"));
		assertTrue(vo.getLdopinion().contains("补充材料") && vo.getLdopinion().contains("同意"));
		assertTrue(vo.getTwhopinion().contains("同意") && vo.getJhopinion().contains("同意"));
		assertEquals("完成", list(s, title).get(0).getStatus());
		assertEquals(title, jggk(id).getTitle());
		mvc.perform(post("/yszx/delete").session(s).param("ids", id)).andExpect(jsonPath("$.success").value(true));
		assertTrue(list(s, title).isEmpty());
	}

	@SuppressWarnings("unchecked")
	private List<YszxVo> list(MockHttpSession s, String title) throws Exception {
		return (List<YszxVo>) model(s, get("/yszx/main").param("title", title)).get("list");
	}
}
