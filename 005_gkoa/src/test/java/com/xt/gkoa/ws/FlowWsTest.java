/*
 * Runs office documents through their workflows the way the mobile client does. Each test drafts a
 * record through a page with MockMvc, then moves it only through SOAP calls to the flow services.
 * run walks a flow from the drafter towards its end, choosing the next step and handlers as the
 * client would, and records each step name; atUser and atTask keep the point where it stopped.
 * seeded limits handlers to the listed users, so accounts that other test classes add to the same
 * departments never receive tasks.
 */
package com.xt.gkoa.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.dalvatia.core.wf.WorkItem;
import com.jayway.jsonpath.JsonPath;
import com.xt.gkoa.fwff.vo.FwffVo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * 流程类服务：文档在页面起草，之后全由移动端的调用办理（Fw、Sw、Qb、Zw、Gg、Gwcc，WfService选环节和办理人，YsfwService阅收分发的发文）
 */
public class FlowWsTest extends AbstractWsTest {

	/**
	 * YWKY drafts every document and YWKKZ is the first approver; ZHKY is given by id only.
	 */
	private static final String YWKY = "u_ywky", YWKKZ = "u_ywkkz", ZHKY = "402881e44e86c26d014e86c940550007";

	/** 种子用户：其他测试类在同一数据库的部门里另建的用户不作办理人 */
	private static final List<String> SEEDED = Arrays.asList("00", YWKY, YWKKZ, ZHKY, "402881e44e8a0bfe014e8a23cc3d000d",
			"402881e44e8a0bfe014e8a19b63e000c", "402881e44e86c26d014e86c9e6400009", "402881e44e8a0bfe014e8a12addb0007",
			"402881e44e86c26d014e86c9ae8c0008", "402881e44e8a0bfe014e8a10c4940001", "402881e44e86c26d014e86c8062b0004");

	@Test
	public void submitMovesTheDocumentAndBackReturnsIt() throws Exception {
		String title = "移动退回" + System.nanoTime();
		String id = save(post("/dbfw/save").session(signIn("ywky")).param("title", title), "$.attrs.eid");
		// A fresh draft sits at 拟稿 with canBack false, and its taskId feeds isLastStep and
		// chooseuser.
		String view = soap("Fw", "view", id, YWKY);
		assertEquals("拟稿", first(view, "stepName"));
		assertEquals("false", first(view, "canBack"));
		String taskId = first(view, "taskId");
		assertEquals("true", first(soap("Fw", "isLastStep", taskId, "fw", id, "请核", YWKY), "trueorfalse"));
		String choose = soap("Wf", "chooseuser", taskId, "fw", "", id, YWKY);
		assertEquals("bmhg", first(choose, "step"));
		assertTrue(Arrays.asList(first(choose, "hIds").split(",")).contains(YWKKZ));
		// The default handler comes back checked in the user tree, matched here as a literal
		// fragment of the reply.
		assertTrue(soap("Wf", "queryUserTree", first(choose, "stepId"), YWKKZ, YWKY).contains("<checked>true</checked><id>u_ywkkz</id>"));
		assertEquals("0", first(soap("Fw", "submit", id, "bmhg", "请核", YWKKZ, "3", YWKY), "resultCode"));

		// The nulls leave out their arg elements, so the title stays in position arg2 as the
		// filter.
		assertTrue(all(soap("Fw", "queryDb", PAGE, null, title, null, null, YWKKZ), "title").contains(title));
		assertTrue(all(soap("Fw", "queryYb", PAGE, null, title, null, null, YWKY), "title").contains(title));
		List<WorkItem> todo = list(get("/db/main").session(signIn("ywkkz")).param("key", "fw"));
		// The page to-do list must agree with the SOAP one and show the same record at 部门核稿 for
		// the approver.
		assertTrue(todo.stream().anyMatch(w -> id.equals(w.getBizKey()) && "部门核稿".equals(w.getStepName())));

		view = soap("Fw", "view", id, YWKKZ);
		assertEquals("true", first(view, "canBack"));
		taskId = first(view, "taskId");
		assertEquals("0", first(soap("Wf", "queryUserTree1", first(choose, "stepId"), "", YWKKZ, id, taskId), "resultCode"));
		// chooseuser with th as its third argument lists the steps the task can go back to, and
		// these must include ng.
		assertTrue(all(soap("Wf", "chooseuser", taskId, "fw", "th", id, YWKKZ), "taskKey").contains("ng"));
		// Going back to ng returns the draft to 拟稿 for YWKY and removes it from the approver's
		// list.
		assertEquals("0", first(soap("Fw", "back", id, "ng", "请改", YWKY, "", YWKKZ), "resultCode"));
		assertEquals("拟稿", first(soap("Fw", "view", id, YWKY), "stepName"));
		assertFalse(all(soap("Fw", "queryDb", PAGE, null, title, null, null, YWKKZ), "title").contains(title));
	}

