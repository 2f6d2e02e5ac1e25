/*
 * Follows one incoming document from registration to the archive step, signing in as each handler
 * in turn and checking the pending, handled, all and query lists after each send. The leader
 * splits handling between two users; one closes their branch with step js while the other sends it
 * on, and the document continues from that second user. At the end the entity holds each stage's
 * opinion in its own column together with the writer's name.
 */
package com.xt.gkoa.sw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.xt.gkoa.swgl.entity.SwEntity;
import com.xt.gkoa.swgl.service.SwService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * 收文从登记到归档：每步以办理人登录，在待办收文中见到并填意见发送；办理环节由领导分给两人并行办理，
 * 一人结束、另一人送文书处理；已办、所有收文和收文查询随之变化
 */
public class SwFlowTest extends SwTestSupport {

	@Autowired
	private SwService swService;

	@Test
	public void anIncomingDocumentRunsFromRegistrationToTheArchiveStep() throws Exception {
		String t = "sw9-收文全程";
		MockHttpSession s = signIn("ywky");
		String id = register(s, t);
		// The handler-choosing page offers the registrant a default next step and handler ids.
		Map<String, Object> m = chooseUser(s, id);
		assertEquals("nb", m.get("step"));
		assertEquals(ZHKKZ, m.get("hIds"));
		assertEquals(true, json(last(s, id, "", ""), "$.success"));
		submit(s, id, "", "nb", ZHKKZ);
		assertEquals("拟办", status(s, "ybsw", t));

		s = signIn("zhkkz");
		assertEquals("拟办", status(s, "dbsw", t));
		assertEquals("拟办", status(s, "allsw", t, "dqhj", "nb"));
		submit(s, id, "拟请厅长阅示", "ldps", TZ);

		s = signIn("tz");
		submit(s, id, "请业务科、财务科办理", "bl", YWKKZ + "," + CWKKZ);
		assertEquals("办理", status(s, "sysw", t));

		s = signIn("ywkkz");
		// Closing a parallel branch with step js removes the document from this handler's pending
		// list.
		assertEquals("审核成功", json(last(s, id, "业务科已落实", "js"), "$.message"));
		assertNull(status(s, "dbsw", t));
		s = signIn("cwkkz");
		assertEquals(true, json(last(s, id, "财务科已落实", ""), "$.success"));
		// With the other branch closed, the remaining handler is offered two next steps.
		assertEquals(2, ((List<?>) chooseUser(s, id).get("steps")).size());
		submit(s, id, "财务科已落实", "wscl", ZHKY);

		s = signIn("zhky");
		submit(s, id, "已处理", "gd", JYY);
		s = signIn("jyy");
		assertEquals("归档", status(s, "dbsw", t));
		// At the archive step the last-step check answers false and no work items remain.
		assertEquals(false, json(last(s, id, "", ""), "$.success"));
		assertTrue(tasks(id).isEmpty());
		assertEquals("完成", status(s, "ybsw", t));
		assertEquals("完成", status(s, "allsw", t, "dqhj", "完成"));

		SwEntity sw = swService.findOne(id);
		assertTrue(sw.getYbopinion().contains("拟请厅长阅示") && sw.getYbopinion().contains("综合科科长"));
		assertTrue(sw.getLdinstructions().contains("请业务科、财务科办理"));
		assertTrue(sw.getBmopinion().contains("业务科已落实") && sw.getBmopinion().contains("财务科已落实"));
		assertTrue(sw.getRemarks().contains("已处理"));
	}

	/**
	 * Reads the model of the handler-choosing page for the user's current task on the sw workflow.
	 */
	private Map<String, Object> chooseUser(MockHttpSession s, String id) throws Exception {
		return mvc.perform(get("/wf/task/chooseUser").session(s).param("taskId", task(s, id)).param("wfid", "sw")
				.param("id", id)).andReturn().getModelAndView().getModel();
	}
}
