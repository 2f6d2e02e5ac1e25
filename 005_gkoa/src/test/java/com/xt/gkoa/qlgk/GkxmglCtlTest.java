/*
 * Checks the project-filing flow over HTTP. An application with two sub-projects and an attachment
 * goes to two experts in parallel. It then reaches publicity, where it is returned once, and
 * passes again to the end, writing a publication record. Other tests cover delete at and after the
 * first step, clearing all sub-projects, and saving with an empty attachment field. create()
 * builds each record the way the page does, uploading the attachment first and then saving the
 * sub-projects separately.
 */
package com.xt.gkoa.qlgk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.qlgk.gkxmgl.entity.GkxmglEntity;
import com.xt.gkoa.qlgk.gkxmgl.service.GkxmglService;
import com.xt.gkoa.qlgk.gkxmgl.service.ProjectService;

import java.net.URLEncoder;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 项目立项：带子项目申报→两位专家并行咨询→公示（退回一次）→结束并写结果公开；只在第一环节可删除
 */
public class GkxmglCtlTest extends QlgkWebTest {

	@Autowired
	private GkxmglService gkxmglService;

	@Autowired
	private ProjectService projectService;

	@Autowired
	private AccessoryService accessoryService;

	@Test
	public void applicationWithParallelExpertsAndReturnEndsPublished() throws Exception {
		MockHttpSession ywky = signIn("ywky"), ywkkz = signIn("ywkkz"), cwkkz = signIn("cwkkz"), zhkkz = signIn("zhkkz");
		String id = create(ywky, "gkxmgl测试立项");
		// create() added two sub-projects and one attachment.
		assertEquals(2, gkxmglService.findOne(id).getProjects().size());
		assertEquals(1, accessoryService.queryBySsidAndSstype(id, "gkxmgl").size());
		// Two handler ids joined by a comma start the parallel expert step.
		assertTrue(pass(ywky, YWKY, "/gkxmgl", id, "zjzx", YWKKZ + "," + CWKKZ));
		// 第一位专家只办完自己的并行任务，最后一位选下一环节
		assertFalse(pass(ywkkz, YWKKZ, "/gkxmgl", id, null, null));
		// The last expert chooses lxgs; the experts' opinions are gathered into expert_opinion.
		assertTrue(pass(cwkkz, CWKKZ, "/gkxmgl", id, "lxgs", ZHKKZ));
		assertTrue(gkxmglService.findOne(id).getExpert_opinion().contains("同意"));
		// Returned to dj with YWKY; the second round sends it to one expert only, YWKKZ, who moves
		// it to lxgs.
		back(zhkkz, ZHKKZ, "/gkxmgl", id, "dj", YWKY);
		assertTrue(pass(ywky, YWKY, "/gkxmgl", id, "zjzx", YWKKZ));
		assertTrue(pass(ywkkz, YWKKZ, "/gkxmgl", id, "lxgs", ZHKKZ));
		assertFalse(pass(zhkkz, ZHKKZ, "/gkxmgl", id, null, null));
		assertTrue(wfClient.queryWorkItemInfo(id, null).isEmpty());
		// The publication record's userid is the applicant, YWKY.
		assertEquals(YWKY, published(zhkkz, "gkxmgl测试立项").getUserid());
	}

	@Test
	public void deleteOnlyAtTheFirstStep() throws Exception {
		MockHttpSession ywky = signIn("ywky");
		String sent = create(ywky, "gkxmgl测试已上报");
		pass(ywky, YWKY, "/gkxmgl", sent, "zjzx", YWKKZ);
		// After sending, delete replies with success false.
		mvc.perform(post("/gkxmgl/delete").param("ids", sent).session(ywky)).andExpect(jsonPath("$.success").value(false));

		String draft = create(ywky, "gkxmgl测试草稿");
		mvc.perform(post("/gkxmgl/delete").param("ids", draft).session(ywky)).andExpect(jsonPath("$.success").value(true));
		GkxmglEntity e = gkxmglService.findOne(draft);
		// Delete sets recordStatus 9 on the record and its sub-projects; findOne still returns the
		// row.
		assertEquals(9, e.getRecordStatus());
		assertEquals(9, projectService.findAllByPerId(draft).get(0).getRecordStatus());
		assertTrue(wfClient.queryWorkItemInfo(draft, null).isEmpty());
	}

	@Test
	public void removingEveryProjectDeletesThemAll() throws Exception {
		MockHttpSession ywky = signIn("ywky");
		String id = create(ywky, "gkxmgl测试清空子项目");
		// %5B%5D is the URL-encoded empty JSON array []; saving it removes every sub-project.
		mvc.perform(post("/gkxmgl/saveProject").param("id", id).param("vo", "%5B%5D").session(ywky)).andExpect(jsonPath("$.success").value(true));
		assertTrue(projectService.findAllByPerId(id).isEmpty());
	}

	@Test
	public void savingWithAnEmptyAttachmentFieldStartsTheFlow() throws Exception {
		MockHttpSession ywky = signIn("ywky");
		// accid is empty, yet the save must still start the flow with one work item for YWKY.
		String id = json(post("/gkxmgl/save").param("id", "").param("title", "gkxmgl测试无附件").param("financial_subsidy", "100")
				.param("accid", "").session(ywky), "$.attrs.id");
		assertEquals(1, wfClient.queryWorkItemInfo(id, YWKY).size());
	}

	private String create(MockHttpSession s, String title) throws Exception {
		// 页面新建时提交空的id和先上传的附件
		String acc = json(fileUpload("/gkxmgl/saveFile").file(new MockMultipartFile("file", "a.txt", "text/plain", new byte[] { 1 })).session(s), "$.attrs.acc.id");
		String id = json(post("/gkxmgl/save").param("id", "").param("title", title).param("financial_subsidy", "100").param("accid", acc).session(s), "$.attrs.id");
		// Both sub-projects have blank ids, so both are created; the rows set different fields.
		String vo = "[{\"id\":\"\",\"project_name\":\"一号码头\",\"expected_start_time\":\"2031-01-01\",\"total_fund\":\"10\"},"
				+ "{\"id\":\"\",\"project_name\":\"二号码头\",\"apply_fund\":\"5\"}]";
		// The JSON is URL-encoded before posting, the same way the empty list is sent as %5B%5D.
		mvc.perform(post("/gkxmgl/saveProject").param("id", id).param("vo", URLEncoder.encode(vo, "UTF-8")).session(s));
		return id;
	}
}
