/*
 * Exercises the personal-document pages: the card, remarks, starring through labels, and locking,
 * unlocking and checking in a file with version history. Each test signs in, uploads through the
 * shared helper, then calls the controllers and checks JSON attrs or the model. card reads the
 * singleFile model. starred lists the file ids on the starred page filtered by memo, so the filter
 * must match Memo in the file name regardless of case.
 */
package com.xt.gkoa.wdgl;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.xt.gkoa.common.Constants;
import com.xt.gkoa.wdgl.vo.FileVo;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.util.FileCopyUtils;

/**
 * 我的文档：列表、文档卡片、备注、标注、锁定、取消锁定、提交更新；标注文档、操作文档（文件名不分大小写）、版本页面
 */
public class WddpCtlTest extends AbstractWdglTest {

	@Test
	public void cardRemarksAndStar() throws Exception {
		MockHttpSession admin = signIn("admin");
		String id = upload(admin, "/", "卡片测试Memo.txt", "卡片".getBytes("UTF-8"));
		// The file holds 6 bytes (two UTF-8 Chinese characters), yet its size is listed as 1KB,
		// not 0KB.
		assertEquals(Arrays.asList("1KB"),
				props(model(mvc.perform(post("/sqwd/main").param("name", "卡片测试").session(admin)).andReturn()).get("list"), "filesize"));
		// reserve2 holds a short form, the first 8 characters followed by ..., and remarkscount
		// counts remarks added so far.
		mvc.perform(post("/sqwd/addRemark").param("id", id).param("remarks", "请各科室于本周五前反馈意见").session(admin))
				.andExpect(jsonPath("$.attrs.fileremarkVo.reserve2").value("请各科室于本周五...")).andExpect(jsonPath("$.attrs.remarkscount").value(1));
		mvc.perform(post("/sqwd/addRemark").param("id", id).param("remarks", "已阅").session(admin));
		// The remarks list returns both remarks in the order they were added.
		assertEquals(Arrays.asList("请各科室于本周五前反馈意见", "已阅"), props(model(mvc.perform(get("/sqwd/fileremark")
				.param("fileid", id).session(admin)).andReturn()).get("fileremarklist"), "remarks"));
		// An empty lableid adds a star; the returned fileLableId is needed later to remove it.
		String lable = json(mvc.perform(post("/sqwd/fileLable").param("id", id).param("lableid", "").session(admin)).andReturn())
				.get("attrs").get("fileLableId").asText();
		Map<String, Object> card = card(admin, id);
		// fileLableStatus 1 means starred. flag 0 means not locked; the unlock test sees 1 after
		// jcFile. A file in the root has route //.
		assertEquals("1", card.get("fileLableStatus"));
		assertEquals("0", card.get("flag"));
		assertEquals("//", ((FileVo) card.get("fVo")).getFilerouteName());
		assertThat(starred(admin), hasItem((Object) id));
		mvc.perform(get("/ver/main").session(admin)).andExpect(view().name("wdgl/wddp/bzwd/main"));
		// Sending the label id back removes the star, reported as status 0.
		mvc.perform(post("/sqwd/fileLable").param("id", id).param("lableid", lable).session(admin))
				.andExpect(jsonPath("$.attrs.fileLableStatus").value("0"));
		assertThat(starred(admin), not(hasItem((Object) id)));
	}

