/*
 * Drives the petition (xfj) module through MockMvc. It covers registration, with dates posted as
 * "yyyy-MM-dd HH:mm:ss" strings, as well as editing, file upload, printing, deletion of a draft, a
 * full workflow run with one return, saving after passing the record on, and refusal of a repeated
 * submit. Steps are submitted with handle() and list pages are checked with listed().
 */
package com.xt.gkoa.jstaxfj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.xt.gkoa.xfjbl.entity.XfjEntity;
import com.xt.gkoa.xfjbl.service.XfjService;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;

/**
 * 信访件：登记（日期格式不对时不登记）、修改、附件、打印、删除草稿；从拟稿经退回走到最后环节
 */
public class XfjTest extends JstaXfjSupport {

	@Autowired
	private XfjService xfjService;

	private String register(MockHttpSession s, String title) throws Exception {
		// Registers a full record, with age1, sex1 and commitDate1, and returns the id from
		// $.attrs.id.
		return json(mvc.perform(post("/dbxfj/save").session(s).param("title", title).param("name", "张三").param("age1", "45")
				.param("sex1", "1").param("commitDate1", "2024-05-06 09:30:00")).andReturn(), "$.attrs.id");
	}

	@Test
	public void aPetitionIsRegisteredUpdatedAttachedPrintedAndDeleted() throws Exception {
		MockHttpSession s = signIn("ywky");
		mvc.perform(get("/dbxfj/edit").session(s).param("method", "add")).andExpect(view().name("xfjbl/dbxfj/detail"));
		// A date without a time is refused. The AJAX header makes the error come back as JSON with
		// success false.
		mvc.perform(post("/dbxfj/save").session(s).param("title", "i11-来信-日期").param("commitDate1", "2024-05-06")
				.header("X-Requested-With", "XMLHttpRequest"))
				.andExpect(jsonPath("$.success").value(false));
		String id = register(s, "i11-来信-登记");
		assertEquals("拟稿", listed(s, "/dbxfj/main", id, "status"));
		// The drafter's workflow page has opflag 1, while jyy's has 0 (557).
		mvc.perform(get("/dbxfj/edit").session(s).param("method", "workflow").param("id", id))
				.andExpect(MockMvcResultMatchers.model().attribute("opflag", 1)).andExpect(MockMvcResultMatchers.model().attribute("stepname", "拟稿"));
		// age1 is not posted here, yet the age stays 45 below. dfDate1 is stored as the date shown
		// at 529.
		mvc.perform(post("/dbxfj/save").session(s).param("id", id).param("title", "i11-来信-已改").param("name", "张三")
				.param("dfDate1", "2024-05-20 10:00:00").param("dfjg", "已答复"));
		XfjEntity x = xfjService.findOne(id);
		assertEquals("i11-来信-已改", x.getTitle());
		assertEquals(45, x.getAge());
		assertEquals("2024-05-20", new SimpleDateFormat("yyyy-MM-dd").format(x.getDfDate()));
		// The upload links the file to the record through ssid; yedit then lists one file.
		mvc.perform(fileUpload("/dbxfj/saveFile").file(new MockMultipartFile("file", "来信.txt", "text/plain", "x".getBytes()))
				.session(s).param("ssid", id)).andExpect(jsonPath("$.attrs.ssid").value(id));
		assertEquals(1, ((List<?>) model(get("/dbxfj/yedit").session(s).param("id", id), "filelist")).size());
		mvc.perform(get("/dbxfj/print").session(s).param("id", id)).andExpect(view().name("xfjbl/dbxfj/print"));
		// Deleting the draft removes it from both the to-do and the own list.
		mvc.perform(post("/dbxfj/delete").session(s).param("ids", id)).andExpect(jsonPath("$.success").value(true));
		assertNull(listed(s, "/dbxfj/main", id, "id"));
		assertNull(listed(s, "/syxfj/main", id, "id"));
	}