	@Test
	public void outgoingDocumentRunsToTheEndAndIsReadByItsReceiver() throws Exception {
		String title = "移动发文" + System.nanoTime();
		MockHttpSession ywky = signIn("ywky");
		String id = save(post("/dbfw/save").session(ywky).param("title", title), "$.attrs.eid");
		// all=true hands each step to every offered handler, so 会签 appears twice when two handlers
		// each take their turn.
		List<String> steps = run("Fw", "fw", id, true, null);
		assertEquals(Arrays.asList("拟稿", "部门核稿", "会签", "会签"), steps.subList(0, 4));
		assertEquals("归档", steps.get(steps.size() - 1));
		assertEquals("false", first(soap("Wf", "isEnd", id), "trueorfalse"));
		assertTrue(all(soap("Fw", "querySy", PAGE, null, title, null, null, YWKY), "status").contains("完成"));

		// Sending the finished document to ZHKY puts it in ZHKY's receive list. updateYs then
		// marks it read, and the page shows that as 是.
		mvc.perform(post("/dbfw/send").session(ywky).param("ids", id).param("userto", ZHKY));
		assertTrue(all(soap("Ysfw", "queryYs", PAGE, null, title, null, null, ZHKY), "title").contains(title));
		assertEquals("0", first(soap("Ysfw", "updateYs", ZHKY, id), "resultCode"));
		List<FwffVo> read = list(get("/ysfw/main").session(signIn("zhky")).param("title", title));
		assertEquals("是", read.get(0).getSfyd());
	}

	@Test
	public void handlerTreeMarksWhoHasDoneTheStep() throws Exception {
		String id = save(post("/dbfw/save").session(signIn("ywky")).param("title", "移动树" + System.nanoTime()), "$.attrs.eid");
		// run stops on reaching 编号 without submitting, which leaves atUser and atTask on that step
		// for the tree query.
		assertEquals("编号", last(run("Fw", "fw", id, false, "编号")));
		String tree = soap("Wf", "queryUserTree1", "wfs_fw_fgldsh_zyldqf", "", atUser, id, atTask);
		assertEquals("0", first(tree, "resultCode"));
		// item returns the children element whose content includes the 厅长 text, and that entry
		// must carry the remind key.
		assertTrue(item(tree, "children", "<text>厅长</text>").contains("<key>remind</key>"));
	}

