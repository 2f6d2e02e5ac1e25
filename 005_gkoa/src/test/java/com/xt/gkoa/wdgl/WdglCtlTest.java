/*
 * Covers the document library controller end to end: browsing, folder and file creation,
 * registering items found on disk, download as a file or ZIP, rights, deletion, PDF preview, and a
 * fresh session opening a folder link. FileService is injected to read rows directly and to map
 * the row id returned by upload to the fileid used as the disk name. browse reads the /wdgl/main
 * model, grant posts setDirRole and asserts success, and zip downloads a folder and lists its
 * entry names.
 */
package com.xt.gkoa.wdgl;

import static org.hamcrest.CoreMatchers.both;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.fasterxml.jackson.databind.JsonNode;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.wdgl.service.FileService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.util.FileCopyUtils;

/**
 * 文档库：浏览、建文件夹、上传、改名、登记、下载、删除、权限、预览
 */
public class WdglCtlTest extends AbstractWdglTest {

	@Autowired
	private FileService fileService;

	@Test
	public void createUploadRenameAndBrowse() throws Exception {
		MockHttpSession admin = signIn("admin");
		JsonNode dir = mkdir(admin, "/", "浏览测试夹");
		String parent = "/" + dir.get("dirid").asText() + "/";
		String id = upload(admin, parent, "草稿.txt", "内容".getBytes("UTF-8"));
		// The rename goes by row id; the listing then shows the new name without extension.
		mvc.perform(post("/wdgl/rename").param("isDir", "file").param("id", id).param("name", "定稿").session(admin));
		assertThat(props(browse(admin, "/").get("dirs"), "name"), hasItem((Object) "浏览测试夹"));
		Object files = model(mvc.perform(get("/wdgl/main").param("parentId", parent).param("root", "1")
				.param("id", dir.get("id").asText()).session(admin)).andReturn()).get("files");
		assertEquals(Arrays.asList("定稿"), props(files, "name"));
		// The stored route has an extra leading slash, so for folder D it is //D/.
		assertEquals("//" + dir.get("dirid").asText() + "/", fileService.findOne(id).getFile_route());
		// Browsing also refreshes the session's rootjson with the new folder's name.
		assertTrue(admin.getAttribute("rootjson").toString().contains("浏览测试夹"));
	}

	@Test
	public void registerFolderAndFileFoundOnDisk() throws Exception {
		MockHttpSession admin = signIn("admin");
		String parent = "/" + mkdir(admin, "/", "登记测试夹").get("dirid").asText() + "/";
		// A folder and a file with timestamp-style names are put on disk but not in the database,
		// so the listing shows the file with a null id until newFile registers it.
		new File(Constants.ROOT_DIR + parent + "19990101010101").mkdirs();
		FileCopyUtils.copy("外来".getBytes("UTF-8"), new File(Constants.ROOT_DIR + parent + "19990101010102.txt"));
		assertEquals(Arrays.asList((Object) null), props(browse(admin, parent).get("files"), "id"));
		mvc.perform(post("/wdgl/newDir").param("parentId", parent).param("dirid", "19990101010101").session(admin))
				.andExpect(jsonPath("$.attrs.id").isNotEmpty());
		mvc.perform(post("/wdgl/newFile").param("parentId", parent).param("fileid", "19990101010102").param("type", "txt")
				.param("size", "6").session(admin)).andExpect(jsonPath("$.attrs.id").isNotEmpty());
		// Registration stores the parent folder id stripped of its slashes.
		assertEquals(parent.substring(1, parent.length() - 1), fileService.queryByFileId("19990101010102").getWjj_id());
		// After newDir, the folder found on disk has a row id in the listing.
		assertNotNull(props(browse(admin, parent).get("dirs"), "id").get(0));
	}

	@Test
	public void downloadFileAndFolderAsZip() throws Exception {
		MockHttpSession admin = signIn("admin");
		String dirid = mkdir(admin, "/", "下载测试夹").get("dirid").asText();
		String fileid = fileService.findOne(upload(admin, "/" + dirid + "/", "通讯录.txt", "电话".getBytes("UTF-8"))).getFileid();
		// Single-file download by fileid returns the raw bytes.
		byte[] one = mvc.perform(get("/wdgl/downloadFile").param("sign", "file").param("type", "txt").param("dfid", fileid)
				.header("User-Agent", "curl").session(admin)).andReturn().getResponse().getContentAsByteArray();
		assertEquals("电话", new String(one, "UTF-8"));
		// The ZIP entry is the folder id followed by the display name with extension.
		assertEquals(Arrays.asList(dirid + "/通讯录.txt"), zip(admin, dirid));
	}

