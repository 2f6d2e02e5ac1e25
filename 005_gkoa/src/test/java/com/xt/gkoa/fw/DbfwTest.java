/*
 * Covers the pending outgoing-document screens under /dbfw. It checks creating drafts, deleting
 * only at the draft step, generating the body from a template tag, uploading attachments,
 * printing, and automatic document numbering. Documents are created and moved on with draft, send
 * and status from FwTestSupport. fwService reads the stored entity so the derived number flag can
 * be checked.
 */
package com.xt.gkoa.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.fwgl.entity.FwEntity;
import com.xt.gkoa.fwgl.service.FwService;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 待办发文：拟稿、删除（只在拟稿环节）、正文、附件、打印、编号
 */
public class DbfwTest extends FwTestSupport {

	@Autowired
	private FwService fwService;

	@Test
	public void draftIsPendingAndOnlyDeletedAtTheDraftStep() throws Exception {
		MockHttpSession s = signIn("ywky");
		mvc.perform(get("/dbfw/add").session(s)).andExpect(model().attribute("cbdw", "业务科"));
		mvc.perform(get("/dbfw/dw").session(s)).andExpect(view().name("fwgl/dbfw/dw"));
		// Two drafts are made so that one can be moved past the draft step while the other stays
		// there.
		String id = draft(s, "fw8-删除"), sent = draft(s, "fw8-已送出");
		assertEquals("拟稿", status(s, "/dbfw/main", id));
		send(s, sent, "bmhg", YWKKZ);
		// Deleting both together is refused with the non-draft message. The draft is then still
		// listed, so the whole batch is rejected, not just the sent one.
		mvc.perform(post("/dbfw/delete").session(s).param("ids", id, sent))
				.andExpect(jsonPath("$.message").value("流程中非拟稿环节不能删除"));
		assertEquals("拟稿", status(s, "/dbfw/main", id));
		mvc.perform(post("/dbfw/delete").session(s).param("ids", id)).andExpect(jsonPath("$.success").value(true));
		// After a successful delete, status returns null because the document is no longer in the
		// pending list.
		assertNull(status(s, "/dbfw/main", id));
	}

	@Test
	public void bodyFromATemplateAttachmentsAndPrint() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = draft(s, "fw8-正文");
		// Before a body has been generated, iszwexist reports false.
		mvc.perform(post("/dbfw/iszwexist").session(s).param("id", id)).andExpect(jsonPath("$.success").value(false));
		// tag selects the template the body is generated from; the reply marks the result with suc
		// "doc".
		mvc.perform(post("/dbfw/zw").session(s).param("id", id).param("tag", "14"))
				.andExpect(jsonPath("$.attrs.suc").value("doc"));
		mvc.perform(post("/dbfw/iszwexist").session(s).param("id", id)).andExpect(jsonPath("$.attrs.title").value("fw8-正文"));
		mvc.perform(fileUpload("/accessory/upload").file(new MockMultipartFile("file", "说明.txt", "text/plain", "附件".getBytes("UTF-8")))
				.session(s).param("ssid", id).param("sstype", "fw")).andExpect(jsonPath("$.success").value(true));
		List<AccessoryVo> list = attr(get("/dbfw/fjmain").session(s).param("id", id), "list");
		// The stored name drops the extension: "说明.txt" is listed as "说明".
		assertEquals("说明", list.get(0).getName());
		mvc.perform(get("/dbfw/zwview").session(s).param("id", id)).andExpect(view().name("fwgl/dbfw/zw"));
		mvc.perform(get("/dbfw/print").session(s).param("id", id)).andExpect(model().attribute("stepname", "拟稿"));
	}

	@Test
	public void numberAtTheNumberingStepFollowsTheLargestSerial() throws Exception {
		// Numbers embed the current year, so the expected values are built from it.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		MockHttpSession s = signIn("zhcky");
		// Saves numbers with serials 9 and 10. Expecting 11 later shows the serials are compared
		// as numbers, because as text "9" sorts after "10".
		for (String no : new String[] { "9", "10" }) {
			mvc.perform(post("/dbfw/save").session(s).param("id", draft(s, "fw8-文号" + no)).param("title", "fw8-文号" + no)
					.param("no", "交港综〔" + year + "〕" + no + "号"));
		}
		String id = draft(s, "fw8-编号"), meeting = draft(s, "fw8-会议纪要");
		// Tags 01 and 05 give the two documents different number formats, checked at the end.
		mvc.perform(post("/dbfw/zw").session(s).param("id", id).param("tag", "01"));
		mvc.perform(post("/dbfw/zw").session(s).param("id", meeting).param("tag", "05"));
		// Both documents go to the "bh" step, handled by ZHKFKZ, who opens them in session k.
		send(s, id, "bh", ZHKFKZ);
		send(s, meeting, "bh", ZHKFKZ);
		MockHttpSession k = signIn("zhkfkz");
		FwEntity record = attr(get("/dbfw/edit").session(k).param("id", id), "record");
		// The edit page proposes the largest serial plus one: 10 + 1 = 11.
		assertEquals("交港综〔" + year + "〕11号", record.getNo());
		mvc.perform(post("/dbfw/save").session(k).param("id", id).param("title", "fw8-编号").param("no", record.getNo()));
		// Saving derives bhflag from the number, e.g. "交港综〔Y〕11号" becomes "交港综-Y-11".
		assertEquals("交港综-" + year + "-11", fwService.findOne(id).getBhflag());
		record = attr(get("/dbfw/edit").session(k).param("id", meeting), "record");
		// The meeting-minutes template numbers by year, then "第", digits and "号", not by the
		// prefix used above.
		assertTrue(record.getNo(), record.getNo().matches(year + "第\\d+号"));
	}
}
