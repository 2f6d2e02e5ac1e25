/*
 * Tests the admin pages for running process instances. Each test deploys its own three-step
 * process, starts it as user 00 and calls /wf/instance endpoints as admin: the list page, the XML
 * and image resources, and updateState for suspending and activating. Results are checked against
 * Activiti's task query and the workflow client. pathOf builds a JsonPath filter that selects the
 * list rows for one instance id.
 */
package com.xt.gkoa.wfadmin;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.dalvatia.core.wf.WorkItem;
import java.util.List;
import org.junit.Test;

/**
 * 流程实例（/wf/instance）：浏览、图片和XML、挂起和激活
 */
public class InstanceAdminTest extends AbstractWfAdminTest {

	private String pathOf(String pi) {
		// A filter expression yields a list, so callers match against it with hasItem.
		return "$.content[?(@.processInstanceId == '" + pi + "')]";
	}

	@Test
	public void runningInstancesAreListedAtTheirStep() throws Exception {
		String pi = start(deploy("il"), "00");
		mvc.perform(get("/wf/instance").session(admin)).andExpect(view().name("wf/instance"));
		// rows=1000 keeps this instance on the first page even with instances left by other tests.
		mvc.perform(get("/wf/instance/list").param("rows", "1000").session(admin))
				.andExpect(jsonPath(pathOf(pi) + ".activityName", hasItem("步骤一")));
	}

	@Test
	public void anInstanceShowsItsXmlAndImage() throws Exception {
		String key = deploy("ir");
		String pi = start(key, "00");
		assertThat(body(mvc.perform(get("/wf/instance/readResource").param("processInstanceId", pi).param("resourceType", "xml")
				.session(admin))), containsString("process id=\"" + key + "\""));
		byte[] png = mvc.perform(get("/wf/instance/readResource").param("processInstanceId", pi).param("resourceType", "image")
				.session(admin)).andReturn().getResponse().getContentAsByteArray();
		// Bytes 1 to 3 of a PNG file are the ASCII letters PNG; ISO-8859-1 turns each byte into
		// one char.
		assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
	}

	@Test
	public void anInstanceIsSuspendedAndActivated() throws Exception {
		String pi = start(deploy("is"), "00");
		mvc.perform(post("/wf/instance/updateState").param("processInstanceId", pi).param("state", "suspend").session(admin))
				.andExpect(jsonPath("$.success").value(true));
		mvc.perform(get("/wf/instance/list").param("rows", "1000").session(admin))
				.andExpect(jsonPath(pathOf(pi) + ".suspended", hasItem(true)));
		// A suspended instance has no active task, and activating it brings the count back to one.
		assertEquals(0, processEngine.getTaskService().createTaskQuery().processInstanceId(pi).active().count());
		mvc.perform(post("/wf/instance/updateState").param("processInstanceId", pi).param("state", "active").session(admin))
				.andExpect(jsonPath("$.success").value(true));
		assertEquals(1, processEngine.getTaskService().createTaskQuery().processInstanceId(pi).active().count());
	}

	@Test
	public void aSuspendedInstanceStillShowsItsWorkItem() throws Exception {
		String key = deploy("iw");
		String pi = start(key, "00");
		mvc.perform(post("/wf/instance/updateState").param("processInstanceId", pi).param("state", "suspend").session(admin))
				.andExpect(jsonPath("$.success").value(true));
		// The client still returns the work item while the instance is suspended.
		List<WorkItem> items = wfClient.queryWorkItemInfo(key + "-biz", null);
		assertEquals(1, items.size());
		assertEquals(key + "-biz", items.get(0).getBizKey());
	}
}