	@Test
	public void theOtherFlowsRunToTheEnd() throws Exception {
		String t = "移动" + System.nanoTime();
		MockHttpSession s = signIn("ywky");
		// The incoming record is saved with the number the add page generated and with today's
		// date as yyyy-MM-dd.
		String swnum = (String) mvc.perform(get("/dbsw/add").session(s)).andReturn().getModelAndView().getModel().get("swnum");
		String sw = save(post("/dbsw/save").session(s).param("title", t + "收文").param("swnum", swnum).param("company", "来文单位")
				.param("swdatestr", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).param("rflag", "1"), "$.attrs.id");
		assertEquals("归档", last(run("Sw", "sw", sw, false, null)));
		assertTrue(all(soap("Sw", "querySy", PAGE, null, null, t, YWKY), "title").contains(t + "收文"));

		String qb = save(post("/dbqb/save").session(s).param("title", t + "签报").param("company", "业务科"), "$.attrs.id");
		assertEquals("归档", last(run("Qb", "qb", qb, false, null)));
		assertTrue(all(soap("Qb", "querySy", PAGE, t, YWKY), "title").contains(t + "签报"));

		String zw = save(post("/dbzw/save").session(s).param("title", t + "政务"), "$.attrs.id");
		assertEquals("归档", last(run("Zw", "zw", zw, false, null)));
		assertTrue(all(soap("Zw", "querySy", PAGE, t, YWKY), "title").contains(t + "政务"));

		String gg = save(post("/dbgg/save").session(s).param("id", "").param("title", t + "公告").param("content", "内容"), "$.attrs.id");
		// The announcement flow must stop after these two steps. Sending it afterwards makes it
		// visible to ZHKY.
		assertEquals(Arrays.asList("拟稿", "综合科审核"), run("Gg", "gggl", gg, false, null));
		mvc.perform(post("/ybgg/send").session(s).param("id", gg).param("userto", ZHKY));
		assertTrue(all(soap("Gg", "querySy", PAGE, t, null, null, ZHKY), "title").contains(t + "公告"));

		String form = soap("Gwcc", "gwccsq", "", YWKY);
		assertEquals("u_ywky", first(form, "sqrid"));
		// The form's value object is cut out from between its tags, where 8 is the length of
		// <gwccVo>, and a sqreason element is appended. Because the result starts with <, soap
		// sends it as markup.
		String vo = form.substring(form.indexOf("<gwccVo>") + 8, form.indexOf("</gwccVo>")) + "<sqreason>" + t + "</sqreason>";
		String saved = soap("Gwcc", "save", vo, YWKY);
		// Searching from <gwccEntity> onward skips id elements earlier in the reply, so first
		// finds the saved entity's id.
		String gwcc = first(saved.substring(saved.indexOf("<gwccEntity>")), "id");
		assertEquals("申请人确定", last(run("Gwcc", "gwcc", gwcc, false, null)));
		assertEquals("false", first(soap("Wf", "isEnd", gwcc), "trueorfalse"));
		assertTrue(all(soap("Gwcc", "querySy", PAGE, null, null, null, YWKY), "id").contains(gwcc));
	}

	@Test
	public void opinionTextIsStoredAsText() throws Exception {
		String qb = save(post("/dbqb/save").session(signIn("ywky")).param("title", "移动意见" + System.nanoTime()).param("company", "业务科"), "$.attrs.id");
		String taskId = first(soap("Qb", "view", qb, YWKY), "taskId");
		assertEquals("true", first(soap("Qb", "isLastStep", taskId, "qb", qb, "请核", YWKY, ""), "trueorfalse"));
		assertEquals("0", first(soap("Qb", "submit", qb, "bmhg", "请核", YWKKZ, "", YWKY, taskId), "resultCode"));
		taskId = first(soap("Qb", "view", qb, YWKKZ), "taskId");
		assertEquals("true", first(soap("Qb", "isLastStep", taskId, "qb", qb, "", YWKKZ, ""), "trueorfalse"));
		assertEquals("0", first(soap("Qb", "submit", qb, "hq", "金额<5万元", YWKY, "", YWKKZ, taskId), "resultCode"));
		// soap sent the < escaped. The view returns &amp;lt;, so the stored opinion holds the text
		// &lt;, which the reply escapes once more.
		assertTrue(first(soap("Qb", "view", qb, YWKY), "bmopinion").contains("金额&amp;lt;5万元"));
	}

	@Test
	public void departmentOpinionIsWrittenOnceForAUserWithSeveralRoles() throws Exception {
		String zhkkz = "402881e44e8a0bfe014e8a19b63e000c", t = "移动部门办理" + System.nanoTime();
		MockHttpSession s = signIn("ywky");
		String swnum = (String) mvc.perform(get("/dbsw/add").session(s)).andReturn().getModelAndView().getModel().get("swnum");
		String sw = save(post("/dbsw/save").session(s).param("title", t).param("swnum", swnum).param("company", "来文单位")
				.param("swdatestr", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).param("rflag", "1"), "$.attrs.id");
		String taskId = first(soap("Sw", "view", sw, YWKY), "taskId");
		soap("Sw", "isLastStep", taskId, "sw", sw, "", YWKY, "");
		assertEquals("0", first(soap("Sw", "submit", sw, "nb", "", zhkkz, "", YWKY, taskId), "resultCode"));
		taskId = first(soap("Sw", "view", sw, zhkkz), "taskId");
		soap("Sw", "isLastStep", taskId, "sw", sw, "", zhkkz, "");
		assertEquals("0", first(soap("Sw", "submit", sw, "bmbl", "拟请部门办理", zhkkz, "", zhkkz, taskId), "resultCode"));
		String view = soap("Sw", "view", sw, zhkkz);
		assertEquals("部门办理", first(view, "stepName"));
		taskId = first(view, "taskId");
		soap("Sw", "isLastStep", taskId, "sw", sw, "", zhkkz, "");
		assertEquals("0", first(soap("Sw", "submit", sw, "wscl", "部门意见" + t, ZHKY, "", zhkkz, taskId), "resultCode"));
		// split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// counts every occurrence, including one at the very end. The opinion must appear once
		// even though zhkkz handled both of the last steps.
		assertEquals(1, soap("Sw", "view", sw, zhkkz).split("部门意见" + t, -1).length - 1);
	}

