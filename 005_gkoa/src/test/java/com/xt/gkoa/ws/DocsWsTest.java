/*
 * Uploads documents and attachments through the web pages with MockMvc, then reads them back
 * through the Wdgl and Fj SOAP services. Returned content is checked against the Base64 of the
 * uploaded bytes. The library test first points Constants.ROOT_DIR at target/ws-docs, so its files
 * are written under the build directory.
 */
package com.xt.gkoa.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jayway.jsonpath.JsonPath;
import com.xt.gkoa.common.Constants;

import java.io.File;
import java.util.Base64;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * 文件类服务：WdglService（文档库，文件在磁盘上）和FjService（业务附件），数据由页面上传
 */
public class DocsWsTest extends AbstractWsTest {

	private static final String ZHKY = "402881e44e86c26d014e86c940550007";

	@Test
	public void libraryDocumentIsBrowsedViewedAndDownloaded() throws Exception {
		File root = new File("target/ws-docs");
		root.mkdirs();
		// ROOT_DIR is a static field, so this setting stays in force for later tests in the same
		// JVM.
		Constants.ROOT_DIR = root.getAbsolutePath() + "/";
		MockHttpSession admin = signIn("admin");
		String dirid = json(post("/wdgl/save").session(admin).param("parentId", ""), "$.attrs.dirid");
		byte[] text = "移动端文档".getBytes("UTF-8");
		String id = json(fileUpload("/wdgl/uploadFile").file(new MockMultipartFile("file", "规章.txt", "text/plain", text))
				.param("parentId", dirid + "/").session(admin), "$.attrs.id");

		// An empty first argument must list the new folder's dirid. Inside the folder user 00 sees
		// 規章 while user ZHKY does not.
		assertTrue(all(soap("Wdgl", "wdgl", "", "00"), "dirid").contains(dirid));
		assertTrue(all(soap("Wdgl", "wdgl", dirid, "00"), "name").contains("规章"));
		assertFalse(all(soap("Wdgl", "wdgl", dirid, ZHKY), "name").contains("规章"));
		String b64 = Base64.getEncoder().encodeToString(text);
		// Both view in download mode and getFileStream return the content as Base64, so the
		// expected value is the uploaded bytes encoded the same way.
		assertEquals(b64, first(soap("Wdgl", "view", id, "download"), "fileStream"));
		assertEquals(b64, first(soap("Wdgl", "getFileStream", id), "return"));
		assertTrue(all(soap("Wdgl", "queryScwd", PAGE, "00"), "id").contains(id));

		mvc.perform(post("/sqwd/fileLable").session(admin).param("lableid", "").param("id", id));
		assertTrue(all(soap("Wdgl", "queryBzwd", PAGE, "00"), "fileid").contains(id));
	}

	@Test
	public void recordAttachmentsAreListedWithoutAndViewedWithContent() throws Exception {
		String ssid = "rec" + System.nanoTime();
		byte[] text = "附件内容".getBytes("UTF-8");
		String id = json(fileUpload("/accessory/upload").file(new MockMultipartFile("file", "附件.txt", "text/plain", text))
				.param("ssid", ssid).param("sstype", "fj").session(signIn("zhky")), "$.attrs.acc.id");

		String list = soap("Fj", "queryFj", PAGE, ssid, "fj");
		assertTrue(all(list, "id").contains(id));
		// The listing and view in view mode send an empty value; only download mode fills it with
		// the content.
		assertEquals("", first(list, "value"));
		assertEquals(Base64.getEncoder().encodeToString(text), first(soap("Fj", "view", id, "download"), "value"));
		assertEquals("", first(soap("Fj", "view", id, "view"), "value"));
	}

	/**
	 * Performs a page request and reads one value from its JSON reply at the given path.
	 */
	private String json(RequestBuilder request, String path) throws Exception {
		return JsonPath.read(mvc.perform(request).andReturn().getResponse().getContentAsString(), path);
	}
}