	@Test
	public void checkOutCheckInKeepsOldVersion() throws Exception {
		MockHttpSession admin = signIn("admin");
		String dirid = mkdir(admin, "/", "版本测试夹").get("dirid").asText();
		String id = upload(admin, "/" + dirid + "/", "Rules制度.txt", "第一版".getBytes("UTF-8"));
		// jcFile locks the file and writes a working copy. newfilename is the copy's disk name,
		// found under TMPFILE_DIR in the same folder id.
		String copy = json(mvc.perform(post("/sqwd/jcFile").param("id", id).param("fileopremark", "修订").session(admin)).andReturn())
				.get("attrs").get("newfilename").asText();
		File tmp = new File(Constants.TMPFILE_DIR + "/" + dirid + "/" + copy + ".txt");
		assertTrue(tmp.exists());
		MockHttpSession other = signIn("ywkkz");
		// A second user cannot lock a file someone else has already locked.
		mvc.perform(post("/sqwd/jcFile").param("id", id).param("fileopremark", "我也改").session(other))
				.andExpect(jsonPath("$.success").value(false));
		// 他人锁定的文件：不能取消锁定、提交更新或上传修改稿，无下载权也不能下载
		mvc.perform(post("/sqwd/qxjcFile").param("id", id).session(other)).andExpect(jsonPath("$.success").value(false));
		mvc.perform(post("/sqwd/jrFile").param("id", id).session(other)).andExpect(jsonPath("$.success").value(false));
		mvc.perform(fileUpload("/accessory/zwsave").file(new MockMultipartFile("file", "x.txt", "text/plain", "他改".getBytes("UTF-8")))
				.param("fid", id).param("from", "local").session(other)).andExpect(jsonPath("$.success").value(false));
		mvc.perform(get("/sqwd/download").param("fileid", id).session(other)).andExpect(status().isForbidden());
		// Only download rights are granted to u_ywkkz; the next download by that user then
		// succeeds.
		mvc.perform(post("/wdgl/setDirRole").param("sign", "file").param("id", id).param("vString", "").param("dString", "u_ywkkz")
				.param("bmqx", "").param("ckrr", "").param("pcrr", "").session(admin));
		mvc.perform(get("/sqwd/download").param("fileid", id).session(other)).andExpect(status().isOk());
		// 下载文件夹ZIP清空的暂存目录不是锁定副本所在的目录
		mvc.perform(get("/wdgl/downloadFile").param("sign", "dir").param("dfid", dirid).header("User-Agent", "curl").session(admin));
		// The working copy is overwritten with new content before check-in.
		FileCopyUtils.copy("第二版".getBytes("UTF-8"), tmp);
		mvc.perform(post("/sqwd/jrFile").param("id", id).session(admin)).andExpect(jsonPath("$.success").value(true));
		Map<String, Object> card = card(admin, id);
		// Check-in raises the version to V.2 and lists the earlier one as V.1. The old bytes sit
		// under HIS_DIR in the folder, and the download returns the new content.
		assertEquals("V.2", ((FileVo) card.get("fVo")).getVerid());
		assertEquals(Arrays.asList("V.1"), props(card.get("fverVoList"), "vername"));
		// The test expects the old version to be the only file in the folder's history directory.
		File[] old = new File(Constants.HIS_DIR + dirid).listFiles();
		assertEquals("第一版", new String(FileCopyUtils.copyToByteArray(old[0]), "UTF-8"));
		assertEquals("第二版", mvc.perform(get("/sqwd/download").param("fileid", id).session(admin)).andReturn().getResponse()
				.getContentAsString());
		// After check-in the working copy is gone.
		assertFalse(tmp.exists());
		// Searching the operations page for lower-case rules finds Rules制度, and its history
		// includes a check-in entry.
		assertThat(props(model(mvc.perform(get("/czwd/main").param("filename", "rules").session(admin)).andReturn()).get("list"), "oper_type"),
				hasItem((Object) Constants.FILE_OP_JR));
	}

	@Test
	public void unlockDropsTheCheckedOutCopy() throws Exception {
		MockHttpSession admin = signIn("admin");
		String id = upload(admin, "/", "草案.txt", "草案".getBytes("UTF-8"));
		String copy = json(mvc.perform(post("/sqwd/jcFile").param("id", id).param("fileopremark", "").session(admin)).andReturn())
				.get("attrs").get("newfilename").asText();
		// flag is 1 while the file is locked.
		assertEquals("1", card(admin, id).get("flag"));
		// oprcount is 2 after one lock and one unlock.
		mvc.perform(post("/sqwd/qxjcFile").param("id", id).session(admin)).andExpect(jsonPath("$.attrs.oprcount").value(2));
		// The file is in the root, so its copy sits directly under TMPFILE_DIR. Unlocking deletes
		// it, and a later check-in fails because no lock remains.
		assertFalse(new File(Constants.TMPFILE_DIR + "/" + copy + ".txt").exists());
		mvc.perform(post("/sqwd/jrFile").param("id", id).session(admin)).andExpect(jsonPath("$.success").value(false));
	}

	private Map<String, Object> card(MockHttpSession s, String id) throws Exception {
		// The model of the file card, including fVo, flag, label status and version list.
		return model(mvc.perform(get("/sqwd/singleFile").param("id", id).param("path", "sqwd").session(s)).andReturn());
	}

	private java.util.List<Object> starred(MockHttpSession s) throws Exception {
		// File ids on the starred page for names matching memo.
		return props(model(mvc.perform(get("/bzwd/main").param("filename", "memo").session(s)).andReturn()).get("list"), "fileid");
	}
}
