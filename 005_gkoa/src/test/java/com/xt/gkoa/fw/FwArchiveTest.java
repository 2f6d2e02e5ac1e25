/*
 * Checks batch archiving of outgoing documents into the LAMS database named by the lams.url system
 * property, read back over plain JDBC. It also checks distribution of a document to readers, with
 * each reader marked as read once they open the body. The archive test builds a real two-page PDF
 * with PDFBox so the archived page count can be compared. The failure test uploads bytes that are
 * not a PDF and expects the batch to be refused with no rows written.
 */
package com.xt.gkoa.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.xt.gkoa.fwff.vo.FwffVo;
import com.xt.gkoa.fwgl.vo.FwVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 批量归档到档案系统（LAMS替身）；分发给阅读人，阅读人打开正文即记已阅
 */
public class FwArchiveTest extends FwTestSupport {

	@Test
	public void batchArchiveWritesOneLamsRowAndOneFilePerBodyAndAttachment() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = draft(s, "fw8-档案");
		mvc.perform(post("/dbfw/zw").session(s).param("id", id).param("tag", "02"));
		// The attachment has two empty pages, so its archived page count should be 2.
		PDDocument pdf = new PDDocument();
		pdf.addPage(new PDPage());
		pdf.addPage(new PDPage());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pdf.save(out);
		pdf.close();
		mvc.perform(fileUpload("/accessory/upload").file(new MockMultipartFile("file", "附件.pdf", "application/pdf", out.toByteArray()))
				.session(s).param("ssid", id).param("sstype", "fw"));
		// businesskeys takes the document ids to archive in one batch.
		mvc.perform(post("/dbfw/gd").session(s).param("businesskeys", id)).andExpect(jsonPath("$.success").value(true));
		List<String> rows = new ArrayList<String>();
		// qwbs holds a file path that contains the document id, so a LIKE on the id finds this
		// document's rows.
		try (Connection c = DriverManager.getConnection(System.getProperty("lams.url"), "dba", "");
				PreparedStatement ps = c.prepareStatement("select bz, ys, tm, fwdw, qwbs, lsh from wscl_fw where qwbs like ? order by bz")) {
			ps.setString(1, "%" + id + "%");
			ResultSet r = ps.executeQuery();
			while (r.next()) {
				// Each row is turned into "bz/ys/tm/fwdw", and ordering by bz puts the body row
				// before the attachment row.
				rows.add(r.getString(1) + "/" + r.getInt(2) + "/" + r.getString(3) + "/" + r.getString(4));
				assertTrue(new File(r.getString(5)).isFile());
				// Each archived row needs a file on disk and an lsh starting with "F".
				assertTrue(r.getString(6).startsWith("F"));
			}
		}
		// The body row has page count 0 and the PDF attachment 2. Both carry the draft's title and
		// the zsdw given in draft.
		assertEquals("[发文正文-1/0/fw8-档案/南京港务局, 发文附件-2/2/fw8-档案/南京港务局]", rows.toString());
		// The search with isgd=1 must now include the archived document.
		List<FwVo> done = attr(get("/allfw/main").session(s).param("cx", "1").param("isgd", "1").param("rows", "1000"), "list");
		assertTrue(ids(done, "id").contains(id));
	}

	@Test
	public void distributedDocumentIsMarkedReadWhenItsReaderOpensTheBody() throws Exception {
		MockHttpSession s = signIn("jyy");
		String id = draft(s, "fw8-分发");
		mvc.perform(post("/dbfw/zw").session(s).param("id", id).param("tag", "01"));
		// The user tree nests users under org nodes, and the 业务科 node must have child ids.
		mvc.perform(get("/ybfw/showUserTree").session(s)).andExpect(jsonPath("$[?(@.text=='业务科')].children[*].id").exists());
		// The document is sent to the same two readers twice, but the detail below still expects
		// exactly two rows.
		for (int i = 0; i < 2; i++) {
			mvc.perform(post("/dbfw/send").session(s).param("ids", id).param("userto", YWKKZ + "," + CWKKZ))
					.andExpect(jsonPath("$.success").value(true));
		}
		MockHttpSession r = signIn("ywkkz");
		List<FwffVo> mine = attr(get("/ysfw/main").session(r).param("rows", "1000"), "list");
		assertTrue(ids(mine, "businesskey").contains(id));
		// Opening the body as ywkkz is what marks this reader as having read it.
		mvc.perform(get("/ysfw/zwview").session(r).param("id", id)).andExpect(view().name("fwgl/dbfw/zw"));
		mvc.perform(post("/dbfw/iszwexist").session(r).param("id", id)).andExpect(jsonPath("$.success").value(true));
		List<FwffVo> read = attr(get("/ysfw/detail").session(r).param("id", id), "list");
		List<String> sfyd = new ArrayList<String>();
		for (FwffVo vo : read) {
			sfyd.add(vo.getReceivename() + vo.getSfyd());
		}
		assertEquals(2, sfyd.size());
		// Each entry is receivename followed by sfyd: "是" for the reader who opened the body, "否"
		// for the one who did not.
		assertTrue(sfyd.toString(), sfyd.contains("业务科科长是") && sfyd.contains("财务科科长否"));
	}

	@Test
	public void anUnreadablePdfIsNotArchivedWithAPageCountOfMinusOne() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = draft(s, "fw8-坏PDF");
		mvc.perform(fileUpload("/accessory/upload").file(new MockMultipartFile("file", "附件.pdf", "application/pdf", "扫描件".getBytes("UTF-8")))
				.session(s).param("ssid", id).param("sstype", "fw"));
		// A PDF whose pages cannot be counted fails the whole batch with this message instead of
		// archiving a page count of -1.
		mvc.perform(post("/dbfw/gd").session(s).param("businesskeys", id))
				.andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("获取PDF文档页数异常！"));
		try (Connection c = DriverManager.getConnection(System.getProperty("lams.url"), "dba", "");
				PreparedStatement ps = c.prepareStatement("select count(*) from wscl_fw where qwbs like ?")) {
			ps.setString(1, "%" + id + "%");
			ResultSet r = ps.executeQuery();
			r.next();
			// No LAMS rows at all exist for the document after the failure.
			assertEquals(0, r.getInt(1));
		}
	}
}