	@Test
	public void rightsLimitWhatOthersSeeAndDownload() throws Exception {
		MockHttpSession admin = signIn("admin"), ywky = signIn("ywky");
		JsonNode dir = mkdir(admin, "/", "权限测试夹");
		String dirid = dir.get("dirid").asText();
		String id = upload(admin, "/" + dirid + "/", "工资表.txt", "工资".getBytes("UTF-8"));
		String fileid = fileService.findOne(id).getFileid();
		// Before any grant, the other user does not see the new folder.
		assertThat(props(browse(ywky, "/").get("dirs"), "name"), not(hasItem((Object) "权限测试夹")));
		// getUser for department o_ywk with pcrr u_ywkkz lists ywky but not ywkkz.
		mvc.perform(get("/wdgl/getUser").param("bmqx", "o_ywk").param("pcrr", "u_ywkkz").session(admin))
				.andExpect(jsonPath("$.attrs.vlist[*].uname", both(hasItem("ywky")).and(not(hasItem("ywkkz")))));
		// The org tree for bm o_zhk marks that node as checked.
		mvc.perform(get("/wdgl/showOrgTree").param("bm", "o_zhk").session(admin))
				.andExpect(jsonPath("$[0].children[?(@.id=='o_zhk')].checked", hasItem(true)));
		// The folder grants view and download; the file first grants view only.
		grant(admin, "dir", dir.get("id").asText(), "u_ywky", "u_ywky");
		grant(admin, "file", id, "u_ywky", "");
		assertThat(props(browse(ywky, "/").get("dirs"), "name"), hasItem((Object) "权限测试夹"));
		assertEquals(Arrays.asList("工资表"), props(browse(ywky, "/" + dirid + "/").get("files"), "name"));
		// proDownload reports false while the file has view rights only for this user, and true
		// after the second grant adds download.
		mvc.perform(get("/wdgl/proDownload").param("sign", "file").param("dfid", fileid).session(ywky))
				.andExpect(jsonPath("$.attrs.flag").value(false));
		grant(admin, "file", id, "u_ywky", "u_ywky");
		mvc.perform(get("/wdgl/proDownload").param("sign", "file").param("dfid", fileid).session(ywky))
				.andExpect(jsonPath("$.attrs.flag").value(true));
		// With download rights, the user's ZIP contains the file.
		assertEquals(Arrays.asList(dirid + "/工资表.txt"), zip(ywky, dirid));
		// setRole lists the users with download rights in dlist.
		Object dlist = model(mvc.perform(get("/wdgl/setRole").param("sign", "file").param("id", id).session(admin)).andReturn()).get("dlist");
		assertEquals(Arrays.asList("ywky"), props(dlist, "uname"));
	}

	@Test
	public void deleteFileOnlyByCreatorAndFolderWithItsRows() throws Exception {
		MockHttpSession admin = signIn("admin");
		String dirid = mkdir(admin, "/", "删除测试夹").get("dirid").asText();
		String parent = "/" + dirid + "/";
		String txt = upload(admin, parent, "旧表.txt", "x".getBytes("UTF-8"));
		String docx = upload(admin, parent, "旧文.docx", "x".getBytes("UTF-8"));
		String fileid = fileService.findOne(txt).getFileid();
		// A user who did not create the file gets success false, and the row stays.
		mvc.perform(post("/wdgl/delete").param("isDir", "file").param("parentId", parent).param("type", "txt")
				.param("linkid", fileid).param("id", txt).session(signIn("ywkkz"))).andExpect(jsonPath("$.success").value(false));
		assertNotNull(fileService.queryByFileId(fileid));
		mvc.perform(post("/wdgl/delete").param("isDir", "file").param("parentId", parent).param("type", "txt")
				.param("linkid", fileid).param("id", txt).session(admin)).andExpect(jsonPath("$.success").value(true));
		assertNull(fileService.queryByFileId(fileid));
		assertFalse(new File(Constants.ROOT_DIR + parent + fileid + ".txt").exists());
		// Deleting the folder removes its directory along with the rows of the files inside it.
		mvc.perform(post("/wdgl/delete").param("isDir", "dir").param("parentId", "/").param("linkid", dirid).session(admin));
		assertFalse(new File(Constants.ROOT_DIR + dirid).exists());
		// queryByFileId no longer finds the docx, though findOne by row id still returns it to
		// supply the fileid.
		assertNull(fileService.queryByFileId(fileService.findOne(docx).getFileid()));
	}

