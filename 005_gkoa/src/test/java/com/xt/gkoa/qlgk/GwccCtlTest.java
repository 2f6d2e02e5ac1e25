/*
 * Checks the business-trip flow over HTTP. An application with a deadline goes through department,
 * general section, deputy and chief approval, with one return from the chief. It then comes back
 * to the applicant to confirm and ends by writing a publication record. Another test checks that
 * delete is allowed only at the application step. apply() saves each new application as YWKY.
 */
package com.xt.gkoa.qlgk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.qlgk.gwcc.entity.GwccEntity;
import com.xt.gkoa.qlgk.gwcc.service.GwccService;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * 公务出差：申请（带办理期限）→部门→综合科→分管领导→主要领导（退回一次）→申请人确定→结束并写结果公开；只在申请环节可删除
 */
public class GwccCtlTest extends QlgkWebTest {

	@Autowired
	private GwccService gwccService;

	@Autowired
	private BltxService bltxService;

	@Test
	public void applyApproveReturnConfirmAndPublish() throws Exception {
		MockHttpSession ywky = signIn("ywky"), ywkkz = signIn("ywkkz"), zhkkz = signIn("zhkkz"), ftz = signIn("ftz"), tz = signIn("tz");
		String id = apply(ywky, "gwcc测试赴京开会");
		// The first step is submitted directly so days=2 can be set; a reminder for YWKKZ must
		// then exist.
		mvc.perform(post("/gwcc/submit").param("id", id).param("taskId", task(id, YWKY)).param("opStr", "请批准").param("step", "bmsh")
				.param("usersStr", YWKKZ).param("days", "2").session(ywky)).andExpect(jsonPath("$.success").value(true));
		assertFalse(bltxService.queryByBuskeyAndShr(YWKKZ, id).isEmpty());
		assertTrue(pass(ywkkz, YWKKZ, "/gwcc", id, "zhksh", ZHKKZ));
		assertTrue(pass(zhkkz, ZHKKZ, "/gwcc", id, "fgldsp", FTZ));
		assertTrue(pass(ftz, FTZ, "/gwcc", id, "zyldsp", TZ));
		// tz returns it to fgldsp with FTZ, who sends it to zyldsp again.
		back(tz, TZ, "/gwcc", id, "fgldsp", FTZ);
		assertTrue(pass(ftz, FTZ, "/gwcc", id, "zyldsp", TZ));
		assertTrue(pass(tz, TZ, "/gwcc", id, "sqrqd", YWKY));
		// At 申请人确定 the applicant's view reports that step name.
		mvc.perform(get("/gwcc/view").param("id", id).param("rflag", "0").session(ywky)).andExpect(model().attribute("stepname", "申请人确定"));
		// The applicant's pass with no next step ends the flow.
		assertFalse(pass(ywky, YWKY, "/gwcc", id, null, null));

		GwccEntity e = gwccService.findOne(id);
		// Each step's 同意 opinion is stored in its own field.
		assertTrue(e.getBmsh().contains("同意") && e.getZyldsp().contains("同意") && e.getSqrqr().contains("同意"));
		assertTrue(wfClient.queryWorkItemInfo(id, null).isEmpty());
		assertEquals("公务出差", published(tz, "gwcc测试赴京开会").getTypename());
		// The print model must carry both vo and qm.
		mvc.perform(get("/gwcc/print").param("id", id).session(ywky)).andExpect(model().attributeExists("vo", "qm"));
	}

	@Test
	public void deleteOnlyAtApplication() throws Exception {
		MockHttpSession ywky = signIn("ywky");
		String sent = apply(ywky, "gwcc测试已送审");
		pass(ywky, YWKY, "/gwcc", sent, "bmsh", YWKKZ);
		// Once sent, delete is refused with the application-step message.
		mvc.perform(post("/gwcc/delete").param("ids", sent).session(ywky)).andExpect(jsonPath("$.message").value("流程中非申请环节不能删除"));
		String draft = apply(ywky, "gwcc测试草稿");
		mvc.perform(post("/gwcc/delete").param("ids", draft).session(ywky)).andExpect(jsonPath("$.success").value(true));
		assertTrue(wfClient.queryWorkItemInfo(draft, null).isEmpty());
		// Delete sets recordStatus 9; the row stays readable.
		assertEquals(9, gwccService.findOne(draft).getRecordStatus());
	}

	private String apply(MockHttpSession s, String reason) throws Exception {
		// Applies for YWKY in department o_ywk with fixed dates; the new id is read from attrs.id.
		return json(post("/gwcc/save").param("sqrid", YWKY).param("sqrname", "业务科科员").param("sqbm", "o_ywk").param("sqreason", reason)
				.param("ccrs", "1").param("sqdate1", "2031-04-01").param("startdate11", "2031-04-10").param("enddate11", "2031-04-12").session(s), "$.attrs.id");
	}
}
