/*
 * Tests the gggl announcement flow. It covers drafting with attachments through /dbgg, editing,
 * submitting to the review step zhksh, and a review that either finishes or returns the flow, plus
 * deletion. It then covers sending finished announcements to recipients, pinning them, and
 * browsing. Each title is a fresh UUID-based string, so find on a list filtered by title matches
 * at most one row. Workflow state is read through tasks from WfTestSupport, and stored records
 * through GgglService. published chains draft, submit, review and send in that order, each needing
 * the task left by the step before.
 */
package com.xt.gkoa.gggl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.xt.gkoa.grsw.gggl.entity.GgglEntity;
import com.xt.gkoa.grsw.gggl.service.GgglService;
import com.xt.gkoa.grsw.gggl.vo.GgglVo;
import com.xt.gkoa.wf.WfTestSupport;
import com.dalvatia.core.wf.WorkItem;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 公告：拟稿（附件）、修改、送综合科审核、审核办结或退回、删除；已办公告置顶和发送给接收人；发给我的和全部公告、查看
 */
public class GgglTest extends WfTestSupport {

	/**
	 * User ids used as step handlers and as announcement recipients.
	 */
	private static final String YWKY = "u_ywky", ZHKKZ = "402881e44e8a0bfe014e8a19b63e000c",
			ZHKY = "402881e44e86c26d014e86c940550007", CWKKZ = "402881e44e8a0bfe014e8a23cc3d000d",
			JYY = "402881e44e86c26d014e86c9ae8c0008";

	@Autowired
	private GgglService ggglService;

	@Test
	public void aDraftWithAttachmentsStartsTheFlowInMyPendingList() throws Exception {
		MockHttpSession s = signIn("ywky");
		String a1 = upload(s, "a.txt"), a2 = upload(s, "b.txt");
		String title = title();
		// An empty id makes save create a record. accid lists the attachment ids returned by
		// upload, separated by commas.
		String id = json(mvc.perform(post("/dbgg/save").session(s).param("id", "").param("title", title).param("content", "正文")
				.param("accid", a1 + "," + a2)).andReturn(), "$.attrs.id");
		GgglVo row = find(s, "/dbgg/main", title);
		assertEquals("拟稿", row.getStatus());
		assertEquals("1", row.getIsDone());
		assertEquals("业务科科员", row.getSenduser());
		// The new flow's first task is assigned to the drafter.
		assertEquals(YWKY, tasks(id).get(0).getAssignee());
		// Both uploaded attachments are linked to the record through accid.
		assertEquals(2, ((List<?>) model(get("/dbgg/view").session(s).param("id", id), "fjList")).size());
	}

