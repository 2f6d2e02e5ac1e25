/*
 * Drives the dbqb/dbzw sign-off flow through MockMvc the way a handler would click through it.
 * as() signs in by user id, and taskOf() finds that user's pending task on a record. handle() asks
 * isLastStep, reads the choose-user dialog model, and posts submit to the chosen step with only
 * its seeded handlers. send() skips the dialog, back() returns a record to an earlier step, and
 * listed() reads the ids a list page shows. Each helper signs in again and looks up the task id
 * itself, so a test passes only the module, the user and the record id.
 */
package com.xt.gkoa.qbzw;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.xt.gkoa.wf.WfTestSupport;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.StepNode;
import com.dalvatia.core.wf.TaskNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * 签报、政务信息测试公用：以办理人登录，按“提交”按钮的顺序办理（isLastStep，再选下一环节和办理人submit）
 */
public abstract class QbzwTestSupport extends WfTestSupport {

	/**
	 * User ids of the seeded handlers; handle() keeps only dialog handler ids found among these.
	 */
	static final String ZHCKY = "u_fw_zhcky", ZHCKZ = "u_fw_zhckz", YWKY = "u_ywky", YWKKZ = "u_ywkkz",
			CWKKZ = "402881e44e8a0bfe014e8a23cc3d000d", ZHKKZ = "402881e44e8a0bfe014e8a19b63e000c",
			ZHKFKZ = "402881e44e86c26d014e86c9e6400009", ZHKY = "402881e44e86c26d014e86c940550007",
			TZ = "402881e44e8a0bfe014e8a12addb0007", FTZ = "402881e44e8a0bfe014e8a10c4940001",
			JLD = "402881e44e86c26d014e86c8062b0004", JYY = "402881e44e86c26d014e86c9ae8c0008";

	/** 种子数据中的办理人（其他测试类会在同一数据库的部门里另建用户，不作办理人） */
	static final List<String> SEEDED = Arrays.asList(ZHCKY, ZHCKZ, YWKY, YWKKZ, CWKKZ, ZHKKZ, ZHKFKZ, ZHKY, TZ, FTZ, JLD, JYY);

	@Autowired
	protected SecurityMgr securityMgr;

	/** 以用户id登录 */
	protected MockHttpSession as(String userId) throws Exception {
		// signIn takes a login name, so the user id is first turned into the user's uname.
		return signIn(securityMgr.userService().findById(userId).getUname());
	}

	/** 用户在业务数据上的待办任务id */
	protected String taskOf(String id, String userId) {
		// Only the first work item is used; if the user has no pending item, get(0) throws, so the
		// caller must be a current handler.
		return wfClient.queryWorkItemInfo(id, userId).get(0).getTaskId();
	}

	/**
	 * 用户user在模块m（dbqb/dbzw）办理id：先问是否最后一步；需选下一环节时取next（为空取默认环节）及其种子办理人提交。
	 * 返回提交的办理人，或isLastStep的message（审核成功：本人办理已结束）
	 */
	protected String handle(String m, String user, String id, String opinion, String sfjs, String next) throws Exception {
		MockHttpSession s = as(user);
		// The workflow id is the module name without its two-letter prefix, e.g. "dbzw" gives
		// "zw".
		String wfid = m.substring(2), taskId = taskOf(id, user);
		MvcResult r = mvc.perform(post("/" + m + "/isLastStep").session(s).param("taskId", taskId).param("wfid", wfid)
				.param("id", id).param("opStr", opinion).param("sfjs", sfjs)).andReturn();
		// A failed isLastStep means this user's part is over; its message, e.g. 审核成功, is returned
		// and nothing is submitted.
		if (!(Boolean) json(r, "$.success")) {
			return json(r, "$.message");
		}
		Map<String, Object> dlg = mvc.perform(get("/wf/task/chooseUser").session(s).param("taskId", taskId).param("wfid", wfid)
				.param("id", id)).andReturn().getModelAndView().getModel();
		// Without next, the dialog's default step and hIds are used; with next, the loop swaps in
		// that step's handlers, and if no node matches, step is next but ids stay the default
		// handlers.
		String step = next == null ? (String) dlg.get("step") : next, ids = (String) dlg.get("hIds");
		for (Object o : (List<?>) dlg.get("steps")) {
			TaskNode n = (TaskNode) o;
			if (next != null && next.equals(n.getTaskKey())) {
				ids = String.join(",", n.getHandlerIds());
			}
		}
		List<String> users = new ArrayList<String>();
		// Keeps dialog order but drops users other test classes created, so they never receive the
		// task; if none match, usersStr is empty.
		for (String u : ids.split(",")) {
			if (SEEDED.contains(u)) {
				users.add(u);
			}
		}
		mvc.perform(post("/" + m + "/submit").session(s).param("id", id).param("taskId", taskId).param("opStr", opinion)
				.param("step", step).param("usersStr", String.join(",", users)).param("days", ""));
		// The returned list is what the tests compare against the expected next handler.
		return String.join(",", users);
	}

	/** 不经选择对话框，直接提交到环节step和办理人users */
	protected void send(String m, String user, String id, String step, String users) throws Exception {
		// Posts submit with an empty opinion and no deadline, using exactly the step and users
		// given.
		mvc.perform(post("/" + m + "/submit").session(as(user)).param("id", id).param("taskId", taskOf(id, user))
				.param("opStr", "").param("step", step).param("usersStr", users).param("days", ""));
	}

	/** 退回到已办环节step，办理人取退回对话框中该环节的办理人 */
	protected void back(String m, String user, String id, String opinion, String step) throws Exception {
		MockHttpSession s = as(user);
		String taskId = taskOf(id, user), users = null;
		// flag=th opens the dialog in return mode, whose steps are StepNode entries rather than
		// TaskNode.
		for (Object o : (List<?>) model(get("/wf/task/chooseUser").session(s).param("flag", "th").param("taskId", taskId), "steps")) {
			StepNode n = (StepNode) o;
			// If no returned step matches, users stays null when back is posted.
			if (step.equals(n.getTaskKey())) {
				users = String.join(",", n.getHandlerIds());
			}
		}
		mvc.perform(post("/" + m + "/back").session(s).param("id", id).param("taskId", taskId).param("opStr", opinion)
				.param("step", step).param("usersStr", users));
	}

	/** 列表页（模型list）中的id */
	protected List<String> listed(MockHttpSession s, String url) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (Object o : (List<?>) model(get(url).session(s), "list")) {
			// Rows are read through BeanWrapperImpl, so any row type with an id property works.
			ids.add((String) new BeanWrapperImpl(o).getPropertyValue("id"));
		}
		return ids;
	}
}
