/*
 * Shared helpers for the power-disclosure tests: they run MockMvc requests, pull values out of
 * JSON replies or page models, and drive a workflow the way the page buttons do. pass and back
 * both look up the user's current task id through the workflow client before posting, so the
 * record must already have a pending task for that user. The constants are user ids that tests
 * pass as usersStr when choosing the next handlers.
 */
package com.xt.gkoa.qlgk;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.jayway.jsonpath.JsonPath;
import com.xt.gkoa.AbstractWebTest;
import com.xt.gkoa.qlgk.jggk.vo.JggkVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * 权力公开测试的公用方法：取JSON应答的值、页面模型中的列表，按页面的方式办理流程
 */
public abstract class QlgkWebTest extends AbstractWebTest {

	protected static final String YWKY = "u_ywky", YWKKZ = "u_ywkkz", TZ = "402881e44e8a0bfe014e8a12addb0007",
			FTZ = "402881e44e8a0bfe014e8a10c4940001", ZHKKZ = "402881e44e8a0bfe014e8a19b63e000c",
			CWKKZ = "402881e44e8a0bfe014e8a23cc3d000d";

	@Autowired
	protected WorkFlowEngineClient wfClient;

	/** 执行请求，按JsonPath取应答JSON中的值 */
	protected <T> T json(RequestBuilder request, String path) throws Exception {
		// JsonPath.read returns whatever the path points at, cast to T by the caller, so a wrong
		// expected type fails with a ClassCastException at the assignment.
		return JsonPath.read(mvc.perform(request).andReturn().getResponse().getContentAsString(), path);
	}

	/** 执行请求，取页面模型中的list */
	protected List<?> list(RequestBuilder request) throws Exception {
		// getModelAndView is null when the request renders no view, so such a request makes this
		// throw NullPointerException.
		return (List<?>) mvc.perform(request).andReturn().getModelAndView().getModel().get("list");
	}

	/** 用户uid在业务id上的待办任务 */
	protected String task(String id, String uid) {
		// Only the first work item is used; an empty result throws IndexOutOfBoundsException.
		return wfClient.queryWorkItemInfo(id, uid).get(0).getTaskId();
	}

	/** 页面的“通过”：isLastStep，需要选人时（返回true）再提交到step交给users；返回isLastStep的结果 */
	protected boolean pass(MockHttpSession s, String uid, String base, String id, String step, String users) throws Exception {
		String taskId = task(id, uid);
		// isLastStep answers success=true when a next handler must be chosen, and only then is
		// submit posted with the step and users; on false nothing more is sent and the caller gets
		// false.
		boolean choose = json(post(base + "/isLastStep").param("id", id).param("taskId", taskId).param("opStr", "同意").session(s), "$.success");
		if (choose) {
			assertEquals(true, json(post(base + "/submit").param("id", id).param("taskId", taskId).param("opStr", "同意")
					.param("step", step).param("usersStr", users).session(s), "$.success"));
		}
		return choose;
	}

	/** 页面的“退回”：退回到step交给users */
	protected void back(MockHttpSession s, String uid, String base, String id, String step, String users) throws Exception {
		assertEquals(true, json(post(base + "/back").param("id", id).param("taskId", task(id, uid)).param("opStr", "退回修改")
				.param("step", step).param("usersStr", users).session(s), "$.success"));
	}

	/** 结果公开中标题为title的一条，确认流程结束时写入 */
	protected JggkVo published(MockHttpSession s, String title) throws Exception {
		// Exactly one publication row must carry the title, so each test needs a unique title.
		List<?> list = list(get("/jggk/main").param("title", title).session(s));
		assertEquals(1, list.size());
		return (JggkVo) list.get(0);
	}
}
