/*
 * Drives one outgoing document through the fw process via the web endpoints, acting as each
 * handler in turn. A queue of handler ids starts with the drafter. For each id the test signs in
 * as that user and finds the document in the user's pending list. It records the step name and
 * asks /dbfw/isLastStep whether this task closes its step. If the task does close the step, the
 * chooseUser model supplies the default next step and handlers, which are submitted and added to
 * the queue. At the end it checks the recorded steps, the empty pending list, the end message and
 * the history.
 */
package com.xt.gkoa.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WorkItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * 发文从拟稿到归档：每步按环节配置的默认下一环节和办理人提交，再以办理人登录，在待办中见到并办理；办理过程记下每一步
 */
public class FwFlowTest extends WfTestSupport {

	@Autowired
	private SecurityMgr securityMgr;

	@Test
	public void anOutgoingDocumentRunsFromDraftToTheEnd() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = newFw(s, "wf6-发文全程");
		List<String> steps = new ArrayList<String>();
		// The queue is first-in first-out, so a step with several handlers (the two 会签 entries) is
		// handled once per person, and the step name repeats in the list.
		Deque<String> handlers = new ArrayDeque<String>(Arrays.asList(YWKY));
		while (!handlers.isEmpty()) {
			s = signIn(securityMgr.userService().findById(handlers.poll()).getUname());
			WorkItem w = pending(s, id);
			steps.add(w.getStepName());
			MvcResult last = mvc.perform(post("/dbfw/isLastStep").session(s).param("taskId", w.getTaskId())
					.param("wfid", "fw").param("id", id).param("yj", "同意")).andReturn();
			// False means other handlers of the step are still open; 审核成功 shows the opinion was
			// saved anyway, and no next step is submitted for this task.
			if (!(Boolean) json(last, "$.success")) {
				assertEquals("审核成功", json(last, "$.message"));
				continue;
			}
			Map<String, Object> m = chooseUser(s, w.getTaskId(), id);
			mvc.perform(post("/dbfw/submit").session(s).param("id", id).param("step", (String) m.get("step"))
					.param("yj", "同意").param("usersStr", seeded((String) m.get("hIds")))).andExpect(jsonPath("$.success").value(true));
			// Only seeded ids are queued, so users that other test classes create in the same
			// departments never become handlers here.
			handlers.addAll(Arrays.asList(seeded((String) m.get("hIds")).split(",")));
		}
		assertEquals(Arrays.asList("拟稿", "部门核稿", "会签", "会签", "综合科核稿", "分管领导审核", "主要领导签发", "编号", "排版", "清稿校对",
				"印制", "监印", "归档"), steps);
		assertNull(pending(s, id));
		mvc.perform(get("/wf/task/isEnd").session(s).param("bussKey", id)).andExpect(jsonPath("$.message").value("流程已结束！"));
		List<WorkItem> his = model(get("/wf/task/hisWf").session(s).param("id", id), "list");
		// The history holds one entry per handled task, so its length must equal the number of
		// recorded steps.
		assertEquals(steps.size(), his.size());
		assertEquals("监印印制", his.get(1).getStepName());
		assertEquals("同意", his.get(his.size() - 1).getHandleRemark());
	}

	/** 当前用户待办（/db/main）中该文的一项，没有时为null */
	private WorkItem pending(MockHttpSession s, String id) throws Exception {
		List<WorkItem> list = model(get("/db/main").session(s).param("key", "fw"), "list");
		// Scans linearly by business key, and the first match wins; the list only holds fw items
		// because of key=fw.
		for (WorkItem w : list) {
			if (id.equals(w.getBizKey())) {
				return w;
			}
		}
		return null;
	}
}
