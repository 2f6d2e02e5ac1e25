/*
 * Web endpoints under /aman for configuring, for each workflow node, which nodes a task may move
 * to: dir "down" covers jump targets and "up" covers send-back targets. The list endpoints ask the
 * workflow engine for candidate nodes, save rewrites the stored ActivityEntity rules to match the
 * ids the user selected, and reload reports where the stored rules sit in the candidate list.
 * Stored rules are reached through the ActivityService of DefaultSecurityMgr, so the injected
 * SecurityMgr must be that class or the casts fail.
 */
package com.xt.gkoa.aman.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.ProcessDefinitionInfo;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.wf.entity.ActivityEntity;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @categroy 权限管理控制器
 */
@Controller
@RequestMapping("/aman")
public class AmanCtl extends BaseWebCtl {

	/*
	 * 流程接口
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;

	@Autowired
	private SecurityMgr securityMgr;

	@RequestMapping("/main")
	public String main() {

		return "aman/main";
	}

	@RequestMapping("/list")
	@ResponseBody
	public List<TaskNode> list(
			@RequestParam(value = "wfid", required = false) String wfid) {
		// Same as listd but with a null activity id.
		return wfClient.findJumpNodesByActivity(null, wfid);
	}

	@RequestMapping("/listd")
	@ResponseBody
	public List<TaskNode> listd(
			@RequestParam(value = "nid", required = true) String nid,
			@RequestParam(value = "wfid", required = false) String wfid) {
		return wfClient.findJumpNodesByActivity(nid, wfid);
	}

	@RequestMapping("/listu")
	@ResponseBody
	public List<TaskNode> listu(
			@RequestParam(value = "nid", required = true) String nid,
			@RequestParam(value = "wfid", required = false) String wfid) {
		return wfClient.findBackNodesByActivity(nid, wfid);
	}

	@RequestMapping("save")
	@ResponseBody
	public WebJsonResult save(
			@RequestParam(value = "dir", required = true) String dir,
			@RequestParam("ids") String[] ids,
			@RequestParam(value = "nid", required = true) String nid,
			@RequestParam(value = "wfid", required = false) String wfid)
			throws JsonProcessingException {

		boolean res = doSave(dir, ids, nid, wfid);
		if (res) {
			return success();
		} else {
			return error("参数错误！");
		}
	}

	/**
	 * Returns false only when ids is null or dir is neither up nor down; the check runs before any
	 * query, so a bad direction never touches stored rules.
	 */
	private boolean doSave(String dir, String[] ids, String nid, String wfid) {

		if (ids == null || (!"up".equals(dir) && !"down".equals(dir))) {
			return false;
		}
		List<ActivityEntity> actEntitys = new ArrayList<ActivityEntity>();
		// Starts as every stored rule, and each rule matched by an id is removed, so whatever
		// remains at the end is deleted. With stored [A,B] and ids [B,C], B is kept, C is added
		// and A is deleted. A repeated id matches only once, so its second occurrence is added as
		// a new rule.
		List<ActivityEntity> mActs = queryActs(wfid, nid, dir);

		for (String id : ids) {
			boolean fa = false;
			for (ActivityEntity acts : mActs) {
				if (acts.getNextAct().equals(id)) {
					fa = true;
					// Breaking right after the removal leaves the loop before the iterator is used
					// again on the changed list.
					mActs.remove(acts);
					break;
				}
			}
			if (!fa) {
				ActivityEntity entity = new ActivityEntity();
				entity.setDir(dir);
				entity.setCurrAct(nid);
				entity.setWfid(wfid);
				entity.setNextAct(id);
				actEntitys.add(entity);
			}
		}
		((DefaultSecurityMgr) securityMgr).getActivityService().saveAuted(
				actEntitys);

		// Deletes run one by one, after the new rules are saved.
		for (ActivityEntity up : mActs) {
			((DefaultSecurityMgr) securityMgr).getActivityService().delete(up);
		}

		return true;
	}

	private List<ActivityEntity> queryActs(String wfid, String nid, String dir) {
		return ((DefaultSecurityMgr) securityMgr).getActivityService()
				.findOnes(wfid, nid, dir);

	}

	@RequestMapping("reload")
	@ResponseBody
	public WebJsonResult reload(
			@RequestParam(value = "dir", required = true) String dir,
			@RequestParam(value = "nid", required = true) String nid,
			@RequestParam(value = "wfid", required = false) String wfid)
			throws JsonProcessingException {

		List<ActivityEntity> mActs = queryActs(wfid, nid, dir);

		List<TaskNode> nodes = null;
		// Any dir other than up, including an invalid one, is treated as down; unlike save,
		// nothing is validated here.
		if (dir.equals("up")) {
			nodes = wfClient.findBackNodesByActivity(nid, wfid);
		} else {
			nodes = wfClient.findJumpNodesByActivity(nid, wfid);
		}
		if (mActs != null) {
			int[] ids = new int[mActs.size()];
			// Maps each stored rule to its index in nodes, or -1 when no node matches.
			// With nodes [X,Y,Z], rules [Y,Z] give [1,2].
			for (int j = 0; j < mActs.size(); j++) {
				ids[j] = -1;
				for (int i = 0; i < nodes.size(); i++) {
					if (mActs.get(j).getNextAct()
							.equals(nodes.get(i).getTaskKey())) {
						ids[j] = i;
						break;
					}

				}
			}
			WebJsonResult wr = success();
			wr.setAttr("ids", ids);
			return wr;
		} else {
			return error("参数错误");
		}

	}

	@RequestMapping("/listl")
	@ResponseBody
	public List<ProcessDefinitionInfo> listl(SimplePageRequest page) {
		// The engine fills the passed list with one page, using rows as the page size and page as
		// the page number from the request.
		List<ProcessDefinitionInfo> works = new ArrayList<ProcessDefinitionInfo>();
		wfClient.queryProcessDefinition(page.getRows(), page.getPage(), works);
		return works;
	}

}
