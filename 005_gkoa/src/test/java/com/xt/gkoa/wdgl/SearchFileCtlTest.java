/*
 * Tests full-text search through /qwjs/main. Files are put into the library, and a keyword search
 * must return only the uploaded files whose text contains the word. The search helper also asserts
 * that the detail view was chosen, while an empty keyword must fall back to the main form view.
 */
package com.xt.gkoa.wdgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.xt.gkoa.common.Constants;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.util.FileCopyUtils;

/**
 * 全文检索：文档库中.doc、.docx和.txt文件正文里的中文词能查到所在文档，查不到别的文件；读不出文字的文件不影响检索
 */
public class SearchFileCtlTest extends AbstractWdglTest {

	@Test
	public void findsWordsInsideDocDocxAndTxtOnly() throws Exception {
		MockHttpSession admin = signIn("admin");
		String parent = "/" + mkdir(admin, "/", "检索测试夹").get("dirid").asText() + "/";
		// Twenty pdf files holding all three search words are written straight to disk and never
		// uploaded. A search that returned any of them would break the single-name assertions
		// below.
		for (int i = 0; i < 20; i++) {
			FileCopyUtils.copy("%PDF-1.4 预算 档案 审计".getBytes("UTF-8"), new File(Constants.ROOT_DIR + parent + "pdf" + i + ".pdf"));
		}
		// Each uploaded file must match exactly one of the three words below, and results list
		// names without extension.
		upload(admin, parent, "甲.doc", fixture("wdgl/wdgl-doc.doc"));
		upload(admin, parent, "乙.docx", fixture("wdgl/wdgl-docx.docx"));
		upload(admin, parent, "丙.txt", "本季度财务预算报告。".getBytes("UTF-8"));
		assertEquals(Arrays.asList("甲"), props(search(admin, "档案"), "name"));
		assertEquals(Arrays.asList("乙"), props(search(admin, "审计"), "name"));
		assertEquals(Arrays.asList("丙"), props(search(admin, "预算"), "name"));
	}

	@Test
	public void aWordFrequentInTwoFilesFindsBoth() throws Exception {
		MockHttpSession admin = signIn("admin");
		// The same word repeated 120 times makes it frequent in both files; both must be returned,
		// not just one.
		byte[] text = String.join(" ", Collections.nCopies(120, "航道")).getBytes("UTF-8");
		upload(admin, "/", "甲通告.txt", text);
		upload(admin, "/", "乙通告.txt", text);
		List<Object> names = props(search(admin, "航道"), "name");
		assertTrue(names.toString(), names.contains("甲通告") && names.contains("乙通告"));
	}

	@Test
	public void emptyKeywordShowsTheSearchForm() throws Exception {
		mvc.perform(post("/qwjs/main").param("name", "").session(signIn("admin"))).andExpect(view().name("wdgl/qwjs/main"));
	}

	private Object search(MockHttpSession s, String word) throws Exception {
		// The detail view is asserted before list is read, so a search that falls back to the form
		// fails here.
		return model(mvc.perform(post("/qwjs/main").param("name", word).session(s)).andExpect(view().name("wdgl/qwjs/detail"))
				.andReturn()).get("list");
	}

	private static byte[] fixture(String path) throws Exception {
		// Reads a fixture from the test classpath into memory.
		return FileCopyUtils.copyToByteArray(new ClassPathResource(path).getInputStream());
	}
}
