/*
 * Checks the cadre-selection flow over HTTP, with ywky drafting and tz reviewing. One test drafts,
 * reviews, returns and passes again, then ends the flow and publishes the result. Others check
 * that delete works only at the draft step, removing both attachment kinds. The rest cover
 * requests sent from a page whose task was already returned. Records are made by create(), and the
 * steps use the pass, back and task helpers of QlgkWebTest.
 */
package com.xt.gkoa.qlgk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.qlgk.gbxb.vo.GbxbVo;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 干部选拔：拟稿→审核（退回一次）→结束并写结果公开；只在拟稿环节可删除，删除时两种附件都删
 */
public class GbxbCtlTest extends QlgkWebTest {

	@Autowired
	private AccessoryService accessoryService;

	@Test
	public void draftReviewReturnAndEndPublishesTheResult() throws Exception {
		MockHttpSession ywky = signIn("ywky"), tz = signIn("tz");
		String id = create(ywky, "gbxb测试任前公示");
		// ywky sends the draft to step sh with TZ as handler.
		assertTrue(pass(ywky, YWKY, "/gbxb", id, "sh", TZ));
		GbxbVo vo = (GbxbVo) list(get("/gbxb/main").param("gstitle", "gbxb测试任前公示").session(tz)).get(0);
		assertEquals("审核", vo.getStatus());
		assertEquals("1", vo.getIsDone());
		// tz returns it to ng with YWKY as handler, so ywky can send it again.
		back(tz, TZ, "/gbxb", id, "ng", YWKY);
		assertTrue(pass(ywky, YWKY, "/gbxb", id, "sh", TZ));
		// With no next step given, tz's pass ends the flow; it returns false and no work item
		// remains.
		assertFalse(pass(tz, TZ, "/gbxb", id, null, null));
		assertTrue(wfClient.queryWorkItemInfo(id, null).isEmpty());
		// Ending the flow writes a publication record whose type name is 干部选拔.
		assertEquals("干部选拔", published(ywky, "gbxb测试任前公示").getTypename());
	}

	@Test
	public void deleteOnlyAtDraftRemovesBothKindsOfAttachments() throws Exception {
		MockHttpSession ywky = signIn("ywky");
		String sent = create(ywky, "gbxb测试已送审");
		pass(ywky, YWKY, "/gbxb", sent, "sh", TZ);
		// Once sent, the record is past the draft step and delete is refused.
		mvc.perform(post("/gbxb/delete").param("ids", sent).session(ywky)).andExpect(jsonPath("$.message").value("流程中非拟稿环节不能删除"));

		String draft = create(ywky, "gbxb测试草稿");
		// opflag 0 and 1 upload one file each, so both attachment kinds exist before the delete.
		for (String opflag : new String[] { "0", "1" }) {
			mvc.perform(fileUpload("/gbxb/saveFile").file(new MockMultipartFile("file", "a.txt", "text/plain", new byte[] { 1 }))
					.param("rqgbxb", draft).param("opflag", opflag).session(ywky));
		}
		mvc.perform(post("/gbxb/delete").param("ids", draft).session(ywky)).andExpect(jsonPath("$.success").value(true));
		// The rqgbxb and rzgbxb counts are summed, so both kinds must be gone.
		assertEquals(0, accessoryService.queryBySsidAndSstype(draft, "rqgbxb").size() + accessoryService.queryBySsidAndSstype(draft, "rzgbxb").size());
		assertTrue(wfClient.queryWorkItemInfo(draft, null).isEmpty());
		assertEquals(0, list(get("/gbxb/main").param("gstitle", "gbxb测试草稿").session(ywky)).size());
	}

	@Test
	public void passingFromAPageWhoseTaskWasReturnedSaysSo() throws Exception {
		MockHttpSession ywky = signIn("ywky"), tz = signIn("tz");
		String id = create(ywky, "gbxb测试已退回");
		pass(ywky, YWKY, "/gbxb", id, "sh", TZ);
		// This task id is taken before the return; afterwards it no longer names a pending task.
		String stale = task(id, TZ);
		back(tz, TZ, "/gbxb", id, "ng", YWKY);
		// isLastStep with the stale id answers 流程已退回！
		mvc.perform(post("/gbxb/isLastStep").param("id", id).param("taskId", stale).param("wfid", "gbxb").session(tz))
				.andExpect(jsonPath("$.message").value("流程已退回！"));
	}

	@Test
	public void returningAgainFromAStalePageIsRefused() throws Exception {
		MockHttpSession ywky = signIn("ywky"), tz = signIn("tz");
		String id = create(ywky, "gbxb测试重复退回");
		pass(ywky, YWKY, "/gbxb", id, "sh", TZ);
		back(tz, TZ, "/gbxb", id, "ng", YWKY);
		// A second back from tz, who now holds no task, is refused, and YWKY keeps exactly one
		// work item.
		mvc.perform(post("/gbxb/back").param("id", id).param("opStr", "退回修改").param("step", "ng").param("usersStr", YWKY).session(tz))
				.andExpect(jsonPath("$.message").value("当前用户无待办任务！"));
		assertEquals(1, wfClient.queryWorkItemInfo(id, YWKY).size());
	}

	@Test
	public void deletingAReturnedDraftEndsTheFlowOfWhoeverHoldsIt() throws Exception {
		MockHttpSession ywky = signIn("ywky"), tz = signIn("tz");
		String id = create(ywky, "gbxb测试退回后删除");
		pass(ywky, YWKY, "/gbxb", id, "sh", TZ);
		back(tz, TZ, "/gbxb", id, "ng", YWKY);
		// tz deletes the returned draft while YWKY holds it, and every work item of the record
		// ends.
		mvc.perform(post("/gbxb/delete").param("ids", id).session(tz)).andExpect(jsonPath("$.success").value(true));
		assertTrue(wfClient.queryWorkItemInfo(id, null).isEmpty());
	}

	private String create(MockHttpSession s, String title) throws Exception {
		// Summary and document title are fixed; the new id is read from attrs.id.
		return json(post("/gbxb/save").param("gstitle", title).param("gssum", "拟任").param("wjtitle", "任职通知").session(s), "$.attrs.id");
	}
}
