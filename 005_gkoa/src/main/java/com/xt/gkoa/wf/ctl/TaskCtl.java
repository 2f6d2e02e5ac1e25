/*
 * Spring MVC controller under /wf/task that sits in front of the workflow engine client. It lists
 * work items as paged JSON, jumps, ends and transfers tasks, and reports whether a process has
 * ended or the current user still holds a task. It also renders the pages for choosing the next
 * step's handlers, for process history and for personal opinions. chooseUser puts candidate next
 * steps and default handlers into the model, with handler ids and names comma-joined as
 * hIds/hNames. showUserTree then builds the org tree of selectable handlers for one stepId, using
 * getOrgUserNodes for each org's user leaves and findNode to find parents already placed.
 */
package com.xt.gkoa.wf.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.fwgl.entity.FwEntity;
import com.xt.gkoa.fwgl.service.FwService;
import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.qlgk.gwcc.entity.GwccEntity;
import com.xt.gkoa.qlgk.gwcc.service.GwccService;
import com.xt.gkoa.zwxx.entity.ZwEntity;
import com.xt.gkoa.zwxx.service.ZwService;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.exception.BizException;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.wf.StepNode;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.sec.wf.entity.WfConfigStepEntity;
import com.dalvatia.util.DateTime;
import com.dalvatia.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/wf/task")
public class TaskCtl extends BaseWebCtl {
	/**
	 * Cast to DefaultSecurityMgr in showUserTree and getOrgUserNodes to reach the step-config
	 * service, so the injected bean must be that implementation or those calls throw
	 * ClassCastException.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService queryService;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private OpinionService opinionService;
	@Autowired
	private FwService fwService;
	@Autowired
	private ZwService zwService;
	@Autowired
	private GwccService gwccService;

	/**
	 * Loads the TY_SF combo codes for the page before rendering wf/task.
	 */
	@RequestMapping
	public String task(Model model) {
		model.addAttribute("ty_sf", getComboxCodes("TY_SF"));
		return "wf/task";
	}

	@RequestMapping("/list")
	public @ResponseBody String listTask(SimplePageRequest page) {
		List<WorkItem> works = new ArrayList<>();

		// The engine fills works as an out-parameter with one page of items and returns the total
		// count; the nulls and 0 are passed as is, and PageImpl pairs the page with that total.
		long count = wfClient.queryWorkItemInfo(null, null, 0,page.getRows(), page.getPage(), works);
		
		PageImpl<WorkItem> res = new PageImpl<>(works, toPageRequest(page), count);
		try {
			// A new mapper is built per call and given the DATE_FORMAT_DATETIME pattern, so
			// WorkItem dates are written as formatted strings rather than Jackson's default
			// numeric timestamps.
			ObjectMapper mapper = new ObjectMapper();
			mapper.setDateFormat(new SimpleDateFormat(DateTime.DATE_FORMAT_DATETIME));
			String liststr = mapper.writeValueAsString(res);
			return liststr;
		} catch (JsonProcessingException jsone) {
			// Serialization failure is rethrown as a BizException instead of returning partial
			// JSON.
			throw new BizException(jsone);
		}
	}

	@RequestMapping("/jump")
	public @ResponseBody WebJsonResult jump(@RequestParam(value = "taskId", required = true) String taskId,
			@RequestParam(value = "activityId", required = true) String activityId) {
		// Moves the task to the given activity; a false result from the engine becomes an error
		// result with a fixed message.
		if (wfClient.jump(taskId, activityId, null, null))
			return success();
		return error("跳转失败");
	}

	@RequestMapping("/endProcess")
	public @ResponseBody WebJsonResult endProcess(@RequestParam(value = "taskId", required = true) String taskId) {
		// Same pattern as jump: the engine's boolean result alone decides success or error.
		if (wfClient.endProcess(taskId, null))
			return success();
		return error("终止失败");
	}

	@RequestMapping("/queryActivityIds")
	public @ResponseBody WebJsonResult queryActivityIds(
			@RequestParam(value = "taskId", required = true) String taskId) {
		// The engine's activity ids for the task are returned under the steps attribute.
		List<String> steps = wfClient.queryActivityIds(taskId);
		WebJsonResult res = success();
		res.setAttr("steps", steps);
		return res;
	}

