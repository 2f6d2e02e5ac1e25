/*
 * Runs the request (qb) workflow through MockMvc using handle, send and back, and checks the open
 * work items returned by tasks. It covers the full route from draft to archive, numbering from the
 * largest stored serial, the parallel bl round, returns, the rules for deletion, originals and
 * body text, and requests without a company. Titles start with "qb10-" so list lookups find only
 * these records.
 */
package com.xt.gkoa.qbzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.qbgl.entity.QbEntity;
import com.xt.gkoa.qbgl.service.QbService;
import com.xt.gkoa.qbgl.vo.QbVo;
import com.dalvatia.core.wf.WorkItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 签报（qb）：拟稿到归档，编号，并行办理，退回，删除，原文附件和正文
 */
public class QbFlowTest extends QbzwTestSupport {

	@Autowired
	private QbService qbService;

	/** 综合处科员拟稿（启动qb流程），返回签报id */
	private String draft(String title) throws Exception {
		return json(mvc.perform(post("/dbqb/save").session(as(ZHCKY)).param("title", title).param("company", "综合处")).andReturn(), "$.attrs.id");
	}

	/** 从拟稿经部门核稿、会签（两人都办）、领导批示、编号、文书处理、清稿校对、传阅（两人）到归档；每步在办理人的待办中，办过的进已办 */
	@Test
	public void aRequestGoesFromDraftToTheArchive() throws Exception {
		String id = draft("qb10-全程");
		assertTrue(listed(as(ZHCKY), "/dbqb/main").contains(id));
		// handle returns either the next handlers or "审核成功" when this user's share is done; the
		// final null keeps the default next step.
		assertEquals(ZHCKZ, handle("dbqb", ZHCKY, id, "", "", null));
		assertEquals(YWKKZ + "," + CWKKZ, handle("dbqb", ZHCKZ, id, "同意上报", "", null));
		// The first countersigner finishes while the second still holds the item. The request
		// moves from the first signer's to-do list to the handled list.
		assertEquals("审核成功", handle("dbqb", YWKKZ, id, "会签一", "", null));
		MockHttpSession s = as(YWKKZ);
		assertFalse(listed(s, "/dbqb/main").contains(id));
		assertTrue(listed(s, "/ybqb/main").contains(id));
		assertEquals(TZ, handle("dbqb", CWKKZ, id, "会签二", "", null));
		assertEquals(ZHKFKZ, handle("dbqb", TZ, id, "同意", "", null));
		s = as(ZHKFKZ);
		QbEntity qb = model(get("/dbqb/edit").session(s).param("id", id), "qb");
		// By the time ZHKFKZ opens the request, it already carries a number in the form
		// 交港综签〔year〕n号.
		assertTrue(qb.getNo(), qb.getNo().matches("交港综签〔\\d{4}〕\\d+号"));
		// Saves the number back onto the record before the request is sent on.
		mvc.perform(post("/dbqb/save").session(s).param("id", id).param("title", qb.getTitle()).param("no", qb.getNo())
				.param("company", qb.getCompany()));
		// The last argument names "wscl" as the target step instead of the default.
		assertEquals(ZHKY, handle("dbqb", ZHKFKZ, id, "", "", "wscl"));
		assertEquals(ZHKY, handle("dbqb", ZHKY, id, "已处理", "", null));
		// Circulation goes to two handlers. The first one's read returns "审核成功"; after the second,
		// the request goes on to JYY.
		assertEquals(FTZ + "," + JLD, handle("dbqb", ZHKY, id, "已校对", "", null));
		assertEquals("审核成功", handle("dbqb", FTZ, id, "已阅", "", null));
		assertEquals(JYY, handle("dbqb", JLD, id, "已阅", "", null));
		assertEquals("审核成功", handle("dbqb", JYY, id, "归档", "", null));
		// Archiving leaves no open work items.
		assertTrue(tasks(id).isEmpty());
		s = as(JYY);
		List<QbVo> done = model(get("/ybqb/main").session(s).param("title", "qb10-全程"), "list");
		assertEquals("完成", done.get(0).getStatus());
		assertTrue(listed(s, "/allqb/main?title=qb10-全程").contains(id));
		qb = model(get("/dbqb/print").session(s).param("id", id), "qb");
		assertTrue(qb.getHbopinion().contains("会签一") && qb.getHbopinion().contains("会签二") && qb.getGd().contains("归档"));
		// bhflag is the number with both brackets turned into "-" and 号 dropped; for example,
		// 交港综签〔Y〕7号 becomes 交港综签-Y-7.
		assertEquals(qb.getNo().replace("〔", "-").replace("〕", "-").replace("号", ""), qb.getBhflag());
	}

