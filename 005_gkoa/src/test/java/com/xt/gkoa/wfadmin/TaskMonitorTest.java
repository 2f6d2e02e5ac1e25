/*
 * Checks the admin task monitor. Each test deploys and starts its own process with ZHKY as the
 * first handler and takes the resulting task with taskOf. It then lists, jumps, ends or transfers
 * that task through /wf/task and confirms the effect in Activiti's task and runtime services, in
 * the trace endpoint or on the user's to-do page.
 */
package com.xt.gkoa.wfadmin;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.dalvatia.core.wf.WorkItem;

import java.util.List;

import org.activiti.engine.task.Task;
import java.util.ArrayList;
import org.junit.Test;

/**
 * 任务监控（/wf/task）：全部在办任务、强制跳转、终止流程、转办
 */
public class TaskMonitorTest extends AbstractWfAdminTest {

	/** 综合科科员 */
	private static final String ZHKY = "402881e44e86c26d014e86c940550007";

	@Test
	public void activeTasksAreMonitoredWithTheirHandler() throws Exception {
		String task = taskOf(start(deploy("tl"), ZHKY));
		mvc.perform(get("/wf/task").session(admin)).andExpect(view().name("wf/task"));
		// Filtering by taskId isolates this test's task among all active tasks. assigneeName gives
		// the handler's display name, whereas the task's assignee is the id ZHKY.
		mvc.perform(get("/wf/task/list").param("rows", "1000").session(admin))
				.andExpect(jsonPath("$.content[?(@.taskId == '" + task + "')].assigneeName", hasItem("综合科科员")));
	}

	@Test
	public void aTaskIsForcedToAnotherStepKeepingItsHandler() throws Exception {
		String pi = start(deploy("tj"), ZHKY);
		String task = taskOf(pi);
		// queryActivityIds lists the possible targets as name:id pairs, and the jump below takes
		// t3 from them.
		mvc.perform(get("/wf/task/queryActivityIds").param("taskId", task).session(admin))
				.andExpect(jsonPath("$.attrs.steps", hasItems("步骤一:t1", "步骤三:t3")));
		mvc.perform(post("/wf/task/jump").param("taskId", task).param("activityId", "t3").session(admin))
				.andExpect(jsonPath("$.success").value(true));
		// After the jump the instance still has a single task, now at t3 and still assigned to
		// ZHKY, and the trace marks t3 as current.
		Task moved = processEngine.getTaskService().createTaskQuery().processInstanceId(pi).singleResult();
		assertEquals("t3", moved.getTaskDefinitionKey());
		assertEquals(ZHKY, moved.getAssignee());
		mvc.perform(get("/wf/process/trace").param("processInstanceId", pi).session(admin))
				.andExpect(jsonPath("$[?(@.currentActiviti == true)].id", hasItem("t3")));
	}

	@Test
	public void aTerminatedProcessHasEnded() throws Exception {
		String key = deploy("te");
		String pi = start(key, ZHKY);
		mvc.perform(post("/wf/task/endProcess").param("taskId", taskOf(pi)).session(admin))
				.andExpect(jsonPath("$.success").value(true));
		// Ending removes the runtime instance. wfClient then reports the process ended when asked
		// by the business key built as the process key plus -biz.
		assertEquals(0, processEngine.getRuntimeService().createProcessInstanceQuery().processInstanceId(pi).count());
		assertTrue(wfClient.isProcessEnded(key + "-biz"));
	}

	@Test
	public void aReassignedTaskShowsUpForItsNewHandler() throws Exception {
		String key = deploy("tt");
		String task = taskOf(start(key, ZHKY));
		// An unknown user name yields an error message and a missing uname yields a 400 response;
		// only the third call moves the task.
		mvc.perform(post("/wf/task/transfer").param("ids", task).param("uname", "nobody").session(admin))
				.andExpect(jsonPath("$.message").value("未找到用户：nobody"));
		mvc.perform(post("/wf/task/transfer").param("ids", task).session(admin)).andExpect(status().isBadRequest());
		mvc.perform(post("/wf/task/transfer").param("ids", task).param("uname", "ywky").session(admin))
				.andExpect(jsonPath("$.success").value(true));
		@SuppressWarnings("unchecked")
		List<WorkItem> todo = (List<WorkItem>) mvc.perform(get("/db/main").param("key", key).session(signIn("ywky")))
				.andReturn().getModelAndView().getModel().get("list");
		// The new handler's to-do list, filtered by this key, holds exactly the transferred task,
		// and that task carries a business key.
		assertEquals(1, todo.size());
		assertEquals(task, todo.get(0).getTaskId());
		assertNotNull(todo.get(0).getBizKey());
	}

	@Test
	public void allTasksOfOneProcessAreCountedWithoutThoseOfOthers() throws Exception {
		start(deploy("to"), ZHKY);
		String key = deploy("tc");
		start(key, ZHKY);
		List<WorkItem> items = new ArrayList<WorkItem>();
		// Another process with one task runs at the same time. A count of 1 with one item
		// therefore shows that both the count and the filled list are limited to key tc.
		assertEquals(1, wfClient.queryWorkItemInfo(null, key, 0, 10, 1, items));
		assertEquals(1, items.size());
	}
}
