/*
 * Drives the proposal (jsta) module through MockMvc as signed-in users: drafting, editing,
 * attachments, body text from a template, printing, deletion and a full workflow run. The run
 * submits each step with handle() and puts the returned handlers on a queue until nobody is left.
 * It then checks the to-do (db), handled (yb) and own (sy) lists and the stored opinions. Titles
 * start with "i11-" so list lookups find only these records.
 */
package com.xt.gkoa.jstaxfj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.xt.gkoa.jsta.entity.JstaEntity;
import com.xt.gkoa.jsta.service.JstaService;
import com.dalvatia.core.wf.StepNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;

/**
 * 建议提案：拟稿、编辑、附件、正文、打印；从拟稿经退回走到归档，各列表随之变化；非拟稿环节不能删除
 */
public class JstaTest extends JstaXfjSupport {

	@Autowired
	private JstaService jstaService;

	private String draft(MockHttpSession s, String title) throws Exception {
		// Posts a new draft and returns the id from $.attrs.eid. Saving an existing id returns
		// that same id in this field (301).
		return json(mvc.perform(post("/dbjsta/save").session(s).param("title", title).param("mj", "主动公开")).andReturn(),
				"$.attrs.eid");
	}

	@Test
	public void aDraftIsStartedEditedAndListedAsPending() throws Exception {
		MockHttpSession s = signIn("ywky");
		mvc.perform(get("/dbjsta/add").session(s)).andExpect(view().name("jsta/dbjsta/detail"))
				.andExpect(MockMvcResultMatchers.model().attribute("cbdw", "业务科"));
		// Saves a unit so that the unit list read next is not empty.
		mvc.perform(post("/dwxx/save").session(s).param("name", "i11-交通厅"));
		List<?> dw = model(get("/dbjsta/dw").session(s), "dwlist");
		assertTrue(dw.size() > 0);
		String id = draft(s, "i11-提案-编辑");
		assertEquals("拟稿", listed(s, "/dbjsta/main", id, "status"));
		mvc.perform(get("/dbjsta/edit").session(s).param("id", id)).andExpect(view().name("jsta/dbjsta/edit"))
				.andExpect(MockMvcResultMatchers.model().attribute("stepname", "拟稿"));
		mvc.perform(post("/dbjsta/save").session(s).param("id", id).param("title", "i11-提案-已改").param("no", "JY-11"))
				.andExpect(jsonPath("$.attrs.eid").value(id));
		JstaEntity e = jstaService.findOne(id);
		assertEquals("i11-提案-已改", e.getTitle());
		// fwdate was not posted, but the save fills it in.
		assertNotNull(e.getFwdate());
	}