	@Test
	public void editingChangesTheTextAndKeepsTheDraftStep() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = draft(s, title());
		assertEquals(id, ((GgglEntity) model(get("/dbgg/edit").session(s).param("id", id), "op")).getId());
		String title = title();
		mvc.perform(post("/dbgg/save").session(s).param("id", id).param("title", title).param("content", "改后"))
				.andExpect(jsonPath("$.success").value(true));
		assertEquals("改后", ggglService.findOne(id).getContent());
		assertEquals("拟稿", find(s, "/dbgg/main", title).getStatus());
		// Saving again keeps a single open task; no second flow is started.
		assertEquals(1, tasks(id).size());
	}

	@Test
	public void submittingSendsItToTheDefaultReviewer() throws Exception {
		MockHttpSession s = signIn("ywky");
		String title = title();
		String id = draft(s, title);
		submit(s, id);
		// Once submitted, the announcement leaves the drafter's pending list.
		assertNull(find(s, "/dbgg/main", title));
		MockHttpSession r = signIn("zhkkz");
		assertEquals("综合科审核", find(r, "/dbgg/main", title).getStatus());
		Map<String, Object> m = mvc.perform(get("/dbgg/view").session(r).param("id", id).param("rflag", "0")).andReturn()
				.getModelAndView().getModel();
		// The reviewer's view with rflag 0 gets opflag 1 and flag "2".
		assertEquals(1, m.get("opflag"));
		assertEquals("2", m.get("flag"));
	}

	@Test
	public void theReviewFinishesTheFlowAtTheFinalStep() throws Exception {
		MockHttpSession s = signIn("ywky");
		String title = title();
		String id = draft(s, title);
		submit(s, id);
		MockHttpSession r = signIn("zhkkz");
		// An unknown taskId is answered with this message instead of an error.
		mvc.perform(post("/dbgg/isLastStep").session(r).param("taskId", "no-such-task").param("wfid", "gggl").param("id", id))
				.andExpect(jsonPath("$.message").value("流程已退回！"));
		review(r, id);
		// No tasks remain, so the flow has ended.
		assertTrue(tasks(id).isEmpty());
		assertNull(find(r, "/dbgg/main", title));
		assertEquals("完成", find(r, "/ybgg/main", title).getStatus());
	}

	@Test
	public void aReturnedAnnouncementIsBackWithItsDrafter() throws Exception {
		MockHttpSession s = signIn("ywky");
		String title = title();
		String id = draft(s, title);
		submit(s, id);
		MockHttpSession r = signIn("zhkkz");
		String taskId = tasks(id).get(0).getTaskId();
		// chooseUser with flag th shows the return dialog instead of the forward one.
		assertEquals("common/chooseUserBack", mvc.perform(get("/wf/task/chooseUser").session(r).param("flag", "th")
				.param("taskId", taskId)).andReturn().getModelAndView().getViewName());
		mvc.perform(post("/dbgg/back").session(r).param("id", id).param("taskId", taskId).param("opStr", "请改")
				.param("step", "ng").param("usersStr", YWKY)).andExpect(jsonPath("$.success").value(true));
		List<WorkItem> now = tasks(id);
		assertEquals(1, now.size());
		assertEquals("拟稿", now.get(0).getStepName());
		assertEquals(YWKY, now.get(0).getAssignee());
		assertEquals("拟稿", find(s, "/dbgg/main", title).getStatus());
		assertNull(find(r, "/dbgg/main", title));
	}

	@Test
	public void deletingTakesSeveralOutOfTheLists() throws Exception {
		MockHttpSession s = signIn("ywky");
		String t1 = title(), t2 = title();
		String id1 = draft(s, t1), id2 = draft(s, t2);
		// Without the required ids parameter the request fails with 400.
		mvc.perform(post("/dbgg/delete").session(s)).andExpect(status().isBadRequest());
		mvc.perform(post("/dbgg/delete").session(s).param("ids", id1, id2)).andExpect(jsonPath("$.success").value(true));
		assertNull(find(s, "/dbgg/main", t1));
		assertNull(find(s, "/dbgg/main", t2));
		// Deleting is soft: the record remains with recordStatus 9 and only leaves the lists.
		assertEquals(9, ggglService.findOne(id1).getRecordStatus());
	}

	@Test
	public void aPublishedAnnouncementReachesItsRecipientsAndNotOthers() throws Exception {
		String title = title();
		String id = published(title, ZHKY);
		MockHttpSession r = signIn("zhkkz");
		// An empty id is refused with a message instead of failing.
		mvc.perform(post("/ybgg/send").session(r).param("id", "").param("userto", ZHKY))
				.andExpect(jsonPath("$.message").value("该公告不存在！"));
		// zhkkz's done list has roleperm "1".
		assertEquals("1", model(get("/ybgg/main").session(r), "roleperm"));
		GgglVo row = find(r, "/ybgg/main", title);
		assertEquals(ZHKY, row.getGgrs());
		assertEquals("综合科科员", row.getGgrnames());
		assertNotNull(find(signIn("zhky"), "/gggl/main", title));
		assertNull(find(signIn("cwkkz"), "/gggl/main", title));
		// Sending again to CWKKZ replaces the recipients, so zhky no longer sees the announcement
		// and cwkkz does.
		send(r, id, CWKKZ);
		assertNull(find(signIn("zhky"), "/gggl/main", title));
		assertNotNull(find(signIn("cwkkz"), "/gggl/main", title));
	}

	@Test
	public void pinnedOnesComeFirst() throws Exception {
		MockHttpSession r = signIn("zhkkz");
		String plain = draft(signIn("ywky"), title());
		String pinned = draft(signIn("ywky"), title());
		// plain is sent before pinned, so pinned coming first below can only come from istop, not
		// from send order.
		send(r, plain, JYY);
		send(r, pinned, JYY);
		mvc.perform(post("/ybgg/top").session(r).param("ids", pinned)).andExpect(jsonPath("$.success").value(true));
		assertEquals("1", ggglService.findOne(pinned).getIstop());
		// The query for JYY returns the pinned announcement first and the plain one second.
		List<GgglEntity> list = ggglService.queryGgglForSy(JYY);
		assertEquals(pinned, list.get(0).getId());
		assertEquals(plain, list.get(1).getId());
	}

	@Test
	public void allPublishedAreBrowsedAndOneIsRead() throws Exception {
		String title = title();
		String id = published(title, ZHKY);
		MockHttpSession s = signIn("cwkkz");
		assertNotNull(find(s, "/dbgg/showmain", title));
		String draft = title();
		draft(signIn("ywky"), draft);
		// An announcement that is only drafted is not listed among published ones.
		assertNull(find(s, "/dbgg/showmain", draft));
		assertEquals(title, ((GgglEntity) model(get("/dbgg/view").session(s).param("id", id), "op")).getTitle());
		// Opening view without an id fails with this exception message.
		assertEquals("预算执行主键不能为空！", mvc.perform(get("/dbgg/view").session(s)).andReturn().getResolvedException().getMessage());
	}

	private static String title() {
		// The fixed prefix plus a random UUID keeps titles unique, so filtering by title finds
		// only this test's record.
		return "gg12-" + UUID.randomUUID();
	}

	private String upload(MockHttpSession s, String name) throws Exception {
		// gggl is sent empty. The reply's attrs.acc.id is the attachment id later passed in accid.
		return json(mvc.perform(fileUpload("/dbgg/saveFile").file(new MockMultipartFile("file", name, "text/plain", "x".getBytes()))
				.param("gggl", "").session(s)).andReturn(), "$.attrs.acc.id");
	}

	/** 拟稿：页面新建时也提交空的id */
	private String draft(MockHttpSession s, String title) throws Exception {
		return json(mvc.perform(post("/dbgg/save").session(s).param("id", "").param("title", title).param("content", "正文"))
				.andReturn(), "$.attrs.id");
	}

	/** 拟稿人按选人对话框的默认环节和办理人送审 */
	private void submit(MockHttpSession s, String id) throws Exception {
		// Uses the drafter's open task; tasks(id) must have exactly the draft task at this point.
		String taskId = tasks(id).get(0).getTaskId();
		mvc.perform(post("/dbgg/isLastStep").session(s).param("taskId", taskId).param("wfid", "gggl").param("id", id))
				.andExpect(jsonPath("$.success").value(true));
		Map<String, Object> m = mvc.perform(get("/wf/task/chooseUser").session(s).param("taskId", taskId).param("wfid", "gggl")
				.param("id", id)).andReturn().getModelAndView().getModel();
		// Checks that the dialog proposes step zhksh with ZHKKZ as handler before submitting with
		// those values.
		assertEquals("zhksh", m.get("step"));
		assertEquals(ZHKKZ, m.get("hIds"));
		mvc.perform(post("/dbgg/submit").session(s).param("id", id).param("opStr", "").param("step", "zhksh")
				.param("usersStr", ZHKKZ)).andExpect(jsonPath("$.success").value(true));
	}

	/** 综合科审核通过：最后环节，流程结束 */
	private void review(MockHttpSession r, String id) throws Exception {
		// At the review step, isLastStep answers success false; the tests then find no tasks left,
		// so this call ends the flow.
		mvc.perform(post("/dbgg/isLastStep").session(r).param("taskId", tasks(id).get(0).getTaskId()).param("wfid", "gggl")
				.param("id", id)).andExpect(jsonPath("$.success").value(false));
	}

	private void send(MockHttpSession r, String id, String userto) throws Exception {
		// Fails the test unless the send succeeds.
		mvc.perform(post("/ybgg/send").session(r).param("id", id).param("userto", userto)).andExpect(jsonPath("$.success").value(true));
	}

	/** 拟稿、送审、审核办结后由综合科科长发送 */
	private String published(String title, String userto) throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = draft(s, title);
		submit(s, id);
		MockHttpSession r = signIn("zhkkz");
		review(r, id);
		send(r, id, userto);
		return id;
	}

	/** 列表（按标题查）中的该条公告，没有时为null */
	private GgglVo find(MockHttpSession s, String url, String title) throws Exception {
		List<GgglVo> list = model(get(url).session(s).param("title", title), "list");
		// More than one matching row fails the test, so the unique-title rule is enforced here.
		assertFalse(list.size() > 1);
		return list.isEmpty() ? null : list.get(0);
	}

	@Test
	public void aRepeatedSubmitIsRefusedAndLeavesTheReview() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = draft(s, title());
		submit(s, id);
		// Submitting a second time to the same step is refused, and the review task stays with
		// ZHKKZ.
		mvc.perform(post("/dbgg/submit").session(s).param("id", id).param("opStr", "").param("step", "zhksh")
				.param("usersStr", ZHKKZ)).andExpect(jsonPath("$.success").value(false));
		assertEquals(ZHKKZ, tasks(id).get(0).getAssignee());
	}

}