	/** 部门核稿的默认办理人兼有综合科科长、科长两个角色：只列一次，只得一个待办 */
	@Test
	public void aHandlerHoldingBothRolesOfTheStepIsOfferedOnce() throws Exception {
		String id = json(mvc.perform(post("/dbqb/save").session(as(ZHKY)).param("title", "qb10-两个角色").param("company", "综合科")).andReturn(), "$.attrs.id");
		// The default handler holds two roles of the step, yet is named once and gets a single
		// task.
		assertEquals(ZHKKZ, handle("dbqb", ZHKY, id, "", "", null));
		assertEquals(1, tasks(id).size());
	}

	/** 编号：拟稿部门的前缀和当年下，QbDao取最大流水号（按数值）加1 */
	@Test
	public void numberingTakesTheNextSerialOfTheDraftersPrefixAndYear() throws Exception {
		String y = new SimpleDateFormat("yyyy").format(new Date());
		// Seeds serials 90 and 100 for the current year. Taking the numeric maximum gives 100+1 =
		// 101; comparing the strings would pick "90".
		for (String n : new String[] { "90", "100" }) {
			QbEntity e = new QbEntity();
			e.setTitle("qb10-已编号" + n);
			e.setCompany("综合处");
			e.setBhflag("交港综签-" + y + "-" + n);
			qbService.save(e);
		}
		String id = draft("qb10-编号");
		// Sends the draft straight to the bh step.
		send("dbqb", ZHCKY, id, "bh", ZHKFKZ);
		QbEntity qb = model(get("/dbqb/edit").session(as(ZHKFKZ)).param("id", id), "qb");
		assertEquals("交港综签〔" + y + "〕101号", qb.getNo());
	}

	/** 办理（bl）是并行环节：每人“结束”本人办理，全部结束后回到发起的环节和办理人 */
	@Test
	public void theBlRoundReturnsToItsOpenerWhenEveryBranchHasClosed() throws Exception {
		String id = draft("qb10-并行办理");
		send("dbqb", ZHCKY, id, "bh", ZHKFKZ);
		send("dbqb", ZHKFKZ, id, "bl", YWKKZ + "," + CWKKZ);
		assertTrue(tasks(id).get(0).isParallel());
		// "js" closes only this user's branch. One task then remains, and the opener does not have
		// the request back yet.
		assertEquals("审核成功", handle("dbqb", YWKKZ, id, "已办理", "js", null));
		assertEquals(1, tasks(id).size());
		assertFalse(listed(as(ZHKFKZ), "/dbqb/main").contains(id));
		assertEquals("审核成功", handle("dbqb", CWKKZ, id, "已付款", "js", null));
		// Once both branches have closed, the single task is back at "编号" with ZHKFKZ.
		WorkItem back = tasks(id).get(0);
		assertEquals("编号", back.getStepName());
		assertEquals(ZHKFKZ, back.getAssignee());
		assertTrue(listed(as(ZHKFKZ), "/dbqb/main").contains(id));
		// Opinions given in the round build up in the bl field.
		assertTrue(qbService.findOne(id).getBl().contains("已付款"));
	}

