/*
 * Checks how steps close by calling the workflow client directly, except for the recall test,
 * which goes through the web layer. start creates an instance with a random wf6- business key.
 * jump completes one task toward a named next step with the given handlers, or with null when none
 * are given. The tests cover zhkhg closing for both handlers once one completes, and hq waiting
 * for each handler. They also cover a parallel bl round in sw returning to its opener, and recall
 * putting the draft back with its drafter.
 */
package com.xt.gkoa.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.WFStartInfo;
import com.dalvatia.core.wf.WorkItem;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 流转规则（按环节配置）：blgz=1一人办理即结束该环节，blgz=2等全部办理人；并行环节（type=4）全部办完回到发起人；召回取消下一组任务
 */
public class WfRulesTest extends WfTestSupport {

	@Test
	public void blgzOneEndsTheStepForAllWhileBlgzTwoWaitsForEveryHandler() {
		String bk = start("fw", YWKY);
		jump(tasks(bk).get(0).getTaskId(), "zhkhg", ZHKKZ, ZHKFKZ);
		List<WorkItem> zhkhg = tasks(bk);
		// Two handlers give two tasks, and with one-person handling the first is already marked as
		// the last task.
		assertEquals(2, zhkhg.size());
		assertTrue(wfClient.findTaskNodeByTaskId(zhkhg.get(0).getTaskId()).getLastTask());
		jump(zhkhg.get(0).getTaskId(), "hq", YWKKZ, CWKKZ);
		List<WorkItem> hq = tasks(bk);
		// Exactly two tasks now means the second zhkhg task was dropped when the first one was
		// completed.
		assertEquals(2, hq.size());
		assertEquals("会签", hq.get(0).getStepName());
		assertEquals("会签", hq.get(1).getStepName());
		assertFalse(wfClient.findTaskNodeByTaskId(hq.get(0).getTaskId()).getLastTask());
		// An empty next step closes only this hq task; the other becomes the single open task and
		// is now the last one.
		jump(hq.get(0).getTaskId(), "");
		assertEquals(Arrays.asList(hq.get(1).getTaskId()), Arrays.asList(tasks(bk).get(0).getTaskId()));
		assertTrue(wfClient.findTaskNodeByTaskId(hq.get(1).getTaskId()).getLastTask());
	}

	@Test
	public void aParallelRoundGoesBackToItsOpenerWhenAllHaveFinished() {
		String bk = start("sw", JYY);
		jump(tasks(bk).get(0).getTaskId(), "ldps", TZ);
		jump(tasks(bk).get(0).getTaskId(), "bl", YWKKZ, CWKKZ);
		List<WorkItem> bl = tasks(bk);
		assertEquals(2, bl.size());
		assertTrue(bl.get(0).isParallel() && bl.get(1).isParallel());
		jump(bl.get(0).getTaskId(), "");
		// Completing one parallel task leaves the other open, and the flow does not move yet.
		assertEquals(1, tasks(bk).size());
		jump(bl.get(1).getTaskId(), "");
		WorkItem back = tasks(bk).get(0);
		assertEquals("领导批示", back.getStepName());
		// After both tasks finish, the round returns to 领导批示 for TZ, who opened it, and the new
		// task is not parallel.
		assertEquals(TZ, back.getAssignee());
		assertFalse(back.isParallel());
	}

	@Test
	public void recallCancelsTheNextHandlersAndReturnsTheTaskToMe() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = newFw(s, "wf6-召回");
		mvc.perform(post("/dbfw/submit").session(s).param("id", id).param("step", "hq").param("yj", "请会签")
				.param("usersStr", YWKKZ + "," + CWKKZ));
		// Two hq tasks exist before the recall, one per handler.
		assertEquals(2, tasks(id).size());
		mvc.perform(post("/ybfw/recall").session(s).param("id", id)).andExpect(jsonPath("$.success").value(true));
		List<WorkItem> now = tasks(id);
		assertEquals(1, now.size());
		assertEquals("拟稿", now.get(0).getStepName());
		assertEquals(YWKY, now.get(0).getAssignee());
	}

	private String start(String key, String user) {
		WFStartInfo info = new WFStartInfo();
		info.setStartUserId(user);
		info.setProcessDefinitionKey(key);
		info.setBusinessKey("wf6-" + UUID.randomUUID());
		wfClient.create(info);
		return info.getBusinessKey();
	}

	private void jump(String taskId, String step, String... handlers) {
		SubmitInfo info = new SubmitInfo();
		info.setTaskId(taskId);
		info.setHandleResult("通过");
		info.setNextStep(step);
		// An empty varargs array becomes null, not an empty list.
		info.setHandlers(handlers.length == 0 ? null : Arrays.asList(handlers));
		wfClient.complete(info);
	}
}
