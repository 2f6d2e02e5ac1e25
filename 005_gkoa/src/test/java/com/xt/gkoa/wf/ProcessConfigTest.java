/*
 * Checks the process definitions named in KEYS against the Activiti repository and the step
 * configuration tables. One test inspects each deployed definition's activities. Another walks the
 * configured next-step graph from the first task. A third runs a real instance by always taking
 * the default next step, and a fourth checks that next nodes keep their process key. The config
 * helper is shared and asserts that a configuration row with a non-empty blgz exists for each task
 * it is asked about.
 */
package com.xt.gkoa.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xt.gkoa.AbstractWebTest;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WFStartInfo;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.sec.wf.entity.WfConfigStepEntity;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.repository.ProcessDefinition;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 14个流程定义启动时部署；每个用户任务都有环节配置，从第一个环节能按配置的下一环节走到结束环节并结束流程
 */
public class ProcessConfigTest extends AbstractWebTest {

	/**
	 * Every test loops over this array, so each key added here needs a deployed definition and a
	 * configuration row for each of its user tasks.
	 */
	static final String[] KEYS = { "fw", "sw", "qb", "jsta", "zw", "xfjbl", "gggl", "gbxb", "gkxmgl", "gwcc", "ndys",
			"ygcg", "yszx", "zcsg" };

	@Autowired
	private ProcessEngine engine;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private SecurityMgr mgr;

	@Test
	public void everyProcessDeploysWithTheEndEventAsItsOnlySink() {
		RepositoryService repositoryService = engine.getRepositoryService();
		for (String key : KEYS) {
			ProcessDefinition pd = repositoryService.createProcessDefinitionQuery().processDefinitionKey(key)
					.latestVersion().singleResult();
			assertNotNull(key, pd);
			assertNotNull(key, pd.getName());
			// The cast to the engine's RepositoryServiceImpl gives the parsed
			// ProcessDefinitionEntity, whose activities and transitions the public
			// ProcessDefinition does not expose.
			ProcessDefinitionEntity def = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService)
					.getDeployedProcessDefinition(pd.getId());
			for (ActivityImpl a : def.getActivities()) {
				// The check works in both directions: an endEvent must have no outgoing
				// transition, and every other activity must have at least one.
				assertEquals(key + ":" + a.getId(), "endEvent".equals(a.getProperty("type")),
						a.getOutgoingTransitions().isEmpty());
			}
		}
	}

	@Test
	public void everyUserTaskIsConfiguredAndTheFinalStepIsReachable() {
		for (String key : KEYS) {
			List<TaskNode> steps = wfClient.findProcessSteps(key);
			Set<String> ids = new HashSet<String>();
			for (TaskNode n : steps) {
				ids.add(n.getTaskKey());
			}
			boolean ended = false;
			Set<String> seen = new HashSet<String>();
			Deque<String> todo = new ArrayDeque<String>();
			// The first entry of findProcessSteps is taken as the entry step, and its
			// configuration type must be 1.
			todo.add(steps.get(0).getTaskKey());
			assertEquals(key, "1", config(key, steps.get(0).getTaskKey()).getType());
			while (!todo.isEmpty()) {
				String tk = todo.poll();
				// Set.add returns false for a key already visited, so back edges in the
				// configuration do not make the walk loop.
				if (!seen.add(tk)) {
					continue;
				}
				WfConfigEntity c = config(key, tk);
				ended |= "2".equals(c.getType());
				List<WfConfigStepEntity> next = ((DefaultSecurityMgr) mgr).getWfConfigStepService().findByProcessKeyAndTaskKey(key, tk);
				// Type 2 marks a final step: it must have no configured next step, and no other
				// type may have an empty list.
				assertEquals(key + ":" + tk, "2".equals(c.getType()), next.isEmpty());
				int defaults = 0;
				for (WfConfigStepEntity s : next) {
					assertTrue(key + ":" + s.getNextTaskKey(), ids.contains(s.getNextTaskKey()));
					defaults += s.getSfmr() ? 1 : 0;
					todo.add(s.getNextTaskKey());
				}
				// A step with successors needs exactly one default (sfmr true); for example, two
				// defaults give 2 and fail.
				assertTrue(key + ":" + tk, next.isEmpty() || defaults == 1);
			}
			assertTrue(key, ended);
			// Equal sets mean every task returned by findProcessSteps is reachable from the first
			// one.
			assertEquals(key, ids, seen);
		}
	}

	@Test
	public void everyProcessRunsAlongItsDefaultStepsToTheEnd() {
		for (String key : KEYS) {
			WFStartInfo start = new WFStartInfo();
			start.setStartUserId("00");
			start.setProcessDefinitionKey(key);
			start.setBusinessKey("wf6-" + key + "-" + System.nanoTime());
			wfClient.create(start);
			// The cap of 20 completions keeps a cycle in the defaults from hanging the test; the
			// assertion after the loop then fails instead.
			for (int i = 0; i < 20 && !wfClient.isProcessEnded(start.getBusinessKey()); i++) {
				// Each round completes only the first open work item, with 00 as the next handler.
				WorkItem w = wfClient.queryWorkItemInfo(start.getBusinessKey(), null).get(0);
				TaskNode node = wfClient.findTaskNodeByTaskId(w.getTaskId());
				SubmitInfo info = new SubmitInfo();
				info.setTaskId(w.getTaskId());
				info.setHandleResult("通过");
				// A final step is completed toward _end, and no handlers are set.
				if ("2".equals(config(key, node.getTaskKey()).getType())) {
					info.setNextStep("_end");
				} else {
					for (TaskNode next : wfClient.findNextNodes(node)) {
						// Non-default candidates keep the previous value, so with exactly one
						// default that task key is the one left as the next step.
						info.setNextStep(next.getSfmr() ? next.getTaskKey() : info.getNextStep());
					}
					info.setHandlers(Arrays.asList("00"));
				}
				wfClient.complete(info);
			}
			assertTrue(key, wfClient.isProcessEnded(start.getBusinessKey()));
		}
	}

	private WfConfigEntity config(String key, String tk) {
		WfConfigEntity c = ((DefaultSecurityMgr) mgr).getWfConfigService().findByProcessKeyAndTaskKey(key, tk);
		assertNotNull(key + ":" + tk, c);
		// Every configured step must have a non-empty handling rule (blgz).
		assertFalse(c.getBlgz().isEmpty());
		return c;
	}

	@Test
	public void theNextStepsOfAStepCarryItsProcessKey() {
		// A bare TaskNode with only a process key and a task key is enough for findNextNodes; ng
		// in fw must have at least one successor.
		TaskNode node = new TaskNode();
		node.setProcessKey("fw");
		node.setTaskKey("ng");
		List<TaskNode> next = wfClient.findNextNodes(node);
		assertFalse(next.isEmpty());
		for (TaskNode n : next) {
			assertEquals("fw", n.getProcessKey());
		}
	}
}
