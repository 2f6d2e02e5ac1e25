/*
 * Checks cadre-training registration over HTTP as ywky. It uploads an attachment and saves two
 * records, then filters the list by content and by date range. It views one record with its
 * attachment and expects a save with an empty date to fail. Delete is allowed only to the record's
 * owner and also removes the attachment.
 */
package com.xt.gkoa.qlgk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.qlgk.gbpx.service.GbpxService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 干部培训：登记两条（带附件）、查询、查看、删除只限本人
 */
public class GbpxCtlTest extends QlgkWebTest {

	@Autowired
	private GbpxService gbpxService;

	@Autowired
	private AccessoryService accessoryService;

	@Test
	public void registerSearchViewAndDeleteOwnRecords() throws Exception {
		MockHttpSession s = signIn("ywky");
		// The uploaded attachment's id comes from attrs.acc.id and is passed to save as accid,
		// linking it to the first record.
		String acc = json(fileUpload("/qlgk/gbpx/saveFile").file(new MockMultipartFile("file", "kj.txt", "text/plain", "课件".getBytes("UTF-8"))).session(s), "$.attrs.acc.id");
		String id1 = save(s, "gbpx测试甲", "2031-03-01 09:00:00", acc);
		// The second record has no attachment; accid is null.
		save(s, "gbpx测试乙", "2031-03-02 09:00:00", null);
		// Both records match the content filter gbpx测试.
		assertEquals(2, list(get("/qlgk/gbpx/main").param("content", "gbpx测试").session(s)).size());
		// Start and end both 2031-03-01 keep only the first record, saved at 09:00 that day, so
		// the end date must cover the whole day.
		assertEquals(1, list(get("/qlgk/gbpx/main").param("content", "gbpx测试").param("addTimeStart", "2031-03-01").param("addTimeEnd", "2031-03-01").session(s)).size());
		Map<String, Object> model = mvc.perform(get("/qlgk/gbpx/view").param("id", id1).session(s)).andReturn().getModelAndView().getModel();
		// fjList holds the record's attachments, here the one uploaded.
		assertEquals(1, ((List<?>) model.get("fjList")).size());
		// 日期为空时不保存
		mvc.perform(post("/qlgk/gbpx/save").param("content", "gbpx测试丙").param("rdatestr", "").session(s)).andExpect(jsonPath("$.success").value(false));

		// zhky did not create the record, so delete is refused with 没有权限删除 and the record stays.
		mvc.perform(post("/qlgk/gbpx/delete").param("ids", id1).session(signIn("zhky"))).andExpect(jsonPath("$.message").value("没有权限删除"));
		mvc.perform(post("/qlgk/gbpx/delete").param("ids", id1).session(s)).andExpect(jsonPath("$.success").value(true));
		assertNull(gbpxService.findOne(id1));
		// Attachments are looked up under type gbpxfj.
		assertEquals(0, accessoryService.queryBySsidAndSstype(id1, "gbpxfj").size());
	}

	private String save(MockHttpSession s, String content, String rdate, String accid) throws Exception {
		// The teacher is fixed; the new record id is read from attrs.gbpxid.
		return json(post("/qlgk/gbpx/save").param("content", content).param("teacher", "王老师").param("rdatestr", rdate).param("accid", accid).session(s), "$.attrs.gbpxid");
	}
}