	/** 退回到已办环节：该环节的办理人重新待办，退回人转为已办 */
	@Test
	public void aReturnGoesBackToTheHandlerOfTheChosenStep() throws Exception {
		String id = draft("qb10-退回");
		handle("dbqb", ZHCKY, id, "", "", null);
		// ZHCKZ returns the request to "ng".
		back("dbqb", ZHCKZ, id, "请修改", "ng");
		WorkItem w = tasks(id).get(0);
		assertEquals("拟稿", w.getStepName());
		assertEquals(ZHCKY, w.getAssignee());
		assertTrue(listed(as(ZHCKY), "/dbqb/main").contains(id));
		MockHttpSession s = as(ZHCKZ);
		assertFalse(listed(s, "/dbqb/main").contains(id));
		assertTrue(listed(s, "/ybqb/main").contains(id));
	}

	/** 删除只在拟稿环节：所选中有已送出的则都不删 */
	@Test
	public void aDraftIsDeletedButNotOnceSent() throws Exception {
		String kept = draft("qb10-删除"), sent = draft("qb10-已送出");
		handle("dbqb", ZHCKY, sent, "", "", null);
		MockHttpSession s = as(ZHCKY);
		// A selection that includes a request already sent is refused as a whole, so the draft
		// survives.
		mvc.perform(post("/dbqb/delete").session(s).param("ids", kept, sent)).andExpect(jsonPath("$.message").value("流程中非拟稿环节不能删除"));
		assertTrue(listed(s, "/dbqb/main").contains(kept));
		mvc.perform(post("/dbqb/delete").session(s).param("ids", kept)).andExpect(jsonPath("$.success").value(true));
		assertFalse(listed(s, "/dbqb/main").contains(kept));
		assertFalse(listed(s, "/allqb/main").contains(kept));
	}

	/** 原文及附件（sstype qb）上传后列出；正文按模板生成（qbzw） */
	@Test
	public void originalsAreListedAndTheBodyTextIsMadeFromATemplate() throws Exception {
		String id = draft("qb10-附件");
		MockHttpSession s = as(ZHCKY);
		// The file is uploaded with no content type. Below, its listed name is "原文", without the
		// extension.
		mvc.perform(fileUpload("/dbqb/saveFile").file(new MockMultipartFile("file", "原文.txt", null, "原文".getBytes("UTF-8")))
				.session(s).param("ssid", id)).andExpect(jsonPath("$.attrs.ssid").value(id));
		List<AccessoryVo> files = model(get("/dbqb/yedit").session(s).param("id", id), "filelist");
		assertEquals("原文", files.get(0).getName());
		mvc.perform(post("/dbqb/iszwexist").session(s).param("id", id)).andExpect(jsonPath("$.success").value(false));
		// Tag "08" makes the body text from 签报模板.doc; afterwards iszwexist returns the request's
		// title.
		mvc.perform(post("/dbqb/zw").session(s).param("id", id).param("tag", "08")).andExpect(jsonPath("$.attrs.filename").value("签报模板.doc"));
		mvc.perform(post("/dbqb/iszwexist").session(s).param("id", id)).andExpect(jsonPath("$.attrs.title").value("qb10-附件"));
	}

	/** 没有拟稿部门的签报仍列在已办、待办和签报查询中 */
	@Test
	public void aRequestWithoutACompanyIsListedAmongTheHandled() throws Exception {
		// No company is posted, so the request has no drafting department.
		String id = json(mvc.perform(post("/dbqb/save").session(as(ZHCKY)).param("title", "qb10-无部门")).andReturn(), "$.attrs.id");
		send("dbqb", ZHCKY, id, "bmhg", ZHCKZ);
		assertTrue(listed(as(ZHCKY), "/ybqb/main").contains(id));
		assertTrue(listed(as(ZHCKZ), "/dbqb/main").contains(id));
		assertTrue(listed(as(ZHCKY), "/allqb/main").contains(id));
	}

	/** 别人的拟稿不删，记录和流程都在 */
	@Test
	public void anotherUsersDraftIsNotDeleted() throws Exception {
		String id = draft("qb10-别人的拟稿");
		// ZHKY cannot delete a draft that ZHCKY started.
		mvc.perform(post("/dbqb/delete").session(as(ZHKY)).param("ids", id)).andExpect(jsonPath("$.success").value(false));
		assertTrue(listed(as(ZHCKY), "/dbqb/main").contains(id));
	}
}
