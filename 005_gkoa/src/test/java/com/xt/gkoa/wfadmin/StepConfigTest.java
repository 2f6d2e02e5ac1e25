/*
 * Exercises the step-configuration controller through MockMvc and reads the stored rows back
 * through the services reached from securityMgr. create saves step a of a fresh process key with
 * one organisation, one role, one user and two next steps, and most tests build on the entity it
 * returns. Keys carry System.nanoTime, so runs that share the database never meet an existing
 * configuration. One test reruns the data-source initializer to check that seeding again leaves
 * saved next steps alone.
 */
package com.xt.gkoa.wfadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.sec.wf.entity.WfConfigStepEntity;
import com.xt.gkoa.wf.vo.WfConfigVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;

/**
 * 环节配置（/wf/wfConfig）：新增、列表、编辑、所选下一环节、逻辑删除；配置不依赖已部署的流程；重启（再执行seed.sql）不改保存的配置
 */
public class StepConfigTest extends AbstractWfAdminTest {

	/**
	 * The services hang off the concrete DefaultSecurityMgr, so the injected securityMgr is cast
	 * to it; the cast fails if another implementation is wired in.
	 */
	private DefaultSecurityMgr mgr() {
		return (DefaultSecurityMgr) securityMgr;
	}

	/** 经保存处理方法新增流程key的环节a（全部办理；综合科、科长、业务科科员；下一环节b默认、c） */
	private WfConfigEntity create(String key) throws Exception {
		// Each steps entry reads key,name,flag. Y makes b the default next step and N leaves c as
		// an ordinary choice, which is why the list later shows nextName 乙,丙 and ynextName 乙.
		mvc.perform(post("/wf/wfConfig/save").param("processKey", key).param("processName", "配置测试").param("taskKey", "a")
				.param("taskName", "甲").param("blgz", "2").param("type", "3").param("sortno", "1").param("orgs", "o_zhk")
				.param("roles", "r_kz").param("users", "u_ywky").param("steps", "[\"b,乙,Y\",\"c,丙,N\"]").session(admin))
				.andExpect(jsonPath("$.success").value(true));
		return mgr().getWfConfigService().findByProcessKeyAndTaskKey(key, "a");
	}

	@Test
	public void aSavedConfigurationIsListedAndShownForEditing() throws Exception {
		String key = "cfg" + System.nanoTime();
		create(key);
		@SuppressWarnings("unchecked")
		List<WfConfigVo> list = (List<WfConfigVo>) mvc.perform(get("/wf/wfConfig/list").param("processKey", key)
				.param("processKeyName", "配置测试").param("menuId", "m_workflow").session(admin))
				.andExpect(view().name("aman/nodeMain")).andExpect(model().attribute("menuPath", "流程管理 > 环节设置"))
				.andReturn().getModelAndView().getModel().get("list");
		// blgz was posted as 2, and the list shows it by its label 全部.
		assertEquals("全部", list.get(0).getBlgz());
		assertEquals("乙,丙", list.get(0).getNextName());
		assertEquals("乙", list.get(0).getYnextName());
		Map<String, Object> m = mvc.perform(get("/wf/wfConfig/edit").param("processKey", key).param("taskKey", "a").session(admin))
				.andExpect(view().name("aman/detail")).andReturn().getModelAndView().getModel();
		// The edit view joins the step strings with semicolons and takes the key b of the Y entry
		// as ynextid. Each of the three lists holds the one organisation, role or user that was
		// posted.
		assertEquals("b,乙,Y;c,丙,N", m.get("steps"));
		assertEquals("b", m.get("ynextid"));
		assertEquals(1, ((List<?>) m.get("olist")).size());
		assertEquals(1, ((List<?>) m.get("rlist")).size());
		assertEquals(1, ((List<?>) m.get("ulist")).size());
	}

	@Test
	public void aStepIsConfiguredOnlyOnce() throws Exception {
		String key = "cfo" + System.nanoTime();
		create(key);
		// Step a already exists from create, so saving it again returns this message instead of
		// success, while the unconfigured step b is accepted.
		mvc.perform(post("/wf/wfConfig/saveDetail").param("processKey", key).param("taskKey", "a").session(admin))
				.andExpect(jsonPath("$.message").value("请删除已存在步骤"));
		mvc.perform(post("/wf/wfConfig/saveDetail").param("processKey", key).param("taskKey", "b").session(admin))
				.andExpect(jsonPath("$.success").value(true));
		WfConfigEntity wf = (WfConfigEntity) mvc.perform(get("/wf/wfConfig/editDetail").param("processKey", key)
				.param("processKeyName", "配置测试").param("taskKey", "b").param("taskKeyName", "乙").session(admin))
				.andExpect(view().name("aman/detail")).andReturn().getModelAndView().getModel().get("wf");
		// No blgz was posted for b, so the stored value 1 is one that saveDetail fills in by
		// itself.
		assertEquals("1", wf.getBlgz());
		assertEquals("乙", wf.getTaskName());
	}

	@Test
	public void pickedNextStepsReplaceTheOldOnes() throws Exception {
		String key = "cfs" + System.nanoTime();
		WfConfigEntity c = create(key);
		// Posting c and d for step a replaces b and c. Exactly two rows remain, the second for 丁,
		// and the first is not marked default because no default flag is sent here.
		mvc.perform(post("/wf/wfConfig/saveStepDetail").param("id", c.getId()).param("taskKeys", "c", "d")
				.param("taskKeyNames", "丙", "丁").session(admin)).andExpect(jsonPath("$.success").value(true));
		List<WfConfigStepEntity> steps = mgr().getWfConfigStepService().findByProcessKeyAndTaskKey(key, "a");
		assertEquals(2, steps.size());
		assertEquals("丁", steps.get(1).getNextTaskName());
		assertFalse(steps.get(0).getSfmr());
	}

	@Test
	public void aRestartKeepsTheSavedNextStepsOfASeededStep() throws Exception {
		mvc.perform(post("/wf/wfConfig/save").param("id", "wf_sw_cb").param("steps", "[\"wscl,文书处理,Y\"]").session(admin))
				.andExpect(jsonPath("$.success").value(true));
		// Calling afterPropertiesSet on the initializer reruns its scripts against the live
		// database, as a restart would. Afterwards sw/cb must still have the single next step
		// saved above.
		context.getBean(DataSourceInitializer.class).afterPropertiesSet();
		assertEquals(1, mgr().getWfConfigStepService().findByProcessKeyAndTaskKey("sw", "cb").size());
	}

	@Test
	public void aDeletedConfigurationLeavesTheList() throws Exception {
		String key = "cfd" + System.nanoTime();
		WfConfigEntity c = create(key);
		// A delete must clear the configuration row together with its handler rows and next-step
		// rows, so the lookups below check all three services.
		mvc.perform(post("/wf/wfConfig/delete").param("ids", c.getId()).session(admin)).andExpect(jsonPath("$.success").value(true));
		mvc.perform(get("/wf/wfConfig/list").param("processKey", key).param("processKeyName", "配置测试").session(admin))
				.andExpect(model().attribute("list", new ArrayList<WfConfigVo>()));
		assertNull(mgr().getWfConfigService().findByProcessKeyAndTaskKey(key, "a"));
		assertEquals(0, mgr().getWfConfigClrService().findByProcessKeyAndTaskKey(key, "a").size());
		assertEquals(0, mgr().getWfConfigStepService().findByProcessKeyAndTaskKey(key, "a").size());
	}
}
