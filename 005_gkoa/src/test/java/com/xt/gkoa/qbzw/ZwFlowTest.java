/*
 * Exercises the zw module over HTTP as seeded users. It covers a full run from draft to archive
 * with one return, editing the form fields, deleting a draft with its attachment, keeping the
 * archive opinion as typed, and making the body text from a template. Each test starts with
 * draft(), which saves a new record as YWKY and starts the flow. The flow is then moved on with
 * handle, send and back from QbzwTestSupport. Results are checked through list pages, the print
 * and edit models, and the accessory service.
 */
package com.xt.gkoa.qbzw;

import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.zwxx.entity.ZwEntity;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 政务信息（zw）：拟稿到归档（其间退回一次），编辑，删除拟稿连同附件，正文
 */
public class ZwFlowTest extends QbzwTestSupport {

	/**
	 * Used only to confirm that a deleted draft's attachments are gone.
	 */
	@Autowired
	private AccessoryService accessoryService;

	/** 业务科科员拟稿（启动zw流程），type 0简报、1专报，返回id */
	private String draft(String title, String type) throws Exception {
		// Saving without an id creates the record; the new id is read from attrs.id in the JSON
		// reply.
		return json(mvc.perform(post("/dbzw/save").session(as(YWKY)).param("title", title).param("type", type)).andReturn(), "$.attrs.id");
	}

	/** 部门核稿、科室审核、综合科核稿、局领导审核（退回科室审核后再送）、文书处理、清稿校对（拟稿人）、归档；待办、已办、所有政务信息随之 */
	@Test
	public void aBulletinGoesFromDraftToTheArchiveWithOneReturn() throws Exception {
		String id = draft("zw10-全程", "0");
		assertTrue(listed(as(YWKY), "/dbzw/main").contains(id));
		// Each handle call returns the handler the record was submitted to, so every assertion
		// names the next expected handler.
		assertEquals(YWKKZ, handle("dbzw", YWKY, id, "", "", null));
		// ZHKKZ appears twice in a row because after the section review it also takes the
		// general-section check, then sends on to TZ.
		assertEquals(ZHKKZ, handle("dbzw", YWKKZ, id, "部门同意", "", null));
		assertEquals(ZHKKZ, handle("dbzw", ZHKKZ, id, "审核一", "", null));
		assertEquals(TZ, handle("dbzw", ZHKKZ, id, "核稿", "", null));
		// TZ returns it to kssh; the pending step becomes 科室审核 and the record moves from TZ's
		// to-do list to the done list.
		back("dbzw", TZ, id, "请补充", "kssh");
		assertEquals("科室审核", tasks(id).get(0).getStepName());
		MockHttpSession s = as(TZ);
		assertFalse(listed(s, "/dbzw/main").contains(id));
		assertTrue(listed(s, "/ybzw/main").contains(id));
		// Second round through the same steps; both kssh opinions must survive, which the print
		// check at the end relies on.
		assertEquals(ZHKKZ, handle("dbzw", ZHKKZ, id, "审核二", "", null));
		assertEquals(TZ, handle("dbzw", ZHKKZ, id, "核稿", "", null));
		assertEquals(ZHKY, handle("dbzw", TZ, id, "同意报送", "", null));
		assertEquals(YWKY, handle("dbzw", ZHKY, id, "已处理", "", null));
		assertEquals(JYY, handle("dbzw", YWKY, id, "已校对", "", null));
		// JYY's archiving is the last step, so handle returns the isLastStep message and no work
		// items remain.
		assertEquals("审核成功", handle("dbzw", JYY, id, "归档", "", null));
		assertTrue(tasks(id).isEmpty());
		s = as(JYY);
		assertFalse(listed(s, "/dbzw/main").contains(id));
		assertTrue(listed(s, "/ybzw/main").contains(id));
		// The all-records list shows the finished record to the drafter too.
		assertTrue(listed(as(YWKY), "/syzw/main").contains(id));
		// The print model holds the entity with the opinions gathered per step.
		ZwEntity zw = model(get("/dbzw/print").session(s).param("id", id), "zw");
		assertTrue(zw.getKssh().contains("审核一") && zw.getKssh().contains("审核二") && zw.getGd().contains("归档"));
	}

