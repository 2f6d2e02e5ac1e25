/*
 * Drives the incoming-document (sw) workflow through MockMvc for subclass tests. register saves a
 * new record using the number the add page proposes and returns its id. That id then feeds task,
 * last, submit and upload. last and submit call task themselves, so each send acts on the pending
 * task the session user holds at that moment. status searches a list page by title and reports the
 * matching row's state. Every call carries the caller's MockHttpSession, so the signed-in user
 * decides which task and which rows are seen.
 */
package com.xt.gkoa.sw;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.xt.gkoa.swgl.vo.SwVo;
import com.xt.gkoa.wf.WfTestSupport;

import java.util.List;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 收文测试公用：种子用户id，登记、取待办任务、填意见发送、上传原文和附件、查列表
 */
public abstract class SwTestSupport extends WfTestSupport {

	/**
	 * Ids of seeded users shared by subclasses, kept as the literal keys stored in the test data.
	 */
	static final String YWKY = "u_ywky", YWKKZ = "u_ywkkz", CWKKZ = "402881e44e8a0bfe014e8a23cc3d000d",
			ZHKKZ = "402881e44e8a0bfe014e8a19b63e000c", TZ = "402881e44e8a0bfe014e8a12addb0007",
			ZHKY = "402881e44e86c26d014e86c940550007", JYY = "402881e44e86c26d014e86c9ae8c0008";

	/** 以当前会话用户按默认收文编号登记一篇收文（启动sw流程），返回其id */
	protected String register(MockHttpSession s, String title) throws Exception {
		// Takes the default number from the add page's model, so the save below uses the number
		// the form would show.
		String swnum = model(get("/dbsw/add").session(s), "swnum");
		// rflag=1 on save; the JSON reply's attrs.id is the new record key that the other helpers
		// take as id.
		return json(mvc.perform(post("/dbsw/save").session(s).param("title", title).param("company", "省交通运输厅")
				.param("no", "苏交〔2026〕1号").param("swnum", swnum).param("swdatestr", "2026-05-06").param("rflag", "1"))
				.andReturn(), "$.attrs.id");
	}

	/** 收文单上当前用户的待办任务id，没有时为null */
	protected String task(MockHttpSession s, String id) throws Exception {
		// rflag=0 opens the view page; the model's taskId is the session user's pending task on
		// this record, or null when that user holds none.
		return model(get("/dbsw/view").session(s).param("id", id).param("rflag", "0"), "taskId");
	}

	/** 填意见后发送（isLastStep）：返回其JSON */
	protected MvcResult last(MockHttpSession s, String id, String op, String sfjs) throws Exception {
		// task is looked up inside the call, so the id sent is the current one; wfid is fixed to
		// sw and sfjs is passed through as given.
		return mvc.perform(post("/dbsw/isLastStep").session(s).param("taskId", task(s, id)).param("wfid", "sw").param("id", id)
				.param("opStr", op).param("sfjs", sfjs)).andReturn();
	}

	/** 填意见，选下一环节和办理人提交 */
	protected MvcResult submit(MockHttpSession s, String id, String op, String step, String users) throws Exception {
		return mvc.perform(post("/dbsw/submit").session(s).param("taskId", task(s, id)).param("id", id).param("opStr", op)
				.param("step", step).param("usersStr", users)).andReturn();
	}

	/** 上传原文（saveFile）或附件（saveFjFile） */
	protected void upload(MockHttpSession s, String url, String id, String name) throws Exception {
		// The part must be named file. No content type is set, the body is a small fixed UTF-8
		// text, and ssid ties the upload to the record id.
		mvc.perform(fileUpload(url).file(new MockMultipartFile("file", name, null, "扫描件".getBytes("UTF-8"))).session(s)
				.param("ssid", id).param("rflag", "0"));
	}

	/** 列表页（/dbsw、/ybsw、/sysw、/allsw的main）按标题查询，返回标题为title的行的状态，没有时为null */
	protected String status(MockHttpSession s, String m, String title, String... more) throws Exception {
		// cx=1 applies the query. menuId is built from the list name, so status(s, "ybsw", t)
		// sends menuId=m_ybsw. Extra name/value pairs in more become further request parameters.
		List<SwVo> list = model(get("/" + m + "/main").session(s).param("menuId", "m_" + m).param("cx", "1")
				.param("title", title).params(params(more)), "list");
		for (SwVo vo : list) {
			// Rows are matched by exact title, because the title query may also return rows whose
			// titles merely contain it.
			if (title.equals(vo.getTitle())) {
				// A matching row with a null status yields "", so callers can tell it apart from
				// null, which means no such row.
				return vo.getStatus() == null ? "" : vo.getStatus();
			}
		}
		return null;
	}

	private static MultiValueMap<String, String> params(String... kv) {
		MultiValueMap<String, String> m = new LinkedMultiValueMap<String, String>();
		// Reads the arguments in pairs, so ("a","1","b","2") gives a=1 and b=2. An odd count
		// throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2) {
			m.add(kv[i], kv[i + 1]);
		}
		return m;
	}
}
