/*
 * Exercises the shared workflow dialog endpoints under /wf/task through MockMvc, and most tests
 * first draft their own fw document as ywky. It covers the chooseUser model for forward moves and
 * for going back (flag th), the handler tree from showUserTree, and the isEnd and isExit checks
 * before and after deletion. It also covers the personal opinion list gryj. Two static Jackson
 * helpers make tree output comparable: seeded keeps only nodes whose id is a seeded user, and ids
 * collects the id fields into JSON array text.
 */
package com.xt.gkoa.wf;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.dalvatia.core.wf.StepNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.dalvatia.core.wf.TaskNode;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 公用流程对话框：选择下一环节和办理人、退回、办理人树、流程状态检查、常用意见
 */
public class TaskCtlTest extends WfTestSupport {

	@Test
	public void chooseUserOffersTheConfiguredStepsAndOnlyToTheLastHandler() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = newFw(s, "wf6-选择办理人");
		// A fresh draft has a single task, the drafter's ng task.
		Map<String, Object> m = chooseUser(s, tasks(id).get(0).getTaskId(), id);
		@SuppressWarnings("unchecked")
		List<TaskNode> steps = (List<TaskNode>) m.get("steps");
		// The draft step offers three configured next steps, with bmhg as the default and YWKKZ as
		// its only seeded default handler.
		assertEquals(3, steps.size());
		assertEquals("bmhg", m.get("step"));
		assertEquals(YWKKZ, seeded((String) m.get("hIds")));
		mvc.perform(post("/dbfw/submit").session(s).param("id", id).param("step", "hq").param("usersStr", YWKKZ + "," + CWKKZ));
		MockHttpSession k = signIn("ywkkz");
		m = chooseUser(k, wfClient.queryWorkItemInfo(id, YWKKZ).get(0).getTaskId(), id);
		// With two hq handlers, YWKKZ alone is not the last handler of the step, so his chooseUser
		// model has no steps to pick.
		assertNull(m.get("steps"));
	}

	@Test
	public void chooseUserBackOffersTheStepsAlreadyHandled() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = newFw(s, "wf6-退回");
		mvc.perform(post("/dbfw/submit").session(s).param("id", id).param("step", "bmhg").param("usersStr", YWKKZ));
		MockHttpSession k = signIn("ywkkz");
		String taskId = tasks(id).get(0).getTaskId();
		// flag=th switches chooseUser to going back; the model lists steps already handled, each
		// with the ids of who handled it.
		List<StepNode> steps = model(get("/wf/task/chooseUser").session(k).param("flag", "th").param("taskId", taskId), "steps");
		assertEquals("ng", steps.get(0).getTaskKey());
		assertArrayEquals(new String[] { YWKY }, steps.get(0).getHandlerIds());
		mvc.perform(post("/dbfw/back").session(k).param("id", id).param("step", "ng").param("yj", "退回修改")
				.param("usersStr", YWKY)).andExpect(jsonPath("$.success").value(true));
		// After going back to ng, the single open task is assigned to YWKY again.
		assertEquals(YWKY, tasks(id).get(0).getAssignee());
	}

	@Test
	public void theUserTreeListsTheStepsHandlersOncePerDepartment() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = newFw(s, "wf6-办理人树");
		String taskId = tasks(id).get(0).getTaskId();
		mvc.perform(get("/wf/task/userTree").session(s).param("stepId", "wfs_fw_ng_hq").param("businesskey", id)
				.param("hIds", YWKKZ).param("taskId", taskId)).andExpect(view().name("common/userTree"));
		JsonNode tree = new ObjectMapper().readTree(mvc.perform(get("/wf/task/showUserTree").session(s)
				.param("stepId", "wfs_fw_ng_hq").param("businesskey", id).param("ids", YWKKZ).param("taskId", taskId))
				.andReturn().getResponse().getContentAsByteArray());
		// The top level is compared as JSON text, so both the set of ids and their order are
		// fixed.
		assertEquals("[\"40289e0e4bc53c54014bc5490fe00173\",\"o_zhk\",\"o_ywk\",\"o_cwk\",\"40289e0e4bc53c54014bc54941e90180\"]", ids(tree));
		// The third top-level node's seeded children come in this order; YWKKZ, the id passed in
		// ids, comes first and is checked.
		assertEquals("[\"" + YWKKZ + "\",\"" + YWKY + "\"]", ids(seeded(tree.get(2).get("children"))));
		assertTrue(tree.get(2).get("children").get(0).get("checked").asBoolean());
		assertEquals("[\"" + CWKKZ + "\"]", ids(seeded(tree.get(3).get("children"))));
		// Without businesskey, hIds and taskId, the userTree page answers 400.
		mvc.perform(get("/wf/task/userTree").session(s).param("stepId", "wfs_fw_ng_hq")).andExpect(status().isBadRequest());
	}

	@Test
	public void isEndAndIsExitTellWhetherTheFlowCanStillBeHandled() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = newFw(s, "wf6-状态");
		mvc.perform(get("/wf/task/isEnd").session(s).param("bussKey", id)).andExpect(jsonPath("$.success").value(true));
		mvc.perform(get("/wf/task/isExit").session(s).param("id", id)).andExpect(jsonPath("$.success").value(true))
				.andExpect(jsonPath("$.attrs.cltype").value(false));
		mvc.perform(post("/dbfw/delete").session(s).param("ids", id)).andExpect(jsonPath("$.success").value(true));
		// Once the document is deleted, isExit gives 流程已退回！, the same message isEnd gives for an
		// unknown business key.
		mvc.perform(get("/wf/task/isExit").session(s).param("id", id)).andExpect(jsonPath("$.message").value("流程已退回！"));
		mvc.perform(get("/wf/task/isEnd").session(s).param("bussKey", "wf6-none")).andExpect(jsonPath("$.message").value("流程已退回！"));
	}

	@Test
	public void gryjOffersMyStandardOpinions() throws Exception {
		MockHttpSession s = signIn("cwkkz");
		// The saved name has a trailing space, and the list is expected to hold it trimmed as its
		// last entry.
		mvc.perform(post("/gryj/save").session(s).param("name", "wf6-已阅，同意 "));
		List<Map<String, String>> codes = model(get("/wf/task/gryj").session(s).param("yj", "%E5%90%8C%E6%84%8F"), "codeList");
		assertEquals("wf6-已阅，同意", codes.get(codes.size() - 1).get("name"));
		// The yj parameter is sent percent-encoded, and the model attribute yj must come back as
		// 同意.
		assertEquals("同意", model(get("/wf/task/gryj").session(s).param("yj", "%E5%90%8C%E6%84%8F"), "yj"));
		// gryj with no yj at all is a bad request, while an empty yj is accepted.
		mvc.perform(get("/wf/task/gryj").session(s)).andExpect(status().isBadRequest());
		List<Map<String, String>> others = model(get("/wf/task/gryj").session(signIn("ywky")).param("yj", ""), "codeList");
		// Opinions belong to their user, so ywky's list must not contain the entry cwkkz saved.
		assertThat(others, not(hasItem(codes.get(codes.size() - 1))));
	}

	private static ArrayNode seeded(JsonNode nodes) {
		ArrayNode kept = new ObjectMapper().createArrayNode();
		// Keeps input order and drops any node whose id is not in SEEDED.
		for (JsonNode n : nodes) {
			if (SEEDED.contains(n.get("id").asText())) {
				kept.add(n);
			}
		}
		return kept;
	}

	private static String ids(JsonNode nodes) {
		ArrayNode ids = new ObjectMapper().createArrayNode();
		for (JsonNode n : nodes) {
			// The id nodes are added as they are, so toString keeps their JSON quoting, for
			// example ["o_zhk"].
			ids.add(n.get("id"));
		}
		return ids.toString();
	}

	@Test
	public void handlersOfADepartmentAreOrderedBySortNumber() throws Exception {
		// Admin creates a user in o_cwk with sortno 10, giving that department another member next
		// to the seeded one.
		mvc.perform(post("/userManage/save").session(signIn("admin")).param("name", "排序测试").param("uname", "wf6sort")
				.param("org", "o_cwk").param("valid", "1").param("sortno", "10").param("roleId", "40289e0e4bc88d8d014bc894f0ae0005"))
				.andExpect(jsonPath("$.success").value(true));
		MockHttpSession s = signIn("ywky");
		String id = newFw(s, "wf6-排序");
		JsonNode tree = new ObjectMapper().readTree(mvc.perform(get("/wf/task/showUserTree").session(s)
				.param("stepId", "wfs_fw_ng_hq").param("businesskey", id).param("ids", YWKKZ)
				.param("taskId", tasks(id).get(0).getTaskId())).andReturn().getResponse().getContentAsByteArray());
		// CWKKZ must still be the first child of the fourth top-level node, ahead of the user just
		// created.
		assertEquals(CWKKZ, tree.get(3).get("children").get(0).get("id").asText());
	}

}