	/** 编辑保存标题、类型、主送和抄送单位 */
	@Test
	public void anEditSavesTheFormFields() throws Exception {
		String id = draft("zw10-编辑", "0");
		// Saving with an existing id updates that record, here changing type from 0 to 1.
		mvc.perform(post("/dbzw/save").session(as(YWKY)).param("id", id).param("title", "zw10-已编辑").param("type", "1")
				.param("zsdw", "省厅").param("csdw", "各港"));
		ZwEntity zw = model(get("/dbzw/edit").session(as(YWKY)).param("id", id), "zw");
		// Joining the four fields checks them in one assertion: zw10-已编辑|1|省厅|各港.
		assertEquals("zw10-已编辑|1|省厅|各港", zw.getTitle() + "|" + zw.getType() + "|" + zw.getZsdw() + "|" + zw.getCsdw());
	}

	/** 删除拟稿连同其附件；已送出的不能删除 */
	@Test
	public void aDraftIsDeletedWithItsAttachmentsButNotOnceSent() throws Exception {
		String id = draft("zw10-删除", "1"), sent = draft("zw10-已送出", "0");
		// Sending this draft on moves it past the draft step, so the delete below must refuse it.
		handle("dbzw", YWKY, sent, "", "", null);
		MockHttpSession s = as(YWKY);
		// ssid ties the uploaded file to the other draft, which stays unsent.
		mvc.perform(fileUpload("/dbzw/saveFile").file(new MockMultipartFile("file", "材料.txt", null, "材料".getBytes("UTF-8")))
				.session(s).param("ssid", id));
		assertEquals(1, ((List<?>) model(get("/dbzw/yedit").session(s).param("id", id), "filelist")).size());
		mvc.perform(post("/dbzw/delete").session(s).param("ids", sent)).andExpect(jsonPath("$.message").value("流程中非拟稿环节不能删除"));
		mvc.perform(post("/dbzw/delete").session(s).param("ids", id)).andExpect(jsonPath("$.success").value(true));
		assertFalse(listed(s, "/dbzw/main").contains(id));
		// The deleted draft's attachments are queried under type qb and none may remain.
		assertTrue(accessoryService.queryBySsidAndSstype(id, "qb").isEmpty());
	}

	/** 归档意见按所填原样保存（归档环节的意见不再URL解码） */
	@Test
	public void theArchiveOpinionIsStoredAsTyped() throws Exception {
		String id = draft("zw10-归档意见", "0");
		// send skips the earlier steps, placing the record straight in gd with JYY as handler.
		send("dbzw", YWKY, id, "gd", JYY);
		// The opinion holds a plus sign, which URL decoding would turn into a space; the stored
		// text must keep it.
		assertEquals("审核成功", handle("dbzw", JYY, id, "已归档+存盒", "", null));
		ZwEntity zw = model(get("/dbzw/print").session(as(JYY)).param("id", id), "zw");
		assertTrue(zw.getGd().contains("已归档+存盒"));
	}

	/** 正文：没有时告知类型，按专报（12）模板生成后可打开 */
	@Test
	public void theBodyTextIsMadeFromTheTemplateOfItsType() throws Exception {
		String id = draft("zw10-正文", "1");
		MockHttpSession s = as(YWKY);
		// Before any body text exists, the reply carries the record's type, here 1.
		mvc.perform(post("/dbzw/iszwexist").session(s).param("id", id)).andExpect(jsonPath("$.attrs.type").value("1"));
		// tag 12 selects the template for type-1 records.
		mvc.perform(post("/dbzw/zw").session(s).param("id", id).param("tag", "12"));
		// After generation, the body's file name begins with the template's name.
		mvc.perform(post("/dbzw/iszwexist").session(s).param("id", id)).andExpect(jsonPath("$.attrs.filename", startsWith("专报模板")));
	}
}
