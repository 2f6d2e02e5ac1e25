/*
 * Tests the attachment controller as user zhky, signed in before each test into the shared session
 * field s. upload posts a file against a business record id with type fw and returns attrs.acc.id.
 * The tests pass that id to download, delete, zwsave and viewpdf, then check the service rows or
 * the files on disk.
 */
package com.xt.gkoa.wf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.xt.gkoa.accessory.service.AccessoryService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 附件：上传到业务记录、下载、删除、保存在线编辑的正文、下载使用帮助、预览
 */
public class AccessoryCtlTest extends WfTestSupport {

	@Autowired
	private AccessoryService accessoryService;

	private MockHttpSession s;

	@Before
	public void signInAsDrafter() throws Exception {
		// A fresh session per test, so one test's state does not carry into another.
		s = signIn("zhky");
	}

	@Test
	public void anUploadedAttachmentIsDownloadedUnderItsNameAndDeleted() throws Exception {
		String id = upload("wf6-acc-1", "会议纪要.txt", "纪要内容");
		// The name is stored without its extension.
		assertEquals("会议纪要", accessoryService.findOne(id).getName());
		mvc.perform(get("/accessory/download").session(s).param("id", id))
				.andExpect(header().string("Content-Disposition", "attachment;fileName=%E4%BC%9A%E8%AE%AE%E7%BA%AA%E8%A6%81.txt"))
				.andExpect(content().string("纪要内容"));
		mvc.perform(get("/accessory/delete").session(s).param("ids", id));
		// Delete sets recordStatus to 9 instead of removing the row.
		assertEquals(9, accessoryService.findOne(id).getRecordStatus());
		// An upload with a one-byte body and no sstype is answered with 400.
		mvc.perform(fileUpload("/accessory/upload").file(new MockMultipartFile("file", "a.txt", null, new byte[1]))
				.session(s).param("ssid", "wf6-acc-1")).andExpect(status().isBadRequest());
	}

	@Test
	public void theAttachmentsOfARecordAreDeletedByType() throws Exception {
		upload("wf6-acc-2", "a.txt", "a");
		upload("wf6-acc-2", "b.txt", "b");
		// The record id goes as entityId; afterwards, querying by record and type fw finds no
		// attachments.
		mvc.perform(get("/accessory/deleteBySsidAndSstype").session(s).param("entityId", "wf6-acc-2").param("sstype", "fw"));
		assertTrue(accessoryService.queryBySsidAndSstype("wf6-acc-2", "fw").isEmpty());
	}

	@Test
	public void anEditedDocumentReplacesTheAttachmentContent() throws Exception {
		String id = upload("wf6-acc-3", "正文.doc", "旧正文");
		mvc.perform(fileUpload("/accessory/zwsave").file(new MockMultipartFile("file", "x.doc", null, "新正文".getBytes("UTF-8")))
				.session(s).param("fid", id));
		// The stored content is now the bytes from zwsave, read back through
		// getContent().getValue().
		assertEquals("新正文", new String(accessoryService.findOne(id).getContent().getValue(), "UTF-8"));
	}

	@Test
	public void theUserGuideIsDownloadedAsItIs() throws Exception {
		// The guide is read from a path relative to the working directory, and the response must
		// match it byte for byte.
		byte[] guide = Files.readAllBytes(new File("src/main/webapp/static/template/userguide.doc").toPath());
		assertArrayEquals(guide, mvc.perform(get("/accessory/downloadguide").session(s)).andReturn().getResponse()
				.getContentAsByteArray());
	}

	@Test
	public void aPreviewCopyIsWrittenUnderStaticAndDeleted() throws Exception {
		String id = upload("wf6-acc-4", "说明.pdf", "%PDF-1.1");
		// viewpdf writes a copy named id.pdf under static/temppdf, and deletepdffile removes it by
		// that name.
		String name = json(mvc.perform(get("/accessory/viewpdf").session(s).param("id", id)).andReturn(), "$.attrs.filename");
		File copy = new File(s.getServletContext().getRealPath("/"), "static/temppdf/" + name);
		assertEquals(id + ".pdf", name);
		assertTrue(copy.isFile());
		mvc.perform(get("/accessory/deletepdffile").session(s).param("filename", name));
		assertFalse(copy.exists());
	}

	private String upload(String ssid, String name, String text) throws Exception {
		return json(mvc.perform(fileUpload("/accessory/upload").file(new MockMultipartFile("file", name, null, text.getBytes("UTF-8")))
				.session(s).param("ssid", ssid).param("sstype", "fw")).andReturn(), "$.attrs.acc.id");
	}
}