	@Test
	public void attachmentsBodyTextAndPrintOfADraft() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = draft(s, "i11-提案-附件");
		// The upload links the file to the record through ssid and sstype "jsta"; fjmain then
		// lists exactly one file.
		mvc.perform(fileUpload("/accessory/upload").file(new MockMultipartFile("file", "说明.txt", "text/plain", "x".getBytes()))
				.session(s).param("ssid", id).param("sstype", "jsta")).andExpect(jsonPath("$.success").value(true));
		List<?> fj = model(get("/dbjsta/fjmain").session(s).param("id", id), "list");
		assertEquals(1, fj.size());
		// There is no body text before /dbjsta/zw. Tag "17" makes it from the template named in
		// filename, and iszwexist then reports isdone "1".
		mvc.perform(post("/dbjsta/iszwexist").session(s).param("id", id)).andExpect(jsonPath("$.success").value(false));
		mvc.perform(post("/dbjsta/zw").session(s).param("id", id).param("tag", "17"))
				.andExpect(jsonPath("$.attrs.filename").value("建议提案厅内会办件模板.doc"));
		mvc.perform(post("/dbjsta/iszwexist").session(s).param("id", id)).andExpect(jsonPath("$.attrs.isdone").value("1"));
		mvc.perform(get("/dbjsta/zwview").session(s).param("id", id)).andExpect(view().name("jsta/dbjsta/zw"));
		mvc.perform(get("/dbjsta/print").session(s).param("id", id)).andExpect(view().name("jsta/dbjsta/print"))
				.andExpect(MockMvcResultMatchers.model().attribute("stepname", "拟稿"));
	}

	@Test
	public void aProposalIsReturnedOnceAndRunsToTheArchive() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = draft(s, "i11-提案-全程");
		// 120 copies of a 2-character word give a 240-character opinion. It is later found whole
		// in ngyj, so it is kept untruncated.
		String longYj = String.join("", Collections.nCopies(120, "同意"));
		// handle() returns {step, handlers}; the drafter's draft goes to the section chief.
		assertEquals(YWKKZ, handle(YWKY, "dbjsta", "jsta", id, longYj)[1]);
		// Once sent, the record leaves the drafter's to-do list and shows in the handled list at
		// "部门核稿".
		assertNull(listed(s, "/dbjsta/main", id, "id"));
		assertEquals("部门核稿", listed(s, "/ybjsta/main", id, "status"));

		MockHttpSession k = signIn("ywkkz");
		String taskId = taskId(k, "dbjsta", id);
		// With flag "th" the chooser lists the steps the item can be returned to; the first is
		// "ng", the draft step.
		List<StepNode> back = model(get("/wf/task/chooseUser").session(k).param("flag", "th").param("taskId", taskId), "steps");
		assertEquals("ng", back.get(0).getTaskKey());
		mvc.perform(post("/dbjsta/back").session(k).param("id", id).param("step", "ng").param("yj", "请补充")
				.param("usersStr", YWKY)).andExpect(jsonPath("$.success").value(true));
		// After the return the chief no longer holds the record and the drafter sees it as a draft
		// again. Here the own list shows isDone "1", and it shows "2" once the process has ended
		// (356).
		assertNull(listed(k, "/dbjsta/main", id, "id"));
		assertEquals("拟稿", listed(s, "/dbjsta/main", id, "status"));
		assertEquals("1", listed(s, "/syjsta/main", id, "isDone"));

		List<String> steps = new ArrayList<String>();
		// Breadth-first run: each submit that passes the record on records its step and queues the
		// comma-separated handlers. A null from handle() adds nothing, so the loop ends when
		// nobody is left.
		Deque<String> handlers = new ArrayDeque<String>(Arrays.asList(YWKY));
		while (!handlers.isEmpty()) {
			String[] next = handle(handlers.poll(), "dbjsta", "jsta", id, "同意");
			if (next != null) {
				steps.add(next[0]);
				handlers.addAll(Arrays.asList(next[1].split(",")));
			}
		}
		// Each entry is the step one submit sent to, in queue order; after "gd" the process must
		// be ended.
		assertEquals(Arrays.asList("bmhg", "hq", "zhkhg", "fgldsq", "qf", "bh", "pb", "qghd", "yz", "dzgz", "wscl", "gd"), steps);
		assertTrue(wfClient.isProcessEnded(id));
		MockHttpSession j = signIn("jyy");
		assertEquals("完成", listed(j, "/ybjsta/main", id, "status"));
		assertEquals("2", listed(s, "/syjsta/main", id, "isDone"));
		JstaEntity e = model(get("/ybjsta/view").session(j).param("id", id), "record");
		// Opinions build up per step field: the long draft opinion, a countersign entry that names
		// "财务科科长", and the wscl opinion.
		assertTrue(e.getNgyj().contains(longYj) && e.getHqyj().contains("财务科科长") && e.getWscl().contains("同意"));
		assertEquals(0, ((List<?>) model(get("/ybjsta/fjmain").session(j).param("id", id), "list")).size());
		mvc.perform(get("/ybjsta/print").session(j).param("id", id)).andExpect(view().name("jsta/ybjsta/print"));
	}

	@Test
	public void onlyDraftsCanBeDeleted() throws Exception {
		MockHttpSession s = signIn("ywky");
		String sent = draft(s, "i11-提案-已送"), kept = draft(s, "i11-提案-删除");
		handle(YWKY, "dbjsta", "jsta", sent, "请核稿");
		// One selected record is past the draft step, so the whole request is refused and the
		// draft also survives.
		mvc.perform(post("/dbjsta/delete").session(s).param("ids", sent, kept))
				.andExpect(jsonPath("$.message").value("流程中非拟稿环节不能删除"));
		assertEquals("拟稿", listed(s, "/dbjsta/main", kept, "status"));
		mvc.perform(post("/dbjsta/delete").session(s).param("ids", kept)).andExpect(jsonPath("$.success").value(true));
		assertNull(listed(s, "/dbjsta/main", kept, "id"));
		// After deletion no data permissions remain for the key, and the row is still found with
		// record status 9.
		assertTrue(securityMgr.dataPermService().findByBusskeyAndDataType(kept, "jsta").isEmpty());
		assertEquals(9, jstaService.findOne(kept).getRecordStatus());
	}

	@Test
	public void aRepeatedSubmitIsRefusedWithAMessage() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = draft(s, "i11-提案-重复提交");
		handle(YWKY, "dbjsta", "jsta", id, "请核稿");
		// The drafter's task was used by the first submit, so a second bmhg submit fails with this
		// message and the status stays unchanged.
		mvc.perform(post("/dbjsta/submit").session(s).param("id", id).param("step", "bmhg").param("yj", "请核稿")
				.param("usersStr", YWKKZ)).andExpect(jsonPath("$.success").value(false))
				.andExpect(jsonPath("$.message").value("当前用户没有该记录的待办事项"));
		assertEquals("部门核稿", listed(s, "/ybjsta/main", id, "status"));
	}
}
