/*
 * Drives the annual budget workflow through MockMvc: a signed-in clerk uploads an attachment,
 * saves a budget that references it, and the record is moved step by step through the engine by
 * helpers of the base class. Each test makes its title unique with a random UUID, so the title
 * filter on the list page finds only that test's rows. The list helper's ctl value 1 finds a
 * record still in the flow and 2 finds it once finished. The step name that task returns shows
 * where the flow stands after each submit or send-back.
 */
package com.xt.gkoa.qlgk;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.qlgk.ndys.vo.NdysVo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 年度预算：编制（带附件）、待办、退回编制人、重新提交直到结束；只在编制预算环节能删除
 */
public class NdysTest extends FlowTestBase {

	@Test
	public void budgetRunsToTheEndWithOneSendBack() throws Exception {
		MockHttpSession s = signIn("ywky");
		// The upload returns the new attachment's id under attrs.acc.id; passing it as accid on
		// save links the file to the budget, and the edit page then reports one entry in fjList.
		String acc = json(mvc.perform(fileUpload("/ndys/saveFile").file(new MockMultipartFile("file", "ys.txt", "text/plain",
				"x".getBytes())).session(s)).andReturn(), "$.attrs.acc.id");
		String title = "nd14-" + UUID.randomUUID();
		String id = create(s, title, acc);
		assertEquals(1, list(s, title, "1").size());
		// Opening edit with method=workflow gives a model that holds the task id pass needs for
		// the first submit.
		Map<String, Object> m = model(s, get("/ndys/edit").param("id", id).param("method", "workflow"));
		assertEquals(1, ((List<?>) m.get("fjList")).size());
		// pass submits the drafting task with a zy opinion and returns the next handler, and as
		// turns that into a session, so the following requests run as the reviewer.
		MockHttpSession s2 = as(pass(s, "ndys", id, (String) m.get("taskid"), "zy", "摘要"));
		assertEquals("厅务会审议", task(s2, "ndys", id)[1]);

		// The reviewer sends the budget back to step bzys for u_ywky; afterwards the clerk again
		// holds the drafting task and the record is still listed as in the flow.
		mvc.perform(post("/ndys/back").session(s2).param("id", id).param("zy", "重编").param("step", "bzys")
				.param("usersStr", "u_ywky")).andExpect(jsonPath("$.success").value(true));
		assertEquals("编制预算", task(s, "ndys", id)[1]);
		assertEquals(1, list(s, title, "1").size());
		// runToEnd passes whatever task is open until none is left and returns the step names it
		// went through, so the redraft comes first.
		assertEquals(Arrays.asList("编制预算", "厅务会审议", "省财政厅审核并批复下达"), runToEnd(s, "ndys", id, "zy"));

		NdysVo vo = list(s, title, "2").get(0);
		assertEquals("完成", vo.getStatus());
		// cztzy holds the last step's default opinion, and the published result for the id is
		// typed ndys.
		assertEquals("同意", vo.getCztzy());
		assertEquals("ndys", jggk(id).getType());
	}

	/**
	 * Two budgets share one title; only the one still at the drafting step can be deleted, and the
	 * refusal names that rule. Afterwards the title filter returns only the moved one, which shows
	 * delete works by id and not by title.
	 */
	@Test
	public void deleteOnlyAtTheFirstStep() throws Exception {
		MockHttpSession s = signIn("zhky");
		String title = "nd14-" + UUID.randomUUID();
		String first = create(s, title, null), second = create(s, title, null);
		pass(s, "ndys", second, task(s, "ndys", second)[0], "zy", "摘要");
		mvc.perform(post("/ndys/delete").session(s).param("ids", second)).andExpect(jsonPath("$.success").value(false))
				.andExpect(jsonPath("$.message").value("流程中非编制预算环节不能删除"));
		mvc.perform(post("/ndys/delete").session(s).param("ids", first)).andExpect(jsonPath("$.success").value(true));
		List<NdysVo> left = list(s, title, null);
		assertEquals(1, left.size());
		assertEquals(second, left.get(0).getId());
	}

	/**
	 * After the first submit the clerk no longer holds a task on the record, so both a repeated
	 * submit and a send-back are refused with the no-pending-task message.
	 */
	@Test
	public void aSecondSubmitOrBackWithoutATaskIsRefused() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = create(s, "nd14-" + UUID.randomUUID(), null);
		pass(s, "ndys", id, task(s, "ndys", id)[0], "zy", "摘要");
		mvc.perform(post("/ndys/submit").session(s).param("id", id).param("zy", "摘要").param("step", "twhsy").param("usersStr", "u_ywky"))
				.andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("当前用户无待办任务！"));
		mvc.perform(post("/ndys/back").session(s).param("id", id).param("zy", "重编").param("step", "bzys").param("usersStr", "u_ywky"))
				.andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("当前用户无待办任务！"));
	}

	/**
	 * Saves a new budget and returns its id from attrs.eid; a null accid leaves the parameter out
	 * instead of sending an empty value.
	 */
	private String create(MockHttpSession s, String title, String accid) throws Exception {
		MockHttpServletRequestBuilder req = post("/ndys/save").param("title", title).param("ysnd", "2027年预算").param("yszy", "摘要");
		return json(mvc.perform((accid == null ? req : req.param("accid", accid)).session(s)).andReturn(), "$.attrs.eid");
	}

	/**
	 * A null ctl is sent as an empty string, which the delete test uses to list records in any
	 * state.
	 */
	@SuppressWarnings("unchecked")
	private List<NdysVo> list(MockHttpSession s, String title, String ctl) throws Exception {
		return (List<NdysVo>) model(s, get("/ndys/main").param("title", title).param("ctl", ctl == null ? "" : ctl)).get("list");
	}
}