	@RequestMapping("/transfer")
	public @ResponseBody WebJsonResult transfer(@RequestParam(value = "ids", required = true) String[] ids,
			@RequestParam(value = "uname", required = true) String uname) {
		// The user is resolved once by login name; an unknown name returns an error before any
		// task is touched.
		User u = securityMgr.userService().findByUname(uname);
		if (u == null)
			return error(new StringBuilder("未找到用户：").append(uname).toString());
		// Each id is sent to the engine as a separate transfer to the same user id.
		for (String id : ids) {
			wfClient.transferTask(id, u.getId());
		}
		return success();
	}
	
	/**
	 * Prepares the choose-handler page; for flag th it returns the step-back view, otherwise it
	 * fills the model with next steps and default handlers when the current task is the last one
	 * or is parallel.
	 */
	@RequestMapping("/chooseUser")
	public String chooseUser(@RequestParam(value = "taskId", required = false) String taskId,@RequestParam(value ="wfid", required=false) String wfid
			,@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value ="id", required=false) String id,Model model) throws ParseException {
		List<StepNode> stepNodes = null;
		model.addAttribute("taskId", taskId);
		if(!StringUtils.isEmpty(flag) && flag.equals("th")){
			//退回时使用
			stepNodes = wfClient.findHistoryStepNodes(taskId, null);
			model.addAttribute("steps", stepNodes);
			model.addAttribute("tag", "0");
			return "common/chooseUserBack";
		}
		//获取当前环节
		TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
		boolean isParallel = false;
		// The id is checked against empty, null and the literal string undefined before the
		// lookup. isParallel comes from the current user's work item whose taskId matches; if
		// several match the last wins, and if none match it stays false.
		if(!"".equals(id) && id!=null && !"undefined".equals(id)){
			List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
			for(WorkItem workItem : wfList){
				if(taskId.equals(workItem.getTaskId())){
					isParallel = workItem.isParallel();
				}
			}
		}
		
		//只有最后一个任务或并行任务才选择下一环节办理人
    	if (node.getLastTask() || isParallel) {
    		List<TaskNode> nodeList = wfClient.findNextNodes(node);//获取下一环节的名称
			List<TaskNode> nodeList1 = new ArrayList<TaskNode>();
			if(nodeList != null){
				for(TaskNode taskNode : nodeList){
					// Kept unless the current task is a non-last parallel task. In that case a
					// wfid of sw keeps only bl and cb nodes, qb keeps only bl, and any other wfid
					// keeps all. Example: sw, parallel, not last, next keys bl, hb, cb gives bl
					// and cb. The handler steps below still run for every node, filtered or not.
					if(node.getLastTask() || !isParallel || (!("sw".equals(wfid) && (!"bl".equals(taskNode.getTaskKey()) && !"cb".equals(taskNode.getTaskKey())))) && (node.getLastTask() || !isParallel || !("qb".equals(wfid) && !"bl".equals(taskNode.getTaskKey())))){
						nodeList1.add(taskNode);
					}
					//申请人签到环节取申请人
        			if("sqrqd".equals(taskNode.getTaskKey())){
		        			// For gwcc the only handler is the applicant stored on the record
		        			// found by id; other workflows keep the engine-supplied handlers.
		        			if("gwcc".equals(wfid)){
		        				GwccEntity gwcc = gwccService.findOne(id);
		        				String[] hids = {gwcc.getSqrid()};
		        				String[] hidsname = {gwcc.getSqrname()};
		        				taskNode.setHandlerIds(hids);
		        				taskNode.setHandlerNames(hidsname);
		        				model.addAttribute("hIds", StringUtils.join(",",hids));
		        				model.addAttribute("hNames", StringUtils.join(",", hidsname));
		        			}else{
		        				model.addAttribute("hIds", StringUtils.join(",",taskNode.getHandlerIds()));
		        				model.addAttribute("hNames", StringUtils.join(",", taskNode.getHandlerNames()));
		        			}
					}
					// Only nodes flagged by getSfmr get their handlers resolved further. The
					// branches replace the handler arrays on the TaskNode itself, so the steps
					// list given to the view carries the replaced handlers.
					if(taskNode.getSfmr()){
        			if("dzgz".equals(taskNode.getTaskKey())){//遇到电子公章取文件的人经办人
	        			  	// For fw the single handler is the document's adding user, with the
	        			  	// name looked up by id; fwjy is put in the model only in this case.
	        			  	if("fw".equals(wfid)){
							FwEntity fw = fwService.findOne(id);
							String[] hids = {fw.getAddUser()};
							String[] hidsname = { securityMgr.userService().findById(fw.getAddUser()).getName()};
							taskNode.setHandlerIds(hids);
							taskNode.setHandlerNames(hidsname);
							model.addAttribute("hIds", StringUtils.join(",",hids));
							model.addAttribute("hNames", StringUtils.join(",", hidsname));
							model.addAttribute("fwjy", "fwjy");//标记是否没有公文经营电子公章，没有返回到经办人
	        			  	}else{
	        			  		model.addAttribute("hIds", StringUtils.join(",",taskNode.getHandlerIds()));
	        			  		model.addAttribute("hNames", StringUtils.join(",", taskNode.getHandlerNames()));
	        			  	}
        			}else if("qghd".equals(taskNode.getTaskKey())){//遇到弃稿
        				// For fw and zw the handler becomes the record's adding user; any other
        				// wfid keeps the engine's handlers.
        				if("fw".equals(wfid)){
						FwEntity fw = fwService.findOne(id);
						String[] hids = {fw.getAddUser()};
						String[] hidsname = { securityMgr.userService().findById(fw.getAddUser()).getName()};
						taskNode.setHandlerIds(hids);
						taskNode.setHandlerNames(hidsname);
						model.addAttribute("hIds", StringUtils.join(",",hids));
						model.addAttribute("hNames", StringUtils.join(",", hidsname));
					}else if("zw".equals(wfid)){
						ZwEntity zw = zwService.findOne(id);
						String[] hids = {zw.getAddUser()};
						String[] hidsname = { securityMgr.userService().findById(zw.getAddUser()).getName()};
						taskNode.setHandlerIds(hids);
						taskNode.setHandlerNames(hidsname);
						model.addAttribute("hIds", StringUtils.join(",",hids));
						model.addAttribute("hNames", StringUtils.join(",", hidsname));
					}else{
					model.addAttribute("hIds", StringUtils.join(",",taskNode.getHandlerIds()));
					model.addAttribute("hNames", StringUtils.join(",", taskNode.getHandlerNames()));
        				}
        			}else if("sqrqd".equals(taskNode.getTaskKey())){
	        			if("gwcc".equals(wfid)){
	        				GwccEntity gwcc = gwccService.findOne(id);
	        				String[] hids = {gwcc.getSqrid()};
	        				String[] hidsname = {gwcc.getSqrname()};
	        				taskNode.setHandlerIds(hids);
	        				taskNode.setHandlerNames(hidsname);
	        				model.addAttribute("hIds", StringUtils.join(",",hids));
	        				model.addAttribute("hNames", StringUtils.join(",", hidsname));
	        			}else{
	        				model.addAttribute("hIds", StringUtils.join(",",taskNode.getHandlerIds()));
	        				model.addAttribute("hNames", StringUtils.join(",", taskNode.getHandlerNames()));
	        			}
        			}else if("cb".equals(taskNode.getTaskKey())){
        				// For sw every user of the current user's org becomes a handler, in
        				// findByOrg order; an org with no users gives zero-length arrays.
        				if("sw".equals(wfid)) {
							String orgid = SecUtils.getCurrUser().getOrg();
							List<User> list = securityMgr.userService().findByOrg(orgid);
							String[] userid = new String[list.size()];
							String[] username = new String[list.size()];
							for (int i = 0; i < list.size(); i++) {
								userid[i] = list.get(i).getId();
								username[i] = list.get(i).getName();
							}
							taskNode.setHandlerIds(userid);
							taskNode.setHandlerNames(username);
							model.addAttribute("hIds", StringUtils.join(",", userid));
							model.addAttribute("hNames", StringUtils.join(",", username));
						}else{
							model.addAttribute("hIds", StringUtils.join(",",taskNode.getHandlerIds()));
							model.addAttribute("hNames", StringUtils.join(",", taskNode.getHandlerNames()));
						}
	        		}else if("bmhg".equals(taskNode.getTaskKey()) || "bmsh".equals(taskNode.getTaskKey())){
        				// If the engine supplied handlers, only those in the current user's org
        				// are kept, each looked up by id once to filter and once for the name.
        				// Example: handlers a (org X) and b (org Y) with current org X leaves only
        				// a.
        				String orgid = SecUtils.getCurrUser().getOrg();
						if(taskNode.getHandlerIds().length >0) {
							List<String> userids = new ArrayList<>();
							for (int i = 0; i < taskNode.getHandlerIds().length; i++) {
								if (orgid.equals(securityMgr.userService().findById(taskNode.getHandlerIds()[i]).getOrg())) {
									userids.add(taskNode.getHandlerIds()[i]);
								}
							}
							String[] userid = new String[userids.size()];
							String[] username = new String[userids.size()];
							for (int i = 0; i < userids.size(); i++) {
								userid[i] = userids.get(i);
								username[i] = securityMgr.userService().findById(userids.get(i)).getName();
							}
							taskNode.setHandlerIds(userid);
							taskNode.setHandlerNames(username);
							model.addAttribute("hIds", StringUtils.join(",", userid));
							model.addAttribute("hNames", StringUtils.join(",", username));
						}else{
							// With no engine handlers, candidates are users in the current org
							// holding either role code. Users from the first code come first, and
							// the second code adds only users not already listed, which relies on
							// User equality.
							List<Role> role1 = securityMgr.roleService().findByCode("综合科科长");
							List<Role> role2 = securityMgr.roleService().findByCode("科长");
							List<User> users = new ArrayList<>();
							for (Role role : role1) {
								List<User> user = securityMgr.userService().findByRole(role.getId());
								for (User user1 : user) {
									if (orgid.equals(user1.getOrg())) {
										users.add(user1);
									}
								}
							}
							for (Role role : role2) {
								List<User> user = securityMgr.userService().findByRole(role.getId());
								for (User user2 : user) {
									if (orgid.equals(user2.getOrg()) && !users.contains(user2)) {
										users.add(user2);
									}
								}
							}
							String[] hids = new String[users.size()];
							String[] hidnames = new String[users.size()];
							for (int i = 0; i < users.size(); i++) {
								hids[i] = users.get(i).getId();
								hidnames[i] = users.get(i).getName();
							}
							taskNode.setHandlerIds(hids);
							taskNode.setHandlerNames(hidnames);
							model.addAttribute("hIds", StringUtils.join(",", hids));
							model.addAttribute("hNames", StringUtils.join(",", hidnames));
						}
				}else{
        			// Nodes not flagged by getSfmr expose the engine's handlers unchanged.
        			model.addAttribute("hIds", StringUtils.join(",",taskNode.getHandlerIds()));
        			model.addAttribute("hNames", StringUtils.join(",", taskNode.getHandlerNames()));
        		}
				// hIds, hNames, stepId and step are single model attributes set inside the loop,
				// so the last node in nodeList decides their values.
				model.addAttribute("stepId", taskNode.getStepId());//获取选择步骤id
        			model.addAttribute("step", taskNode.getTaskKey());//获取选择步骤的任务key
					}
				}
			}
    		//公务出差时标记是否单位派车
    		if("gwcc".equals(wfid)){
    			// The gwcc record is fetched again by id so the view gets the gwcc marker and the
    			// record's getSfdwpc value.
    			GwccEntity gwcc = gwccService.findOne(id);
    			model.addAttribute("gwcczhksh", "gwcc");
    			model.addAttribute("gwccdwpc", gwcc.getSfdwpc());
    		}
			model.addAttribute("id",id);
			// Only the filtered list reaches the view; when the task is neither last nor parallel,
			// steps and id are never set.
			model.addAttribute("steps", nodeList1);
    	}
		return "common/chooseUser";
	}
	
	/**
	 * Builds the handler tree for a step: org nodes from the top-level orgs down, with user leaves
	 * under every org that has candidates.
	 */
	@RequestMapping("/showUserTree")
	public @ResponseBody List<NodeVo> showUserTree(@RequestParam(value = "stepId", required = false) String stepId,
			@RequestParam(value = "ids", required = false) String ids,@RequestParam(value = "businesskey", required = false) String businesskey,@RequestParam(value = "taskId", required = false) String taskId) {
		List<NodeVo> orgVos = new ArrayList<>();
    	List<User> users = wfClient.findUserByStepId(stepId);//获取该步骤的办理人
		// When the step has no configured handlers, a fallback applies only to a step config whose
		// process key is sw and next task key is cb: valid users of the current user's org are
		// added without duplicates. Any other empty step yields an empty tree.
		if (users.size() <= 0){
			DefaultSecurityMgr mgr = (DefaultSecurityMgr) securityMgr;
			WfConfigStepEntity stepEntity = mgr.getWfConfigStepService().findOne(stepId);
			if("sw".equals(stepEntity.getProcessKey()) && "cb".equals(stepEntity.getNextTaskKey())){ //派发科室请示
				List<User> userList = securityMgr.userService().findByOrg(SecUtils.getCurrUser().getOrg());
				for (User u : userList) {
					if(!users.contains(u) && u.getValid()){
						users.add(u);
					}
				}
			}
		}
		// Users are ordered by sortno before grouping so each org's leaves start in that order.
		Collections.sort(users, new Comparator<User>() {
			@Override
			public int compare(User o1, User o2) {
				return Integer.compare(o1.getSortno(), o2.getSortno());
			}
		});
		Queue<Org> orgQueue = new LinkedList<Org>() ;//构建办理人的组织
		List<Org> orglists = new ArrayList<>();
		List<String> orgIds = new ArrayList<String>();
		// Collects each distinct org of the users with one lookup per org; orgIds doubles as the
		// set of orgs already queued.
		for (User u : users) {
			if (!orgIds.contains(u.getOrg())) {
				Org org = securityMgr.orgService().findOne(u.getOrg());
				orgQueue.offer(org);
				orgIds.add(u.getOrg());
				orglists.add(org);
			}
		}
		Collections.sort(orglists, new Comparator<Org>() {
			@Override
			public int compare(Org o1, Org o2) {
				return Integer.compare(o1.getSortno(), o2.getSortno());
			}
		});
		if (orglists != null && orglists.size() > 0) {
			orgQueue.clear();
			orgQueue.addAll(orglists);
			// Orgs whose pid is 00 become top-level nodes. For any other org, an unseen parent is
			// fetched and queued, with the child requeued behind it, and a parent whose node is
			// not yet built also requeues the child. Example with user org C, parent B, top org A:
			// queue [C] → [B,C] → [C,A,B] → [A,B,C]; then A becomes a top node, B goes under A and
			// C under B.
			while (!orgQueue.isEmpty()) {
				Org org = orgQueue.poll();
				String pid = org.getPid();
				if ("00".equals(pid)) {
					NodeVo vo = new NodeVo();
					vo.setId(org.getId());
					vo.setText(org.getName());
					vo.setParent(org.getPid());
					vo.setState("");
					Map<String,String> attr = new HashMap<>();
					attr.put("leaf", "false");
					vo.setAttributes(attr);
					vo.setChildren(getOrgUserNodes(vo, users,ids,businesskey,taskId,stepId));
					orgVos.add(vo);
				} else {//如果不是根机构，寻找父级
					if (!orgIds.contains(pid)) {
						Org porg = securityMgr.orgService().findOne(pid);
						// A parent org id that resolves to nothing is rejected by Assert.notNull
						// before it is queued.
						Assert.notNull(porg);
						orgQueue.offer(porg);
						orgIds.add(pid);
						orgQueue.offer(org);
					} else {//父级已经存在
						NodeVo pnode = findNode(orgVos, pid);
						if (pnode == null) {
							orgQueue.offer(org);
							continue;
						}
						List<NodeVo> children = pnode.getChildren();
						if (children == null) {
							children = new ArrayList<>();
							pnode.setChildren(children);
						}
						// The guard stops the same org from being attached twice when it is queued
						// more than once.
						if (!(findNode(children, org.getId())!=null)) {  //children中找不到id为org.getId()的节点
							NodeVo vo = new NodeVo();
							vo.setId(org.getId());
							vo.setText(org.getName());
							vo.setParent(org.getPid());
							vo.setState("");
							Map<String,String> attr = new HashMap<>();
							attr.put("leaf", "false");
							vo.setAttributes(attr);
							List<NodeVo> userNodes = getOrgUserNodes(vo, users,ids,businesskey,taskId,stepId);
							vo.setChildren(userNodes);
							children.add(vo);
						}
					}
				}
			}
			return orgVos;
		}

		return orgVos;
	}
	//获取组织下用户节点
	private List<NodeVo> getOrgUserNodes(NodeVo org, List<User> users,String ids,String businesskey,String taskId,String stepId) {
		List<Map<String, String>> listmap = wfClient.findHistoryTaskInstances(businesskey);
		List<Map<String, String>> todoList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> doneList = new ArrayList<Map<String, String>>();
		//获取当前环节
		DefaultSecurityMgr mgr = (DefaultSecurityMgr) securityMgr;
		WfConfigStepEntity stepEntity = mgr.getWfConfigStepService().findOne(stepId);
		// Open tasks have neither endTime nor deleteReason. Done tasks ended with deleteReason
		// completed on the task key this step leads to.
		for (Map<String, String> map : listmap) {
			if(StringUtils.isEmpty(map.get("endTime")) && StringUtils.isEmpty(map.get("deleteReason"))){
				todoList.add(map);
			}
			if(!StringUtils.isEmpty(map.get("endTime")) && "completed".equals(map.get("deleteReason")) && stepEntity.getNextTaskKey().equals(map.get("taskkey"))){
				doneList.add(map);
			}
		}

		// The current task's getLastTask value decides below whether open-task holders are
		// disabled.
		TaskNode tasknode = wfClient.findTaskNodeByTaskId(taskId);
		List<NodeVo> userNodes = new ArrayList<>();
		Iterator<User> userIt = users.iterator();
		// Numbers start at 1 and one slot, max, is kept free: 4 by default, or 3 when the next
		// task key is fgldps, ldps or fgldsh, or contains fgld after its first character.
		int i = 1;//设置序号
		int max = 4;//设置默认的分管领导序号
		int orderStr = 0;
		if("fgldps".equals(stepEntity.getNextTaskKey()) || "ldps".equals(stepEntity.getNextTaskKey()) || "fgldsh".equals(stepEntity.getNextTaskKey()) || stepEntity.getNextTaskKey().indexOf("fgld") > 0){
			max=3;
		}
		while (userIt.hasNext()) {
			User user = userIt.next();
			if (user.getOrg().equals(org.getId())) {//构建用户节点
				NodeVo vo = new NodeVo();
				vo.setId(user.getId());
				vo.setText(user.getName());
				vo.setState("open");
				// Skipping max means that with max 4, users get 1, 2, 3, 5, 6 and so on.
				if(i == max){//跳过为分管领导预留的序号
					i++;
				}
				vo.setSortno(i);
				// This fixed user keeps its number, and the next one is saved in orderStr for the
				// second extra node below, with i moved past it. Example with max 4: this user at
				// 2 saves 3 and moves on, 4 is skipped, and the next user gets 5. orderStr stays 0
				// if the user is not in this org.
				if("402881e44e86c26d014e86c9ae8c0008".equals(user.getId())){//机要员放到分管领导前面
					orderStr=i+1;
					i=i+1;
				}
				//判断是否为当前选中办理人
				if(ids != null ){
					// ids is the comma-joined handler string, so the check is a substring match of
					// the user id.
					if(ids.indexOf(user.getId()) != -1){
						vo.setChecked(true);//办理人
					}
				}
				Map<String,String> attr = new HashMap<>();
				attr.put("leaf", "true");
				for (Map<String, String> map : todoList) {
					// A user who holds an open task is disabled only when the current task is not
					// the last one and the user is not the current user.
					if(!tasknode.getLastTask() && vo.getId().equals(map.get("assignee")) && !vo.getId().equals(SecUtils.getCurrUser().getId())){
						attr.put("disabled", "disabled");//办理人
					}
				}
				for (Map<String, String> map : doneList) {
					// remind marks another user who already completed the step this one leads to.
					if(vo.getId().equals(map.get("assignee")) && !vo.getId().equals(SecUtils.getCurrUser().getId())){
						attr.put("remind", "remind");
					}
				}
				vo.setAttributes(attr);
				userNodes.add(vo);
				i++;
			}
		}
		//增加副厅长和厅长两个节点
		if("40289e0e4bc53c54014bc5490fe00173".equals(org.getId())){
			User user1 = securityMgr.userService().findById("402881e44e8a0bfe014e8a10c4940001");
			NodeVo vo1 = new NodeVo();
			vo1.setId(user1.getId());
			vo1.setText(user1.getName());
			vo1.setState("open");
			vo1.setSortno(max);
			//判断是否为当前选中办理人
			if(ids != null ){
				if(ids.indexOf(user1.getId()) != -1){
					vo1.setChecked(true);//办理人
				}
			}
			Map<String,String> attr1 = new HashMap<>();
			attr1.put("leaf", "true");
			for (Map<String, String> map : todoList) {
				if(!tasknode.getLastTask() && vo1.getId().equals(map.get("assignee")) && !vo1.getId().equals(SecUtils.getCurrUser().getId())){
					attr1.put("disabled", "disabled");//办理人
				}
			}
			for (Map<String, String> map : doneList) {
				if(vo1.getId().equals(map.get("assignee")) && !vo1.getId().equals(SecUtils.getCurrUser().getId())){
					attr1.put("remind", "remind");
				}
			}
			vo1.setAttributes(attr1);
			userNodes.add(vo1);


			User user2 = securityMgr.userService().findById("402881e44e8a0bfe014e8a12addb0007");
			NodeVo vo2 = new NodeVo();
			vo2.setId(user2.getId());
			vo2.setText(user2.getName());
			vo2.setState("open");
			vo2.setSortno(orderStr);
			//判断是否为当前选中办理人
			if(ids != null ){
				if(ids.indexOf(user2.getId()) != -1){
					vo2.setChecked(true);//办理人
				}
			}
			Map<String,String> attr2 = new HashMap<>();
			attr2.put("leaf", "true");
			for (Map<String, String> map : todoList) {
				if(!tasknode.getLastTask() && vo2.getId().equals(map.get("assignee")) && !vo2.getId().equals(SecUtils.getCurrUser().getId())){
					attr2.put("disabled", "disabled");//办理人
				}
			}
			for (Map<String, String> map : doneList) {
				if(vo2.getId().equals(map.get("assignee")) && !vo2.getId().equals(SecUtils.getCurrUser().getId())){
					attr2.put("remind", "remind");
				}
			}
			vo2.setAttributes(attr2);
			userNodes.add(vo2);
		}
		// The first sort compares sortno as decimal strings, so 10 comes before 2.
		// Collections.sort is stable, so the final order is NodeVo's natural order, with this
		// string order kept only among ties.
		Collections.sort(userNodes, new Comparator<NodeVo>() {
			@Override
			public int compare(NodeVo o1, NodeVo o2) {
				String a =String.valueOf(o1.getSortno());
				String b =String.valueOf(o2.getSortno());
				return a.compareTo(b);
			}
		});
		Collections.sort(userNodes);
		return userNodes;
	}

	// 递归查找节点
	private NodeVo findNode(List<NodeVo> orgVos, String nid) {
		for (NodeVo vo : orgVos) {
			if (vo.getId().equals(nid)) {
				return vo;
			}
			//递归查找子级
			if (vo.getChildren().size() > 0) {
				NodeVo ret = findNode(vo.getChildren(), nid);
				if (ret != null) {
					return ret;
				}
			}
		}
		return null;
	}
	
	/**
	 * Success by default; an ended process turns it into a failure with the process-ended message,
	 * and any exception from the engine is reported with the process-returned message.
	 */
	@RequestMapping("/isEnd")
	@ResponseBody
	public WebJsonResult isEnd(@RequestParam(value="bussKey", required=false) String bussKey,Model model) {
		WebJsonResult wr = success();
		try {
			boolean end = wfClient.isProcessEnded(bussKey);
			if(end){
				wr.setSuccess(false);
				wr.setMessage("流程已结束！");
			}
		} catch (Exception e) {
			wr.setSuccess(false);
			wr.setMessage("流程已退回！");
		}
		return wr;
	}
	
	/**
	 * With items for the current user, cltype is false for a last task in sw (unless the key is hb
	 * or cb) and for a last task in qb; otherwise it is the first item's parallel flag. If only
	 * other users hold tasks, success is returned without cltype; if nobody does, it fails as
	 * returned.
	 */
	@RequestMapping("/isExit")
	@ResponseBody
	public WebJsonResult isExit(@RequestParam(value="id", required=false) String id,Model model) {
		WebJsonResult wr = success();
		try {
			List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
			if(wfList.size() > 0){//获取是否有驳回情况，无终止
				TaskNode node = wfClient.findTaskNodeByTaskId(wfList.get(0).getTaskId());
				if(node.getLastTask() && "sw".equals(node.getProcessKey()) && !"hb".equals(node.getTaskKey()) && (!"cb".equals(node.getTaskKey()))){
					wr.setAttr("cltype", false);
				}else if(node.getLastTask() && "qb".equals(node.getProcessKey())){
					wr.setAttr("cltype", false);
				}else{
					wr.setAttr("cltype", wfList.get(0).isParallel());
				}
			}else{
				List<WorkItem> wfList1 = wfClient.queryWorkItemInfo(id, null);
				if(wfList1.size() < 1){//不存在代办任务。说明已驳回。
					wr.setSuccess(false);
					wr.setMessage("流程已退回！");
				}
			}
		} catch (Exception e) {
			wr.setSuccess(false);
			wr.setMessage("流程已退回！");
		}
		return wr;
	}

	/**
	 * Builds the history list. For the 公务出差 process, a 退回 item whose previous item of that process
	 * is the 申请 step gets that step name appended to its result, and the previous item is dropped.
	 * For 发文, the 监印 step is renamed 监印印制.
	 */
	@RequestMapping("/hisWf")
	public String hisWf(Model model,@RequestParam(value = "id", required = false) String id) {
		List<WorkItem> list = wfClient.queryHistoryWorkItemInfo(id);
		List<WorkItem> alist = new ArrayList<>();
		if (list != null && !list.isEmpty()) {
			WorkItem witem = null;
			for (WorkItem workItem : list) {
				if("公务出差".equals(workItem.getProcessName())){//处理公务出差明细
					model.addAttribute("processname", "gwcc");
					if("退回".equals(workItem.getHandleResult()) && witem != null && "申请".equals(witem.getStepName()) && !alist.isEmpty()){
						workItem.setHandleResult(new StringBuffer().append(workItem.getHandleResult()).append(witem.getStepName()).toString());
						alist.remove(witem);
					}
					witem = workItem;
				}
				if("发文".equals(workItem.getProcessName())){
					if(!"印制".equals(workItem.getStepName())){
						if("监印".equals(workItem.getStepName())){
							workItem.setStepName("监印印制");
						}
					}
				}
				alist.add(workItem);
			}
		}
		model.addAttribute("list", alist);
		return  "common/showHistory";
	}
	
	/**
	 * Only copies the request parameters into the model for the userTree view.
	 */
	@RequestMapping("/userTree")
	public String userTree(Model model,@RequestParam(value = "stepId", required = true) String stepId,@RequestParam(value = "businesskey", required = true) String businesskey,@RequestParam(value = "hIds", required = true) String hIds,@RequestParam(value = "taskId", required = false) String taskId) {
		model.addAttribute("stepId", stepId);
		model.addAttribute("hIds",hIds);
		model.addAttribute("businesskey",businesskey);
		model.addAttribute("taskId",taskId);
		return  "common/userTree";
	}
	
	/**
	 * URL-decodes the opinion text as UTF-8 and lists the current user's saved opinions as maps
	 * with a trimmed name. If decoding fails, the trace is printed and the view renders without
	 * codeList or yj.
	 */
	@RequestMapping("/gryj")
	public String gryj(Model model,@RequestParam(value = "yj", required = true) String yj) {
		try {
			yj = URLDecoder.decode(yj, "utf-8");
			List<OpinionEntity> codes=opinionService.findOpinionByuserid(securityMgr.getCurrUser().getId());
			List<Map<String,String>> codeList= new ArrayList<>();
			for (OpinionEntity oe:codes){
				Map<String, String> map =new HashMap<>();
				map.put("name", oe.getName().trim());
				codeList.add(map);
			}
			model.addAttribute("codeList", codeList);
			model.addAttribute("yj", yj);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "common/gryj";
	}
}
