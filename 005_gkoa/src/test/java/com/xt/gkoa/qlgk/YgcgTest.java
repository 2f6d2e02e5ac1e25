/*
 * Tests the overseas business trip workflow through MockMvc: register builds the record from the
 * defaults the add page prepares for the signed-in user, then the trip is edited, passed through
 * its approval steps and checked on the view, the list and the published result. find scans up to
 * 1000 rows of the main list for an id and returns null when it is absent, which the delete checks
 * rely on. Place names made unique with a random UUID keep each run's records apart.
 */
package com.xt.gkoa.qlgk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.qlgk.ygcg.vo.YgcgVo;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 因公出国：登记、修改、逐级审批到结束（意见进各环节的栏目，结果公开以交通工具为标题），结束后可删除；登记环节可删除
 */
public class YgcgTest extends FlowTestBase {

	@Test
	public void tripRunsFromRegistrationToTheEnd() throws Exception {
		MockHttpSession s = signIn("ywky");
		String place = "yg14-" + UUID.randomUUID();
		String id = register(s, place);
		// Saving with the existing id updates the trip; the transportation changed here is what
		// the published result later uses as its title.
		mvc.perform(post("/ygcg/save").session(s).param("id", id).param("location", place).param("transportation", "轮船")
				.param("beginTimeStr", "2027-05-02")).andExpect(jsonPath("$.success").value(true));
		// runToEnd answers each step with an opStr opinion and returns the three step names it
		// passed.
		assertEquals(Arrays.asList("登记", "部门负责人审核", "局长审批"), runToEnd(s, "ygcg", id, "opStr"));

		YgcgVo vo = (YgcgVo) model(s, get("/ygcg/view").param("id", id)).get("vo");
		assertEquals("业务科科员", vo.getAppusername());
		assertTrue(vo.getBmopinion().contains("同意"));
		assertEquals("轮船", jggk(id).getTitle());
		YgcgVo row = find(s, id);
		assertEquals("完成", row.getStatus());
		// isDone 2 marks a finished record, and a finished trip can still be deleted.
		assertEquals("2", row.getIsDone());
		mvc.perform(post("/ygcg/delete").session(s).param("ids", id)).andExpect(jsonPath("$.success").value(true));
		assertEquals(null, find(s, id));
	}

	/**
	 * The attachment is linked by sending the trip id as ygcg; deleting the trip leaves the edit
	 * page with no attachments and the engine with no work items for it, yet the file id can still
	 * be removed through delFile.
	 */
	@Test
	public void registrationCanBeDeletedWithItsAttachments() throws Exception {
		MockHttpSession s = signIn("zhky");
		String id = register(s, "yg14-" + UUID.randomUUID());
		String acc = json(mvc.perform(fileUpload("/ygcg/saveFile").file(new MockMultipartFile("file", "hz.txt", "text/plain",
				"x".getBytes())).param("ygcg", id).session(s)).andReturn(), "$.attrs.acc.id");
		assertEquals(1, ((List<?>) model(s, get("/ygcg/edit").param("id", id)).get("acc")).size());
		mvc.perform(post("/ygcg/delete").session(s).param("ids", id)).andExpect(jsonPath("$.success").value(true));
		assertEquals(null, find(s, id));
		assertEquals(0, ((List<?>) model(s, get("/ygcg/edit").param("id", id)).get("acc")).size());
		assertTrue(wfClient.queryWorkItemInfo(id, null).isEmpty());
		mvc.perform(post("/ygcg/delFile").session(s).param("id", acc)).andExpect(jsonPath("$.success").value(true));
	}

	/**
	 * After the first submit the next handler's view model carries flag 2 and the registrant's
	 * carries none, so only the holder of the task gets the handling form.
	 */
	@Test
	public void theReviewerWhoHoldsTheTaskGetsTheHandlingForm() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = register(s, "yg14-" + UUID.randomUUID());
		MockHttpSession head = as(pass(s, "ygcg", id, task(s, "ygcg", id)[0], "opStr", "提交"));
		assertEquals("2", model(head, get("/ygcg/view").param("id", id)).get("flag"));
		assertEquals(null, model(s, get("/ygcg/view").param("id", id)).get("flag"));
	}

	/**
	 * appuserid and bm come from the add page's defaults so the record belongs to the signed-in
	 * user; the new id is read from attrs.id.
	 */
	private String register(MockHttpSession s, String place) throws Exception {
		YgcgVo vo = (YgcgVo) model(s, get("/ygcg/add")).get("vo");
		return json(mvc.perform(post("/ygcg/save").session(s).param("appuserid", vo.getAppuserid()).param("bm", vo.getBm())
				.param("reason", "考察").param("num", "2").param("transportation", "飞机").param("location", place)
				.param("beginTimeStr", "2027-05-01").param("endTimeStr", "2027-05-09")).andReturn(), "$.attrs.id");
	}

	@SuppressWarnings("unchecked")
	private YgcgVo find(MockHttpSession s, String id) throws Exception {
		// rows=1000 widens the page so the record is found among other data; a record beyond that
		// size would read as absent.
		for (YgcgVo vo : (List<YgcgVo>) model(s, get("/ygcg/main").param("rows", "1000")).get("list")) {
			if (id.equals(vo.getId())) {
				return vo;
			}
		}
		return null;
	}
}