	@Test
	public void previewCopiesPdfForTheViewer() throws Exception {
		MockHttpSession admin = signIn("admin");
		String fileid = fileService.findOne(upload(admin, "/", "预览.pdf", "%PDF-1.4".getBytes("UTF-8"))).getFileid();
		// viewpdf copies the file under static/temppdf in the web root as fileid.pdf; the test
		// deletes the copy itself.
		mvc.perform(get("/wdgl/viewpdf").param("dfid", fileid).param("type", "pdf").session(admin))
				.andExpect(jsonPath("$.attrs.filename").value(fileid + ".pdf"));
		File copy = new File(admin.getServletContext().getRealPath("/"), "static/temppdf/" + fileid + ".pdf");
		assertTrue(copy.getPath(), copy.exists());
		copy.delete();
	}

	@Test
	public void aFolderLinkOpensInANewSession() throws Exception {
		JsonNode dir = mkdir(signIn("admin"), "/", "书签测试夹");
		// A second sign-in gives a session with no browsing state. Opening the folder directly
		// must still render the main view and fill rootjson.
		MockHttpSession fresh = signIn("admin");
		mvc.perform(get("/wdgl/main").param("parentId", "/" + dir.get("dirid").asText() + "/").param("root", "1")
				.param("id", dir.get("id").asText()).session(fresh)).andExpect(view().name("wdgl/wdgl/main"));
		assertTrue(fresh.getAttribute("rootjson").toString().contains("书签测试夹"));
	}

	@Test
	public void adminZipIncludesSubfoldersOfOtherUsers() throws Exception {
		MockHttpSession admin = signIn("admin"), ywky = signIn("ywky");
		String dirid = mkdir(admin, "/", "管理员下载夹").get("dirid").asText();
		// ywky creates a subfolder and a file inside admin's folder.
		String sub = mkdir(ywky, "/" + dirid + "/", "科员子夹").get("dirid").asText();
		String fileid = fileService.findOne(upload(ywky, "/" + dirid + "/" + sub + "/", "台账.txt", "台账".getBytes("UTF-8"))).getFileid();
		// Admin's ZIP includes that file under folder and subfolder ids, with the entry named by
		// fileid rather than display name.
		assertEquals(Arrays.asList(dirid + "/" + sub + "/" + fileid + ".txt"), zip(admin, dirid));
	}

	private java.util.Map<String, Object> browse(MockHttpSession s, String parentId) throws Exception {
		return model(mvc.perform(get("/wdgl/main").param("parentId", parentId).session(s)).andReturn());
	}

	private void grant(MockHttpSession s, String sign, String id, String view, String down) throws Exception {
		// ckrr gets the same users as view, bmqx and pcrr stay empty, and the call must report
		// success.
		mvc.perform(post("/wdgl/setDirRole").param("sign", sign).param("id", id).param("vString", view).param("dString", down)
				.param("bmqx", "").param("ckrr", view).param("pcrr", "").session(s)).andExpect(jsonPath("$.success").value(true));
	}

	/** 下载文件夹ZIP，返回其中的条目名 */
	private List<String> zip(MockHttpSession s, String dirid) throws Exception {
		byte[] zip = mvc.perform(get("/wdgl/downloadFile").param("sign", "dir").param("dfid", dirid).header("User-Agent", "curl")
				.session(s)).andReturn().getResponse().getContentAsByteArray();
		List<String> names = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		// Collects entry names in stream order until getNextEntry returns null.
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			names.add(e.getName());
		}
		return names;
	}
}
