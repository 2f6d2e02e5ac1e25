/*
 * Tests the pending incoming documents module while a document is at registration: numbering,
 * editing, deletion, attachments, body text and the print page. Records are created by register
 * and read back both through page models and through the service, which shows what was stored.
 * status gives the step name a list shows for a title, or null when that list does not show it.
 */
package com.xt.gkoa.sw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.swgl.entity.SwEntity;
import com.xt.gkoa.swgl.service.SwService;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * 待办收文：登记（收文编号）、修改登记、删除（仅登记环节）、原文、附件、正文、打印
 */
public class DbswTest extends SwTestSupport {

	@Autowired
	private SwService swService;

	@Test
	public void aRegisteredDocumentTakesTheNextNumberAndIsPendingForTheRegistrar() throws Exception {
		MockHttpSession s = signIn("ywky");
		// The add page proposes the number the next registration will receive.
		String n = model(get("/dbsw/add").session(s), "swnum");
		String id = register(s, "sw9-登记");
		assertEquals(n, swService.findOne(id).getSwnum());
		// The number's part after the hyphen is a counter, so a proposed A-7 is followed by A-8
		// once one document is registered.
		String[] p = n.split("-");
		assertEquals(p[0] + "-" + (Integer.parseInt(p[1]) + 1), model(get("/dbsw/add").session(s), "swnum"));
		assertEquals("登记", status(s, "dbsw", "sw9-登记"));
	}

	@Test
	public void anEditKeepsTheNumberUnique() throws Exception {
		MockHttpSession s = signIn("ywky");
		String taken = swService.findOne(register(s, "sw9-编号1")).getSwnum();
		String id = register(s, "sw9-编号2");
		// A number already held by another record makes the save fail and leaves the title
		// unchanged; a different number with a date succeeds and the edit page shows the new
		// values.
		mvc.perform(post("/dbsw/save").session(s).param("id", id).param("title", "sw9-编号2改").param("swnum", taken)
				.param("swdatestr", "").param("rflag", "0")).andExpect(jsonPath("$.success").value(false));
		assertEquals("sw9-编号2", swService.findOne(id).getTitle());
		mvc.perform(post("/dbsw/save").session(s).param("id", id).param("title", "sw9-编号2改").param("company", "省统计局")
				.param("swnum", taken + "0").param("swdatestr", "2026-06-01").param("rflag", "0")).andExpect(jsonPath("$.success").value(true));
		SwEntity sw = model(get("/dbsw/edit").session(s).param("id", id), "sw");
		assertEquals("sw9-编号2改", sw.getTitle());
		assertEquals("省统计局", sw.getCompany());
	}

	@Test
	public void onlyADocumentAtRegistrationIsDeleted() throws Exception {
		MockHttpSession s = signIn("ywky");
		String sent = register(s, "sw9-删除1");
		// Submitting to nb moves this record past registration.
		submit(s, sent, "", "nb", ZHKKZ);
		String id = register(s, "sw9-删除2");
		// A batch that includes a record past registration is refused with the rule's message;
		// sent alone, the record still at registration is deleted.
		mvc.perform(post("/dbsw/delete").session(s).param("ids", id, sent)).andExpect(jsonPath("$.message").value("流程中非登记环节不能删除"));
		mvc.perform(post("/dbsw/delete").session(s).param("ids", id)).andExpect(jsonPath("$.success").value(true));
		// Delete keeps the row, marking it with record status 9, drops it from the pending list
		// and removes its work items.
		assertEquals(9, swService.findOne(id).getRecordStatus());
		assertNull(status(s, "dbsw", "sw9-删除2"));
		assertTrue(tasks(id).isEmpty());
	}

	@Test
	public void theOriginalAttachmentsBodyTextAndPrintBelongToTheDocument() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = register(s, "sw9-附件");
		// saveFile stores the original and saveFjFile the attachments; each kind is read back from
		// its own page.
		upload(s, "/dbsw/saveFile", id, "原文.pdf");
		upload(s, "/dbsw/saveFjFile", id, "附件1.txt");
		upload(s, "/dbsw/saveFjFile", id, "附件2.txt");
		List<AccessoryVo> yw = model(get("/dbsw/yedit").session(s).param("id", id), "filelist");
		assertEquals("原文", yw.get(0).getName());
		assertEquals(2, ((List<?>) model(get("/dbsw/fujianedit").session(s).param("id", id), "filelist")).size());
		// No body text exists until zw creates one from template tag 02; afterwards iszwexist
		// reports its doc type.
		mvc.perform(get("/dbsw/iszwexist").session(s).param("id", id)).andExpect(jsonPath("$.success").value(false));
		mvc.perform(post("/dbsw/zw").session(s).param("id", id).param("tag", "02"))
				.andExpect(jsonPath("$.attrs.filename").value("厅港口局发文模板（上行文）.doc"));
		mvc.perform(get("/dbsw/iszwexist").session(s).param("id", id)).andExpect(jsonPath("$.attrs.suc").value("doc"));
		// The print page names the step the document is at.
		assertEquals("登记", model(get("/dbsw/print").session(s).param("id", id), "stepname"));
	}

	/**
	 * Another user cannot delete a registration pending for the first user; the record keeps its
	 * title, status 0 and its place in the registrar's list.
	 */
	@Test
	public void aRegistrationPendingForAnotherUserIsNotDeleted() throws Exception {
		String id = register(signIn("ywky"), "sw9-别人的登记");
		mvc.perform(post("/dbsw/delete").session(signIn("zhky")).param("ids", id)).andExpect(jsonPath("$.success").value(false));
		assertEquals("sw9-别人的登记", swService.findOne(id).getTitle());
		assertEquals(0, swService.findOne(id).getRecordStatus());
		assertEquals("登记", status(signIn("ywky"), "dbsw", "sw9-别人的登记"));
	}
}
