/*
 * Tests the admin pages for step setup and jump rules (/workflow, /amanManage, /aman) against a
 * freshly deployed three-step process. steps() fetches a page with wfid, stepids=t2 and mrflag=1,
 * checks its view name and returns the model's list. The tests list definitions and their steps,
 * check preset next-step defaults, open picker dialogs and trees, and save jump rules. The saved
 * rules are then read back through the activity service.
 */
package com.xt.gkoa.wfadmin;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.sec.support.DefaultSecurityMgr;

import java.util.List;

import org.junit.Test;

/**
 * 环节设置和跳转规则（/workflow、/amanManage、/aman）：流程和环节、下一环节选择、选择页面和人员树、跳转规则
 */
public class NodeSetupTest extends AbstractWfAdminTest {

	@SuppressWarnings("unchecked")
	private List<TaskNode> steps(String url, String key, String view) throws Exception {
		// Every call sends these same parameters, so results reflect t2 being the chosen step with
		// mrflag 1.
		return (List<TaskNode>) mvc.perform(get(url).param("wfid", key).param("stepids", "t2").param("mrflag", "1").session(admin))
				.andExpect(view().name(view)).andReturn().getModelAndView().getModel().get("list");
	}

	@Test
	public void definitionsLeadToTheirSteps() throws Exception {
		String key = deploy("ns");
		mvc.perform(get("/workflow/main").param("menuId", "m_workflow").session(admin)).andExpect(view().name("aman/nmain"))
				.andExpect(model().attributeExists("list")).andExpect(model().attribute("menuPath", "流程管理 > 环节设置"));
		mvc.perform(get("/amanManage/main").session(admin)).andExpect(view().name("aman/nmain"));
		mvc.perform(get("/workflow/listl").param("rows", "1000").session(admin)).andExpect(jsonPath("$[*].key", hasItem(key)));
		// Steps are listed in process order, so index 2 is t3 and index 1 is 步骤二.
		assertEquals("t3", steps("/workflow/checkNode", key, "aman/checkNode").get(2).getTaskKey());
		assertEquals("步骤二", steps("/amanManage/checkNode", key, "aman/checkDetail").get(1).getTaskName());
	}

	@Test
	public void theChosenNextStepsArePreset() throws Exception {
		String key = deploy("nn");
		List<TaskNode> list = steps("/workflow/checkNextNode", key, "aman/checkNextNode");
		// With stepids=t2, the first entry is not preset as default and the second entry is.
		assertEquals(false, list.get(0).getSfmr());
		assertEquals(true, list.get(1).getSfmr());
		// Without stepids and mrflag, the request is answered with 400.
		mvc.perform(get("/workflow/checkNextNode").param("wfid", key).session(admin)).andExpect(status().isBadRequest());
	}

	@Test
	public void pickerDialogsAndTheirTrees() throws Exception {
		mvc.perform(get("/workflow/orgTree").param("orgs", "o_zhk").session(admin)).andExpect(view().name("aman/orgTree"))
				.andExpect(model().attribute("orgs", "o_zhk"));
		mvc.perform(get("/workflow/userTree").param("users", "u_ywky").session(admin)).andExpect(view().name("aman/userTree"));
		mvc.perform(get("/workflow/roleTree").param("roles", "r_kz").session(admin)).andExpect(view().name("aman/roleTree"));
		mvc.perform(get("/workflow/chooseGz").param("gzflag", "2").session(admin)).andExpect(view().name("aman/gz"));
		mvc.perform(get("/amanManage/userTree").session(admin)).andExpect(view().name("aman/userTree"));
		// users may name ids that are not in the tree, such as x; u_ywky under o_ywk must come
		// back checked.
		mvc.perform(get("/workflow/showUserTree").param("flag", "1").param("users", "u_ywky,x").session(admin))
				.andExpect(jsonPath("$[?(@.id == 'o_ywk')].children[?(@.id == 'u_ywky')].checked", hasItem(true)));
		mvc.perform(get("/role/tree").param("roles", "r_kz").session(admin))
				.andExpect(jsonPath("$[?(@.id == 'r_kz')].checked", hasItem(true)));
	}

	@Test
	public void jumpRulesAreSavedWhileTheEngineRefusesToListTargets() throws Exception {
		String key = deploy("nr");
		// The first save gives t1 two downward targets, t2 and t3.
		mvc.perform(post("/workflow/save").param("dir", "down").param("ids", "t2", "t3").param("nid", "t1").param("wfid", key)
				.session(admin)).andExpect(jsonPath("$.success").value(true));
		mvc.perform(post("/amanManage/save").param("dir", "down").param("ids", "t3").param("nid", "t1").param("wfid", key)
				.session(admin)).andExpect(jsonPath("$.success").value(true));
		mvc.perform(post("/aman/save").param("dir", "up").param("ids", "t1").param("nid", "t3").param("wfid", key)
				.session(admin)).andExpect(jsonPath("$.success").value(true));
		mvc.perform(post("/aman/save").param("dir", "left").param("ids", "t1").param("nid", "t3").param("wfid", key)
				.session(admin)).andExpect(jsonPath("$.message").value("参数错误！"));
		DefaultSecurityMgr mgr = (DefaultSecurityMgr) securityMgr;
		// After both down saves, t1 has exactly one rule, to t3, so the /amanManage/save replaced
		// the earlier targets rather than adding to them.
		assertEquals("t3", mgr.getActivityService().findOnes(key, "t1", "down").get(0).getNextAct());
		assertEquals(1, mgr.getActivityService().findOnes(key, "t1", "down").size());
		assertEquals(1, mgr.getActivityService().findOnes(key, "t3", "up").size());
		mvc.perform(get("/aman/main").session(admin)).andExpect(view().name("aman/main"));
		mvc.perform(get("/aman/listl").session(admin)).andExpect(status().isOk());
		// With the XMLHttpRequest header, listd answers with the JSON message 不支持此方法 instead of a
		// page.
		mvc.perform(post("/amanManage/listd").param("nid", "t1").param("wfid", key).header("X-Requested-With", "XMLHttpRequest")
				.session(admin)).andExpect(jsonPath("$.message").value("不支持此方法"));
	}
}
