/*
 * Shared helpers for outgoing-document tests. draft creates a document and starts its fw flow, and
 * send moves it to a chosen step using the task the session sees on the view page. status finds a
 * document's step in a list page model, and attr and ids read model attributes and row properties.
 */
package com.xt.gkoa.fw;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.xt.gkoa.AbstractWebTest;
import com.xt.gkoa.fwgl.vo.FwVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * 发文测试公用：起草、送下一环节、列表中的发文及其状态
 */
public abstract class FwTestSupport extends AbstractWebTest {

	/**
	 * User ids passed as usersStr when choosing a step's handlers.
	 */
	static final String YWKY = "u_ywky", YWKKZ = "u_ywkkz", CWKKZ = "402881e44e8a0bfe014e8a23cc3d000d",
			ZHKFKZ = "402881e44e86c26d014e86c9e6400009", JYY = "402881e44e86c26d014e86c9ae8c0008";

	/** 以当前会话用户起草一篇发文（启动fw流程），返回其id */
	protected String draft(MockHttpSession s, String title) throws Exception {
		// No id is sent, so save creates a new document; its id comes back in attrs.eid.
		return json(mvc.perform(post("/dbfw/save").session(s).param("title", title).param("zsdw", "南京港务局")
				.param("mj", "主动公开").param("fs", "3")).andReturn(), "$.attrs.eid");
	}

	/** 办理页取任务，问是否最后一步，是则送环节step给users；返回isLastStep的应答 */
	protected MvcResult send(MockHttpSession s, String id, String step, String users) throws Exception {
		// The view page's taskid is the session user's current task for this document; send needs
		// the session of the user who holds that task.
		String taskId = attr(get("/dbfw/view").session(s).param("id", id), "taskid");
		MvcResult last = mvc.perform(post("/dbfw/isLastStep").session(s).param("taskId", taskId).param("wfid", "fw")
				.param("id", id).param("yj", "同意")).andReturn();
		// Submit is posted only when isLastStep answers success true. Otherwise the reply is
		// returned for the caller to check its message. A missing success would fail when the
		// Boolean is unboxed.
		if ((Boolean) json(last, "$.success")) {
			mvc.perform(post("/dbfw/submit").session(s).param("id", id).param("step", step).param("yj", "同意")
					.param("usersStr", users));
		}
		return last;
	}

	/** 列表页（/dbfw/main等）中该文的状态，不在列表中时为null */
	protected String status(MockHttpSession s, String url, String id) throws Exception {
		// Every list request is sent with rows=1000 and cx=1.
		List<FwVo> list = attr(get(url).session(s).param("rows", "1000").param("cx", "1"), "list");
		for (FwVo vo : list) {
			if (id.equals(vo.getId())) {
				// A null status is returned as "", so null from this method only ever means the
				// document is not in the list.
				return vo.getStatus() == null ? "" : vo.getStatus();
			}
		}
		return null;
	}

	protected List<String> ids(List<?> list, String property) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (Object o : list) {
			// BeanWrapperImpl reads the property through its getter. The String cast fails for a
			// property that is not a String.
			ids.add((String) new org.springframework.beans.BeanWrapperImpl(o).getPropertyValue(property));
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	protected <T> T attr(RequestBuilder req, String name) throws Exception {
		Map<String, Object> m = mvc.perform(req).andReturn().getModelAndView().getModel();
		// Unchecked cast: a mismatched T only fails as a ClassCastException where the caller uses
		// the value.
		return (T) m.get(name);
	}
}
