/*
 * Shared base for the wf tests: seeded user ids, a filter that keeps only those ids, and request
 * helpers built on the parent's mvc, signIn and json. newFw posts a title to /dbfw/save and reads
 * the new id from the JSON attrs. tasks asks the workflow client for all open items of a business
 * key. model and chooseUser run a MockMvc request and read values from its ModelAndView.
 */
package com.xt.gkoa.wf;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.xt.gkoa.AbstractWebTest;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * 流程测试公用：种子用户id，起草发文，取JSON值和页面模型
 */
public abstract class WfTestSupport extends AbstractWebTest {

	static final String YWKY = "u_ywky", YWKKZ = "u_ywkkz", CWKKZ = "402881e44e8a0bfe014e8a23cc3d000d",
			ZHKKZ = "402881e44e8a0bfe014e8a19b63e000c", ZHKFKZ = "402881e44e86c26d014e86c9e6400009",
			TZ = "402881e44e8a0bfe014e8a12addb0007", JYY = "402881e44e86c26d014e86c9ae8c0008";

	/**
	 * 种子数据中的用户；其他测试类会在同一数据库的部门里另建用户
	 */
	static final List<String> SEEDED = Arrays.asList("00", YWKY, YWKKZ, CWKKZ, ZHKKZ, ZHKFKZ, TZ, JYY,
			"402881e44e8a0bfe014e8a10c4940001", "402881e44e86c26d014e86c8062b0004", "402881e44e86c26d014e86c940550007");

	/**
	 * 逗号分隔的用户id中只留种子用户
	 */
	static String seeded(String ids) {
		StringBuilder sb = new StringBuilder();
		// Keeps input order and drops unknown ids; for example, "x,u_ywky,y" gives "u_ywky", and a
		// list without seeded ids gives an empty string.
		for (String id : ids.split(",")) {
			if (SEEDED.contains(id)) {
				// A comma is written only before the second and later kept ids.
				sb.append(sb.length() > 0 ? "," : "").append(id);
			}
		}
		return sb.toString();
	}

	@Autowired
	protected WorkFlowEngineClient wfClient;

	/** 以当前会话用户起草一篇发文（启动fw流程），返回其id */
	protected String newFw(MockHttpSession s, String title) throws Exception {
		return json(mvc.perform(post("/dbfw/save").session(s).param("title", title)).andReturn(), "$.attrs.eid");
	}

	/** 业务数据上的全部待办任务 */
	protected List<WorkItem> tasks(String bizKey) {
		return wfClient.queryWorkItemInfo(bizKey, null);
	}

	@SuppressWarnings("unchecked")
	protected <T> T model(RequestBuilder req, String name) throws Exception {
		Map<String, Object> m = mvc.perform(req).andReturn().getModelAndView().getModel();
		// The cast is unchecked: the caller's declared type decides T, so a wrong type fails only
		// where the value is used.
		return (T) m.get(name);
	}

	/** 选择下一环节对话框的模型 */
	protected Map<String, Object> chooseUser(MockHttpSession s, String taskId, String id) throws Exception {
		// wfid is fixed to fw, so this helper only fits outgoing documents.
		return mvc.perform(get("/wf/task/chooseUser").session(s).param("taskId", taskId).param("wfid", "fw")
				.param("id", id)).andReturn().getModelAndView().getModel();
	}
}
