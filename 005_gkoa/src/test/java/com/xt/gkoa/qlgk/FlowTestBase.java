/*
 * Holds the shared handling steps for the flow tests. as() signs in by user id. task() opens a
 * record's handling page to read its task id, together with the current step name. pass() asks
 * isLastStep, reads the choose-user dialog, and submits to its default step with one handler.
 * runToEnd chains these, signing in as each returned handler until pass returns null. jggk() then
 * finds the result-publication record kept for a finished record.
 */
package com.xt.gkoa.qlgk;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.xt.gkoa.AbstractWebTest;
import com.xt.gkoa.qlgk.jggk.dao.JggkDao;
import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WorkFlowEngineClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 流程测试的公共办理步骤：通过时先问isLastStep，需要选人时按选人对话框给出的下一环节提交给第一个办理人
 */
public abstract class FlowTestBase extends AbstractWebTest {

	@Autowired
	protected SecurityMgr securityMgr;

	@Autowired
	protected WorkFlowEngineClient wfClient;

	@Autowired
	private JggkDao jggkDao;

	/** 从s的用户起逐环节以"同意"通过直到结束，返回经过的环节名 */
	protected List<String> runToEnd(MockHttpSession s, String key, String id, String opName) throws Exception {
		// One step name is recorded per handler visited; the loop stops when pass returns null, at
		// the flow's end or when a parallel branch finishes.
		List<String> steps = new ArrayList<String>();
		while (s != null) {
			String[] t = task(s, key, id);
			steps.add(t[1]);
			String user = pass(s, key, id, t[0], opName, "同意");
			s = user == null ? null : as(user);
		}
		return steps;
	}

	/** 当前用户从列表打开办理页：任务id和环节名 */
	protected String[] task(MockHttpSession s, String key, String id) throws Exception {
		// ndys and zcsg are opened through edit and name the task id taskid; other modules use
		// view with taskId.
		boolean edit = "ndys".equals(key) || "zcsg".equals(key);
		Map<String, Object> m = model(s, get("/" + key + (edit ? "/edit" : "/view")).param("id", id).param("method", "workflow")
				.param("rflag", "0"));
		// The step name comes from the record's first work item, whoever holds it.
		return new String[] { (String) m.get(edit ? "taskid" : "taskId"), wfClient.queryWorkItemInfo(id, null).get(0).getStepName() };
	}

	/** 以用户id登录 */
	protected MockHttpSession as(String userId) throws Exception {
		return signIn(securityMgr.userService().findById(userId).getUname());
	}

	/** 通过当前任务：返回下一环节的办理人id，流程结束或并行分支办完时返回null */
	protected String pass(MockHttpSession s, String key, String id, String taskId, String opName, String op) throws Exception {
		MvcResult last = mvc.perform(post("/" + key + "/isLastStep").session(s).param("taskId", taskId).param("wfid", key)
				.param("id", id).param(opName, op).param("step", "")).andReturn();
		if (!(Boolean) json(last, "$.success")) {
			return null;
		}
		Map<String, Object> m = model(s, get("/wf/task/chooseUser").param("taskId", taskId).param("wfid", key).param("id", id));
		// hIds is the comma-separated handler list of the default step, and it is empty when that
		// step names only roles or departments.
		String hIds = (String) m.get("hIds");
		// 环节只配了角色或部门时，对话框的人员树（按stepId）里选第一人
		String user = hIds.isEmpty() ? wfClient.findUserByStepId((String) m.get("stepId")).get(0).getId() : hIds.split(",")[0];
		// Submits to the dialog's default step with the single chosen handler; unlike handle() in
		// QbzwTestSupport, no taskId is posted.
		json(mvc.perform(post("/" + key + "/submit").session(s).param("id", id).param("step", (String) m.get("step"))
				.param(opName, op).param("usersStr", user)).andReturn(), "$.success");
		return user;
	}

	protected Map<String, Object> model(MockHttpSession s, MockHttpServletRequestBuilder req) throws Exception {
		// Runs the request in session s and returns the model of the rendered view.
		return mvc.perform(req.session(s)).andReturn().getModelAndView().getModel();
	}

	/** 业务的结果公开记录，没有时为null */
	protected JggkEntity jggk(String id) {
		// Scans every publication record and returns the first whose busskeyid equals id.
		for (JggkEntity e : jggkDao.findAll()) {
			if (id.equals(e.getBusskeyid())) {
				return e;
			}
		}
		return null;
	}
}
