/*
 * Common base for the workflow admin tests. Before each test it rebuilds MockMvc with a UTF-8
 * encoding filter placed ahead of the Shiro filter, then signs in as admin. deploy loads a BPMN
 * template, swaps KEY for a fresh key, deploys it through Activiti and saves a configuration row
 * for each of t1, t2 and t3. start launches an instance with business key key-biz and returns its
 * id, which taskOf uses to find the instance's single open task.
 */
package com.xt.gkoa.wfadmin;

import com.xt.gkoa.AbstractWebTest;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WFStartInfo;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.wf.entity.WfConfigEntity;

import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;

import org.activiti.engine.ProcessEngine;
import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.StreamUtils;
import org.springframework.web.filter.CharacterEncodingFilter;

/**
 * 流程管理测试的公共部分：以唯一的KEY部署三步测试流程（t1步骤一、t2步骤二、t3步骤三）并配置各环节，由用户发起流程；管理员会话
 */
public abstract class AbstractWfAdminTest extends AbstractWebTest {

	@Autowired
	protected ProcessEngine processEngine;

	@Autowired
	protected WorkFlowEngineClient wfClient;

	@Autowired
	protected SecurityMgr securityMgr;

	/** 管理员会话 */
	protected MockHttpSession admin;

	/** 如web.xml，编码过滤器在Shiro之前（响应一律UTF-8） */
	@Before
	public void signInAdmin() throws Exception {
		// Replacing the inherited mvc here makes every subclass request pass through both filters.
		mvc = MockMvcBuilders.webAppContextSetup(context)
				.addFilters(new CharacterEncodingFilter("UTF-8", true), (Filter) context.getBean("shiroFilter")).build();
		admin = signIn("admin");
	}

	/**
	 * 部署测试流程并为三个环节各写一条配置（一人办结，普通环节），返回流程KEY
	 */
	protected String deploy(String prefix) throws Exception {
		// The nanoTime suffix keeps keys apart across tests, so listings hold many test processes
		// and assertions search by key.
		String key = prefix + System.nanoTime();
		String xml = StreamUtils.copyToString(getClass().getResourceAsStream("/wfadmin/steps.bpmn"), StandardCharsets.UTF_8);
		// Every occurrence of KEY in the template is replaced, including the process id that the
		// XML test looks for.
		processEngine.getRepositoryService().createDeployment().name(key).addString(key + ".bpmn", xml.replace("KEY", key)).deploy();
		for (String t : new String[] { "t1", "t2", "t3" }) {
			WfConfigEntity c = new WfConfigEntity();
			c.setProcessKey(key);
			c.setTaskKey(t);
			c.setBlgz(WfConfigEntity.BLGZ_ONE);
			c.setType(WfConfigEntity.TYPE_NORMAL);
			c.setValid(true);
			((DefaultSecurityMgr) securityMgr).getWfConfigService().save(c);
		}
		return key;
	}

	/**
	 * 由用户userId发起流程key（业务主键为key-biz），返回流程实例ID
	 */
	protected String start(String key, String userId) {
		WFStartInfo info = new WFStartInfo();
		info.setProcessDefinitionKey(key);
		info.setBusinessKey(key + "-biz");
		info.setStartUserId(userId);
		wfClient.create(info);
		// The query expects one instance per key-biz, so calling start twice with one key makes it
		// ambiguous.
		return processEngine.getRuntimeService().createProcessInstanceQuery().processInstanceBusinessKey(key + "-biz")
				.singleResult().getId();
	}

	/** 流程实例当前唯一任务的ID */
	protected String taskOf(String processInstanceId) {
		// This only holds while the instance has exactly one open task.
		return processEngine.getTaskService().createTaskQuery().processInstanceId(processInstanceId).singleResult().getId();
	}

	protected static String body(ResultActions r) throws Exception {
		return r.andReturn().getResponse().getContentAsString();
	}
}
