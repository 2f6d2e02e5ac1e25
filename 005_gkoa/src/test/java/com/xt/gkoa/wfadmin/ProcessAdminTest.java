/*
 * Drives the process-definition admin pages through MockMvc with the admin session, then checks
 * the result against Activiti's repository and runtime services. Each test deploys its own
 * definition with the inherited deploy helper and finds it by the returned key with definition, so
 * no test depends on another's data. Where a test needs a running instance, it launches one with
 * the base class's start.
 */
package com.xt.gkoa.wfadmin;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.repository.ProcessDefinition;
import org.junit.Test;

/**
 * 流程定义（/wf/process）：浏览、图片和XML、挂起和激活、删除部署、流程跟踪
 */
public class ProcessAdminTest extends AbstractWfAdminTest {

	/**
	 * Looks the definition up by key through the repository query. singleResult throws if the key
	 * has more than one deployed version, so each test deploys under its own key.
	 */
	private ProcessDefinition definition(String key) {
		return processEngine.getRepositoryService().createProcessDefinitionQuery().processDefinitionKey(key).singleResult();
	}

	@Test
	public void deployedDefinitionsAreListed() throws Exception {
		String key = deploy("pl");
		mvc.perform(get("/wf/process").session(admin)).andExpect(view().name("wf/process"))
				.andExpect(model().attributeExists("ty_sf"));
		// rows=1000 asks for a page large enough to hold the definitions deployed by other tests
		// too, and the JSONPath filter then picks out this test's key.
		mvc.perform(get("/wf/process/list").param("rows", "1000").session(admin))
				.andExpect(jsonPath("$.content[?(@.key == '" + key + "')].processName", hasItem("测试流程" + key)));
	}

	@Test
	public void aDefinitionShowsItsXmlAndImage() throws Exception {
		String id = definition(deploy("pr")).getId();
		assertThat(body(mvc.perform(get("/wf/process/readResource").param("processDefinitionId", id).param("resourceType", "xml")
				.session(admin))), containsString("<userTask id=\"t2\" name=\"步骤二\"/>"));
		// The image endpoint returns raw bytes. Bytes 1 to 3 of a PNG signature read as PNG in
		// ISO-8859-1, which is enough to show that an image came back.
		byte[] png = mvc.perform(get("/wf/process/readResource").param("processDefinitionId", id).param("resourceType", "image")
				.session(admin)).andReturn().getResponse().getContentAsByteArray();
		assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
	}

	@Test
	public void aSuspendedDefinitionCannotStartUntilActivated() throws Exception {
		String key = deploy("ps");
		String id = definition(key).getId();
		mvc.perform(post("/wf/process/updateState").param("processDefinitionId", id).param("state", "suspend").session(admin))
				.andExpect(jsonPath("$.success").value(true));
		mvc.perform(get("/wf/process/list").param("rows", "1000").session(admin))
				.andExpect(jsonPath("$.content[?(@.key == '" + key + "')].suspended", hasItem(true)));
		// While the definition is suspended the engine refuses to start an instance. The catch
		// requires an ActivitiException that mentions suspended, and fail fires if start returns
		// normally.
		try {
			start(key, "00");
			fail("挂起的流程不能发起");
		} catch (ActivitiException e) {
			assertThat(e.getMessage(), containsString("suspended"));
		}
		mvc.perform(post("/wf/process/updateState").param("processDefinitionId", id).param("state", "active").session(admin))
				.andExpect(jsonPath("$.success").value(true));
		// After activation the same key starts again, which shows the state switch works both
		// ways.
		assertNotNull(start(key, "00"));
	}

	@Test
	public void deletingADeploymentRemovesTheDefinitionAndItsInstances() throws Exception {
		String key = deploy("pd");
		start(key, "00");
		// delete takes deployment ids, not definition ids, so the definition's deployment id is
		// passed.
		mvc.perform(post("/wf/process/delete").param("ids", definition(key).getDeploymentId()).session(admin))
				.andExpect(jsonPath("$.success").value(true));
		assertEquals(0, processEngine.getRepositoryService().createProcessDefinitionQuery().processDefinitionKey(key).count());
		assertEquals(0, processEngine.getRuntimeService().createProcessInstanceQuery().processDefinitionKey(key).count());
		// 程序部署的流程各自一个部署，删除一个不连带其他
		assertNotEquals(definition("fw").getDeploymentId(), definition("sw").getDeploymentId());
	}

	@Test
	public void anInstanceIsTracedToItsCurrentStep() throws Exception {
		String pi = start(deploy("pt"), "00");
		// The trace lists every activity of the instance, including the end event, and flags the
		// current one with currentActiviti.
		mvc.perform(get("/wf/process/trace").param("processInstanceId", pi).session(admin))
				.andExpect(jsonPath("$[?(@.currentActiviti == true)].name", hasItem("步骤一")))
				.andExpect(jsonPath("$[*].id", hasItem("end")));
		byte[] png = mvc.perform(get("/wf/process/trace/auto").param("processInstanceId", pi).session(admin)).andReturn()
				.getResponse().getContentAsByteArray();
		assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
	}
}