	/** run停下时的办理人和任务 */
	private String atUser, atTask;

	/**
	 * 像移动端一样从起草人办到结束（或到环节stopAt为止）：view取任务，isLastStep；需选下一环节时chooseuser取默认环节和办理人
	 * （没有默认办理人时从queryUserTree选），submit。all为false时每步只交给一个人。返回经过的环节
	 */
	private List<String> run(String svc, String wfid, String id, boolean all, String stopAt) throws IOException {
		// Qb and Sw take an extra empty argument to isLastStep and take the task id as the last
		// argument to submit.
		boolean withTask = svc.equals("Qb") || svc.equals("Sw");
		List<String> steps = new ArrayList<String>();
		// Handlers are visited breadth first from a queue that starts with the drafter. The cap of
		// 20 steps ends the walk if a flow keeps producing handlers.
		Deque<String> handlers = new ArrayDeque<String>(Arrays.asList(YWKY));
		while (!handlers.isEmpty() && steps.size() < 20) {
			String u = handlers.poll();
			String view = soap(svc, "view", id, u);
			String taskId = first(view, "taskId");
			steps.add(first(view, "stepName"));
			// atUser and atTask are set before the stopAt check, so they describe the step that
			// run stopped on.
			atUser = u;
			atTask = taskId;
			if (first(view, "stepName").equals(stopAt)) {
				break;
			}
			String last = withTask ? soap(svc, "isLastStep", taskId, wfid, id, "同意", u, "")
					: soap(svc, "isLastStep", taskId, wfid, id, "同意", u);
			assertEquals(svc + steps, "0", first(last, "resultCode"));
			// When isLastStep does not answer true, nothing is submitted for this handler and the
			// walk moves on to the next queued one.
			if (!"true".equals(first(last, "trueorfalse"))) {
				continue;
			}
			String choose = soap("Wf", "chooseuser", taskId, wfid, "", id, u);
			// String.valueOf turns a missing hIds into the text null, which seeded drops, so a
			// reply without default handlers falls through to the user tree. For example, hIds
			// u_ywkkz,x,u_ywkkz becomes [u_ywkkz].
			List<String> next = seeded(Arrays.asList(String.valueOf(first(choose, "hIds")).split(",")));
			if (next.isEmpty()) {
				next = seeded(all(soap("Wf", "queryUserTree", first(choose, "stepId"), "", u), "id"));
			}
			// With all set to false only the first seeded handler gets the task, so each step has
			// one handler.
			next = all ? next : next.subList(0, 1);
			String users = String.join(",", next), step = first(choose, "step");
			String sub = withTask ? soap(svc, "submit", id, step, "同意", users, "", u, taskId)
					: soap(svc, "submit", id, step, "同意", users, "", u);
			assertEquals(svc + steps, "0", first(sub, "resultCode"));
			// The chosen handlers join the queue, and each is viewed in a later pass of the loop.
			handlers.addAll(next);
		}
		return steps;
	}

	/**
	 * Keeps only the ids listed in SEEDED, in their given order and without repeats.
	 */
	private static List<String> seeded(List<String> ids) {
		List<String> list = new ArrayList<String>();
		for (String id : ids) {
			if (SEEDED.contains(id) && !list.contains(id)) {
				list.add(id);
			}
		}
		return list;
	}

	private static String last(List<String> steps) {
		return steps.get(steps.size() - 1);
	}

	/**
	 * Performs a page request and reads one value from its JSON reply.
	 */
	private String save(RequestBuilder request, String path) throws Exception {
		return JsonPath.read(mvc.perform(request).andReturn().getResponse().getContentAsString(), path);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> list(RequestBuilder request) throws Exception {
		return (List<T>) mvc.perform(request).andReturn().getModelAndView().getModel().get("list");
	}
}
