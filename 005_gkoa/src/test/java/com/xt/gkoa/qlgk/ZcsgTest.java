/*
 * Drives the asset purchase workflow: one application carries detail lines, and each unit on a
 * line becomes its own asset record. create posts parallel arrays, so the i-th value of each array
 * describes one line. register collects register rows whose name starts with the test's unique
 * prefix, which lets the test see the assets reach the register only when the flow ends.
 */
package com.xt.gkoa.qlgk;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.qlgk.zcgl.entity.ZcglEntity;
import com.xt.gkoa.qlgk.zcgl.vo.ZcVo;
import com.xt.gkoa.qlgk.zcsg.vo.ZcsgVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 资产申购：申请单及明细（每件一条资产），申请人的待办，逐级审批到结束后资产进入资产台账；填写环节可删除
 */
public class ZcsgTest extends FlowTestBase {

	@Test
	public void purchaseRunsToTheEndAndItsItemsEnterTheRegister() throws Exception {
		MockHttpSession s = signIn("ywky");
		String name = "sg14-" + UUID.randomUUID();
		String id = create(s, name);
		assertEquals("1", list(s, name, "1").get(0).getIsDone());
		// Two detail lines are saved, but quantities 2 and 1 give three assets, A twice and B
		// once; the tree search for the A prefix finds the two A units, one numbered with suffix
		// 02.
		assertEquals(2, ((List<?>) model(s, get("/zcsg/edit").param("id", id).param("method", "edit")).get("zcsgslList")).size());
		@SuppressWarnings("unchecked")
		List<ZcglEntity> assets = (List<ZcglEntity>) model(s, get("/zcsg/edit").param("id", id).param("method", "view")).get("zcglList");
		assertEquals(3, assets.size());
		mvc.perform(get("/zcgl/showZcTree").session(s).param("q", name + "A")).andExpect(jsonPath("$.length()").value(2))
				.andExpect(jsonPath("$[?(@.zcbh=='" + name + "A02')]").exists());
		// Before approval none of the three assets is in the register.
		assertEquals(0, register(s, name).size());

		String next = pass(s, "zcsg", id, task(s, "zcsg", id)[0], "zy", name);
		// pass returns the next handler, and runToEnd continues from there through the four
		// approval steps.
		assertEquals(Arrays.asList("科室领导审核", "财务部门审核", "资产部门审核", "局领导审批"), runToEnd(as(next), "zcsg", id, "zy"));
		assertEquals("2", list(s, name, "2").get(0).getIsDone());
		assertEquals("gdzcgl", jggk(id).getType());
		// Once finished, all three assets are in the register under the applicant and the
		// applicant's department.
		List<ZcVo> reg = register(s, name);
		assertEquals(3, reg.size());
		assertEquals("业务科科员", reg.get(0).getSaveusername());
		assertEquals("业务科", reg.get(0).getOrgname());
	}

	/**
	 * Deleting while still at the fill-in step removes the application together with its generated
	 * assets, so the tree search by name finds nothing.
	 */
	@Test
	public void deleteAtTheFirstStepRemovesLinesAndAssets() throws Exception {
		MockHttpSession s = signIn("zhky");
		String name = "sg14-" + UUID.randomUUID();
		String id = create(s, name);
		mvc.perform(post("/zcsg/delete").session(s).param("ids", id)).andExpect(jsonPath("$.success").value(true));
		assertEquals(0, list(s, name, "").size());
		mvc.perform(get("/zcgl/showZcTree").session(s).param("q", name)).andExpect(jsonPath("$.length()").value(0));
	}

	private String create(MockHttpSession s, String name) throws Exception {
		return json(mvc.perform(post("/zcsg/save").session(s).param("ysze", "5000").param("gzreason", name)
				.param("zcnames", name + "A", name + "B").param("zcfls", "1", "2").param("ggxhs", "X1", "Y2")
				.param("zmjzs", "3000", "2000").param("zcsls", "2", "1")).andReturn(), "$.attrs.eid");
	}

	/**
	 * An empty ctl lists records in any state, as the delete test needs.
	 */
	@SuppressWarnings("unchecked")
	private List<ZcsgVo> list(MockHttpSession s, String reason, String ctl) throws Exception {
		return (List<ZcsgVo>) model(s, get("/zcsg/main").param("gzreason", reason).param("ctl", ctl)).get("list");
	}

	/** 资产台账中名称以name开头的资产 */
	@SuppressWarnings("unchecked")
	private List<ZcVo> register(MockHttpSession s, String name) throws Exception {
		List<ZcVo> found = new ArrayList<ZcVo>();
		for (ZcVo vo : (List<ZcVo>) model(s, get("/zcgl/main").param("rows", "1000")).get("list")) {
			// String.valueOf turns a null name into the text null, so startsWith does not throw.
			if (String.valueOf(vo.getName()).startsWith(name)) {
				found.add(vo);
			}
		}
		return found;
	}
}
