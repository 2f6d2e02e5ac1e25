/*
 * Shared helpers for the proposal and petition flow tests. handle() signs in as the handler, reads
 * the task id from the module's handling page and posts isLastStep. When the user is the last
 * handler of the step, it reads the default next step and handlers from /wf/task/chooseUser, keeps
 * only the seeded users and submits. listed() reads one property of a record from a list page's
 * model.
 */
package com.xt.gkoa.jstaxfj;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.xt.gkoa.wf.WfTestSupport;
import com.dalvatia.core.support.SecurityMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * 提案和信访件测试公用：以办理人登录，从模块待办页取任务，提交意见，按默认下一环节和种子办理人送出
 */
public abstract class JstaXfjSupport extends WfTestSupport {

	/**
	 * User ids used as handlers; handle() filters the default handlers down to the SEEDED list
	 * built from these.
	 */
	static final String YWKY = "u_ywky", YWKKZ = "u_ywkkz", CWKKZ = "402881e44e8a0bfe014e8a23cc3d000d",
			ZHKKZ = "402881e44e8a0bfe014e8a19b63e000c", JYY = "402881e44e86c26d014e86c9ae8c0008";

	/** 种子用户（其他测试类会在同一部门另建用户，默认办理人中只取这些） */
	static final List<String> SEEDED = Arrays.asList(YWKY, YWKKZ, CWKKZ, ZHKKZ, JYY, "402881e44e8a0bfe014e8a12addb0007",
			"402881e44e8a0bfe014e8a10c4940001", "402881e44e86c26d014e86c9e6400009", "402881e44e86c26d014e86c940550007");

	@Autowired
	protected SecurityMgr securityMgr;

	/** 办理页地址（db=dbjsta或dbxfj） */
	static String page(String db, String id) {
		// Any db other than "dbjsta" is treated as the petition page, /dbxfj/edit in workflow
		// mode.
		return "dbjsta".equals(db) ? "/dbjsta/view?id=" + id : "/dbxfj/edit?method=workflow&id=" + id;
	}

	/** 办理页上的任务id */
	protected String taskId(MockHttpSession s, String db, String id) throws Exception {
		// The two pages name the model attribute differently: "taskid" for proposals and "taskId"
		// for petitions.
		return model(get(page(db, id)).session(s), "dbjsta".equals(db) ? "taskid" : "taskId");
	}

	/**
	 * 以用户uid办理：提交意见yj，是最后办理人时按默认下一环节和种子办理人送出。返回送往的环节和办理人，本人办完或流程结束时为null
	 */
	protected String[] handle(String uid, String db, String wfid, String id, String yj) throws Exception {
		// Signs in by user name, looked up from the id.
		MockHttpSession s = signIn(securityMgr.userService().findById(uid).getUname());
		String taskId = taskId(s, db, id);
		MvcResult r = mvc.perform(post("/" + db + "/isLastStep").session(s).param("taskId", taskId).param("wfid", wfid)
				.param("id", id).param("yj", yj)).andReturn();
		// success false means this user's share is done while the record is not yet sent on. The
		// message must then be "审核成功", or the test fails.
		if (!(Boolean) json(r, "$.success")) {
			assertEquals("审核成功", json(r, "$.message"));
			return null;
		}
		Map<String, Object> m = mvc.perform(get("/wf/task/chooseUser").session(s).param("taskId", taskId)
				.param("wfid", wfid).param("id", id)).andReturn().getModelAndView().getModel();
		List<String> users = new ArrayList<String>();
		// hIds is a comma list; ids outside SEEDED are dropped. If none remain, usersStr is empty
		// and the submit is still sent.
		for (String u : ((String) m.get("hIds")).split(",")) {
			if (SEEDED.contains(u)) {
				users.add(u);
			}
		}
		String usersStr = String.join(",", users);
		r = mvc.perform(post("/" + db + "/submit").session(s).param("id", id).param("step", (String) m.get("step"))
				.param("yj", yj).param("usersStr", usersStr)).andReturn();
		assertEquals(true, json(r, "$.success"));
		// Returns the step and the joined handlers so that callers can queue each handler.
		return new String[] { (String) m.get("step"), usersStr };
	}

	/** 列表页（main）模型中id那一项的属性prop；不在列表中时为null */
	protected Object listed(MockHttpSession s, String url, String id, String prop) throws Exception {
		// Only the first 100 rows are searched; a record beyond them reads as absent.
		List<?> list = model(get(url).session(s).param("rows", "100"), "list");
		for (Object vo : list) {
			// BeanWrapperImpl reads id and prop through getters, so any view-object type in the
			// list works.
			BeanWrapperImpl bw = new BeanWrapperImpl(vo);
			if (id.equals(bw.getPropertyValue("id"))) {
				return bw.getPropertyValue(prop);
			}
		}
		return null;
	}
}