	@Test
	public void aPetitionIsReturnedOnceAndRunsToTheFinalStep() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = register(s, "i11-来信-全程");
		assertEquals(YWKKZ, handle(YWKY, "dbxfj", "xfjbl", id, "请核稿")[1]);
		assertEquals("部门核稿", listed(s, "/ybxfj/main", id, "status"));
		MockHttpSession k = signIn("ywkkz");
		// The chief returns the record to "ng" by posting directly, without reading a task id
		// first.
		mvc.perform(post("/dbxfj/back").session(k).param("id", id).param("step", "ng").param("yj", "请补充")
				.param("usersStr", YWKY)).andExpect(jsonPath("$.success").value(true));
		assertNull(listed(k, "/dbxfj/main", id, "id"));
		assertEquals("拟稿", listed(s, "/dbxfj/main", id, "status"));

		List<String> steps = new ArrayList<String>();
		Deque<String> handlers = new ArrayDeque<String>(Arrays.asList(YWKY));
		// Breadth-first run over the queued handlers, starting with the drafter. For each handler
		// that passes the record on, the step is recorded and the new handlers are queued.
		while (!handlers.isEmpty()) {
			String uid = handlers.poll();
			// jyy's page has opflag 0 and isLastStep is posted without an opinion. The answer is
			// "审核成功" and no step is added, so the loop goes on to the next handler.
			if (JYY.equals(uid)) {
				MockHttpSession j = signIn("jyy");
				mvc.perform(get(page("dbxfj", id)).session(j)).andExpect(MockMvcResultMatchers.model().attribute("opflag", 0));
				mvc.perform(post("/dbxfj/isLastStep").session(j).param("taskId", taskId(j, "dbxfj", id)).param("wfid", "xfjbl")
						.param("id", id)).andExpect(jsonPath("$.message").value("审核成功"));
				continue;
			}
			String[] next = handle(uid, "dbxfj", "xfjbl", id, "同意");
			if (next != null) {
				steps.add(next[0]);
				handlers.addAll(Arrays.asList(next[1].split(",")));
			}
		}
		// Expected order for petitions; unlike proposals, zhkhg comes after qf here.
		assertEquals(Arrays.asList("bmhg", "hq", "fgldsq", "qf", "zhkhg", "qghd", "yz", "gd"), steps);
		assertTrue(wfClient.isProcessEnded(id));
		assertEquals("完成", listed(signIn("jyy"), "/ybxfj/main", id, "status"));
		assertEquals("2", listed(s, "/syxfj/main", id, "isDone"));
		XfjEntity x = xfjService.findOne(id);
		// ng holds the drafter's opinions, hq names "财务科科长", and jy holds "同意".
		assertTrue(x.getNg().contains("请核稿") && x.getHq().contains("财务科科长") && x.getJy().contains("同意"));
	}

	@Test
	public void aHandlerWhoPassedItOnCanStillSave() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = register(s, "i11-来信-已办保存");
		handle(YWKY, "dbxfj", "xfjbl", id, "请核稿");
		assertEquals("部门核稿", listed(s, "/ybxfj/main", id, "status"));
		// The drafter has already passed the record on but can still save it: success is true and
		// the title changes.
		mvc.perform(post("/dbxfj/save").session(s).param("id", id).param("title", "i11-来信-已办改").param("name", "张三"))
				.andExpect(jsonPath("$.success").value(true));
		assertEquals("i11-来信-已办改", xfjService.findOne(id).getTitle());
	}

	@Test
	public void aRepeatedSubmitIsRefusedWithAMessage() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = register(s, "i11-来信-重复提交");
		handle(YWKY, "dbxfj", "xfjbl", id, "请核稿");
		// Resubmitting bmhg after the first submit is refused with this message, and the status
		// stays at "部门核稿".
		mvc.perform(post("/dbxfj/submit").session(s).param("id", id).param("step", "bmhg").param("yj", "请核稿")
				.param("usersStr", YWKKZ)).andExpect(jsonPath("$.success").value(false))
				.andExpect(jsonPath("$.message").value("当前用户没有该记录的待办事项"));
		assertEquals("部门核稿", listed(s, "/ybxfj/main", id, "status"));
	}
}
