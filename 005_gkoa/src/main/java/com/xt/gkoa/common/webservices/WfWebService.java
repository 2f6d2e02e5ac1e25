/*
 * Exposes workflow operations as a SOAP service: choosing handlers for a task's next steps,
 * checking whether a process has ended, and building org/user trees for picking handlers.
 * chooseuser asks the workflow engine for history or next task nodes. For nodes flagged as
 * default-handler nodes, it fills in handlers according to the task key, taken from business
 * records (fw, gwcc) or from the caller's org and roles. queryUserTree and queryUserTree1 gather
 * the candidate users for a step and group them by org. They climb parent orgs through a queue
 * until they reach roots whose parent is "00", then attach user leaves built by getOrgUserNodes or
 * getOrgUserNodes1. Every public method catches all exceptions and returns whatever it had filled
 * in so far, with result code "3".
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.fwgl.entity.FwEntity;
import com.xt.gkoa.fwgl.service.FwService;
import com.xt.gkoa.qlgk.gwcc.entity.GwccEntity;
import com.xt.gkoa.qlgk.gwcc.service.GwccService;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.wf.StepNode;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.wf.entity.WfConfigStepEntity;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;

import org.springframework.beans.factory.annotation.Autowired;

@WebService(targetNamespace = "http://webservices.common.gkoa.xt.com/", portName = "WfServicesPort", serviceName = "WfService")
public class WfWebService extends BaseWebCtl {
	/**
	 * securityMgr is cast to DefaultSecurityMgr in the tree methods to reach step configuration,
	 * so the injected bean must be of that type; a failed cast ends up as result code "3".
	 */
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private FwService fwService;
	@Autowired
	private GwccService gwccService;
	
	public WsResult chooseuser(String taskId,String wfid,String flag,String id,String uid)
	{
		// With flag "th", returns the history step nodes of taskId. Otherwise it lists next nodes
		// only when the current task is the last one or the work item for taskId is parallel; if
		// neither holds, the result carries no node list.
		WsResult ws = new WsResult();
		
		try {
			
			ArrayList<StepNode> stepNodes=null;
			
			if(!StringUtils.isEmpty(flag)&&flag.equals("th")){
				
				// Only the step node list is set on this path; none of the handler logic below
				// runs.
				stepNodes = (ArrayList<StepNode>) wfClient.findHistoryStepNodes(taskId, null);
				ws.setStepNodeList(stepNodes);
			}else{
				TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
				
				boolean isParallel = false;
				
				// An id that is empty, null or the literal "undefined" skips the work-item lookup,
				// so isParallel stays false. If several work items match taskId, the last one
				// decides.
				if(!"".equals(id)&&id!=null&&!"undefined".equals(id)){
					List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, uid);
					for (WorkItem workItem : wfList) {
						if(taskId.equals(workItem.getTaskId())){
							isParallel = workItem.isParallel();
						}
					}
				}
				if(node.getLastTask()||isParallel)
				{
					ArrayList  <TaskNode> nodeList = (ArrayList<TaskNode>) wfClient.findNextNodes(node);
					ArrayList  <TaskNode> nodeList1 = new ArrayList <TaskNode>();
					if (nodeList != null) {
						for (TaskNode taskNode : nodeList) {
							
							// When the current task is not last but runs in parallel, "sw" keeps
							// only the "bl" and "cb" nodes and "qb" keeps only the "bl" nodes; in
							// every other case all nodes are kept. Example: wfid "sw", parallel,
							// nodes bl, cb, xx gives nodeList1 = [bl, cb]. The handler defaults
							// below still run for the nodes that were filtered out.
							if((!node.getLastTask()&&isParallel&&"sw".equals(wfid)&&!"bl".equals(taskNode.getTaskKey())&&!"cb".equals(taskNode.getTaskKey()))
									||(!node.getLastTask()&&isParallel&&"qb".equals(wfid)&&!"bl".equals(taskNode.getTaskKey())))
							{
								
							}else{
								nodeList1.add(taskNode);
							}
							
							// For each default-handler node, the hIds, hNames, stepId and step
							// setters on ws overwrite earlier values, so when several nodes
							// qualify, the last one in nodeList wins.
							if (taskNode.getSfmr()) {
								if ("dzgz".equals(taskNode.getTaskKey())) {
									if("fw".equals(wfid)){
										// For a document workflow, the handler is the user stored
										// as the record's adder, with the name looked up. A
										// missing record or user throws and ends as result code
										// "3".
										FwEntity fw = fwService.findOne(id);
										String[] hids = new String[] {fw.getAddUser()};
										String[] hidsname = new String[]{
												securityMgr.userService().findById(fw.getAddUser()).getName()
										};
										for(int i=0;i<hidsname.length;i++){
											// Only in this dzgz branch is a handler name equal to
											// the first literal replaced by the longer literal.
											if("监印".equals(hidsname[i])){
												hidsname[i] = "监印印制";
											}
										}
										taskNode.setHandlerIds(hids);
										taskNode.setHandlerNames(hidsname);
										ws.sethIds(StringUtils.join(",", hids));
										ws.sethNames(StringUtils.join(",", hidsname));
									}else{
										ws.sethIds(StringUtils.join(",", taskNode.getHandlerIds()));
										ws.sethNames(StringUtils.join(",", taskNode.getHandlerNames()));
									}
								}else if ("qghd".equals(taskNode.getTaskKey())) {
									if("fw".equals(wfid)){
										FwEntity fw = fwService.findOne(id);
										String[] hids = new String[] {fw.getAddUser()};
										String[] hidsname = new String[]{
												securityMgr.userService().findById(fw.getAddUser()).getName()
										};
										taskNode.setHandlerIds(hids);
										taskNode.setHandlerNames(hidsname);
										ws.sethIds(StringUtils.join(",", hids));
										ws.sethNames(StringUtils.join(",", hidsname));
									}else{
										ws.sethIds(StringUtils.join(",", taskNode.getHandlerIds()));
										ws.sethNames(StringUtils.join(",", taskNode.getHandlerNames()));
									}
								}else if("sqrqd".equals(taskNode.getTaskKey())){
									if("gwcc".equals(wfid)){
										// The handler is the requester stored on the gwcc record
										// identified by id.
										GwccEntity gwcc = gwccService.findOne(id);
										String[] hids = new String[] {gwcc.getSqrid()};
										String[] hidsname = new String[]{
												gwcc.getSqrname()
										};
										taskNode.setHandlerIds(hids);
										taskNode.setHandlerNames(hidsname);
										ws.sethIds(StringUtils.join(",", hids));
										ws.sethNames(StringUtils.join(",", hidsname));
									}else{
										ws.sethIds(StringUtils.join(",", taskNode.getHandlerIds()));
										ws.sethNames(StringUtils.join(",", taskNode.getHandlerNames()));
									}
								}else if ("cb".equals(taskNode.getTaskKey())) {
									if("sw".equals(wfid)){
										// Every user of the caller's org (uid) becomes a handler,
										// with no validity filter.
										String orgid = securityMgr.userService().findById(uid).getOrg();
										List<User> list = securityMgr.userService().findByOrg(orgid);
										String[] userid = new String[list.size()];
										String[] username = new String[list.size()];
										for (int i = 0; i < list.size(); i++) {
											userid[i] = list.get(i).getId();
											username[i] = list.get(i).getName();
										}
										taskNode.setHandlerIds(userid);
										taskNode.setHandlerNames(username);
										ws.sethIds(StringUtils.join(",", userid));
										ws.sethNames(StringUtils.join(",", username));
									}else{
										ws.sethIds(StringUtils.join(",", taskNode.getHandlerIds()));
										ws.sethNames(StringUtils.join(",", taskNode.getHandlerNames()));
									}
								}else if ("bmhg".equals(taskNode.getTaskKey()) || "bmsh".equals(taskNode.getTaskKey())) {
									// Handlers are narrowed to the caller's org. Configured
									// handlers are kept only if their own org matches, with names
									// fetched again per id. With no configured handlers, users
									// holding either of the two role codes in that org are
									// collected; a user holding both roles is added twice.
									String orgid = securityMgr.userService().findById(uid).getOrg();
									if (taskNode.getHandlerIds().length > 0) {
										List<String> userids = new ArrayList<String>();
										for (int i = 0; i < taskNode.getHandlerIds().length; i++) {
											if (orgid.equals(securityMgr
													.userService()
													.findById(
															taskNode.getHandlerIds()[i])
													.getOrg())) {
												userids.add(taskNode.getHandlerIds()[i]);
											}
										}
										String[] userid = new String[userids.size()];
										String[] username = new String[userids.size()];
										for (int i = 0; i < userids.size(); i++) {
											userid[i] = userids.get(i);
											username[i] = securityMgr
													.userService()
													.findById(
															userids.get(i))
													.getName();
										}
										taskNode.setHandlerIds(userid);
										taskNode.setHandlerNames(username);
										ws.sethIds(StringUtils.join(",", userid));
										ws.sethNames(StringUtils.join(",", username));
									}else{
										List<Role> role1 = securityMgr.roleService().findByCode("综合科科长");
										List<Role> role2 = securityMgr.roleService().findByCode("科长");
										List<User> users = new ArrayList<User>();
										for (Role role : role1) {
											List<User> user = securityMgr.userService().findByRole(role.getId());
											for (User user1 : user) {
												if(orgid.equals(user1.getOrg())){
													users.add(user1);
												}
											}
										}
										for (Role role : role2) {
											List<User> user = securityMgr.userService().findByRole(role.getId());
											for (User user2 : user) {
												if (orgid.equals(user2.getOrg())) {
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
										ws.sethIds(StringUtils.join(",", hids));
										ws.sethNames(StringUtils.join(",", hidnames));
									}
								}else{
									ws.sethIds(StringUtils.join(",", taskNode.getHandlerIds()));
									ws.sethNames(StringUtils.join(",", taskNode.getHandlerNames()));
								}
								
								// The node's step id and key are returned with the handlers so the
								// caller knows which step they belong to.
								ws.setStepId(taskNode.getStepId());
								ws.setStep(taskNode.getTaskKey());
							}
						}
					}
					// Handler changes were made on the TaskNode objects themselves, so the nodes
					// in the returned list carry them.
					ws.setTaskNodeList(nodeList1);
				}
			}
		} catch (Exception e) {
			// Anything set on ws before the failure is still returned along with code "3".
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	public WsResult isEnd(String bussKey)
	{
		// The flag is inverted: trueorfalse is false when the process for bussKey has ended and
		// true while it is running. After an exception it falls through to true with code "3".
		WsResult ws = new WsResult();
		try {
			boolean end = wfClient.isProcessEnded(bussKey);
			if(end)
			{
				ws.setTrueorfalse(false);
				return ws;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		ws.setTrueorfalse(true);
		return ws;
	}
	
	// 与其他服务的同名操作参数不同：请求包装类按服务命名，全部服务在同一JVM中发布时不冲突
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.wf.QueryUserTree")
	public WsResult queryUserTree(String stepId, String ids, String uid) {
		// Builds a tree of root orgs (parent "00"), their descendant orgs, and leaf nodes for the
		// step's users, with ids marking which users start checked.
		WsResult ws = new WsResult();
		try {
			ArrayList<NodeVo> orgVos = new ArrayList<NodeVo>();
			List<User> users = wfClient.findUserByStepId(stepId);
			// When the step has no configured users, a fallback applies only to an "sw" step whose
			// next task is "cb": valid users of the caller's org are added if not already present.
			// Any other step yields an empty tree.
			if (users.size() <= 0) {
				DefaultSecurityMgr mgr = (DefaultSecurityMgr) securityMgr;
				WfConfigStepEntity stepEntity = mgr.getWfConfigStepService().findOne(stepId);
				if("sw".equals(stepEntity.getProcessKey()) && "cb".equals(stepEntity.getNextTaskKey())){
					List<User> userList = securityMgr.userService().findByOrg(securityMgr.userService().findById(uid).getOrg());
					for (User u : userList) {
						if (!users.contains(u) && u.getValid()) {
							users.add(u);
						}
					}
				}
			}
			// Compares sortno as text, shorter first and then lexically, which gives numeric order
			// for plain non-negative integers: "9" sorts before "10", and "12" before "13". This
			// user order decides the order in which orgs are first queued.
			Collections.sort(users, new Comparator<User>() {
				@Override
				public int compare(User o1, User o2) {
					String a = new StringBuilder().append(o1.getSortno()).toString();
					String b = new StringBuilder().append(o2.getSortno()).toString();
					return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
				}
			});
			// orgIds records every org ever queued, so each org is fetched and queued as newly
			// seen only once.
			Queue<Org> orgQueue = new LinkedList<Org>();
			List<String> orgIds = new ArrayList<String>();
			if (users != null) {
				for (User u : users) {
					if (!orgIds.contains(u.getOrg())) {
						Org org = securityMgr.orgService().findOne(u.getOrg());
						orgQueue.offer(org);
						orgIds.add(u.getOrg());
					}
				}
			}
			Org org = null;
			// A child is only attached once its parent's node exists. Example: users only in org
			// C, parent B, grandparent A with pid "00". Start [C]; C queues B then itself, giving
			// [B, C]; B queues A then itself, giving [C, A, B]; C's parent has no node yet, so C
			// is requeued, giving [A, B, C]. A becomes a root, then B is attached under A, then C
			// under B.
			while ((org = orgQueue.poll()) != null) {
				String pid = org.getPid();
				if ("00".equals(pid)) {
					NodeVo vo = new NodeVo();
					vo.setId(org.getId());
					vo.setText(org.getName());
					vo.setParent(org.getPid());
					vo.setState("closed");
					Map<String, String> attr = new HashMap<String, String>();
					attr.put("leaf", "false");
					vo.setAttributes(attr);
					// Ancestor orgs fetched only as parents also go through getOrgUserNodes, so
					// they get leaves only if some of the users belong directly to them.
					vo.setChildren(getOrgUserNodes(vo, users, ids));
					orgVos.add(vo);
				} else {
					if (!orgIds.contains(pid)) {
						Org porg = securityMgr.orgService().findOne(pid);
						// A parent id that resolves to no org fails the assertion, and the whole
						// call returns code "3".
						Assert.notNull(porg);
						orgQueue.offer(porg);
						orgIds.add(pid);
						orgQueue.offer(org);
					} else {
						NodeVo pnode = findNode(orgVos, pid);
						if (pnode == null) {
							orgQueue.offer(org);
						} else {
							List<NodeVo> children = pnode.getChildren();
							if (children == null) {
								children = new ArrayList<NodeVo>();
								pnode.setChildren(children);
							}
							// Guards against adding the same org twice under one parent when it
							// comes off the queue more than once.
							if (findNode(children, org.getId()) == null) {
								NodeVo vo = new NodeVo();
								vo.setId(org.getId());
								vo.setText(org.getName());
								vo.setParent(org.getPid());
								vo.setState("closed");
								Map<String, String> attr = new HashMap<String, String>();
								attr.put("leaf", "false");
								vo.setAttributes(attr);
								List<NodeVo> userNodes = getOrgUserNodes(
										vo, users, ids);
								vo.setChildren(userNodes);
								children.add(vo);
							}
						}
					}
				}
			}
			ws.setNodeList(orgVos);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	private List<NodeVo> getOrgUserNodes(NodeVo org, List<User> users,
			String ids) {
		// Returns the leaves for users whose org equals the node id, plus fixed extras for one
		// specific org, sorted by NodeVo's natural ordering.
		List<NodeVo> userNodes = new ArrayList<NodeVo>();
		
		Iterator<User> userIt = users.iterator();
		while (userIt.hasNext()) {
			User user = (User) userIt.next();
			if (user.getOrg().equals(org.getId())) {
				NodeVo vo = new NodeVo();
				vo.setId(user.getId());
				vo.setText(user.getName());
				vo.setState("open");
				// The check is a substring test on the raw ids string, so a user id contained
				// anywhere in ids counts as selected. Example: ids "a1,b2" checks user "a1".
				if (ids != null && ids.indexOf(user.getId()) != -1) {
					vo.setChecked(true);
				}
				Map<String, String> attr = new HashMap<String, String>();
				attr.put("leaf", "true");
				vo.setAttributes(attr);
				userNodes.add(vo);
			}
		}
		// For this one org node, three fixed users are appended as leaves whatever the step
		// configuration.
		if ("40289e0e4bc53c54014bc5490fe00173".equals(org.getId())) {
			User user = securityMgr.userService().findById(
					"402881e44e8a0bfe014e8a10c4940001");
			NodeVo vo = new NodeVo();
			vo.setId(user.getId());
			vo.setText(user.getName());
			vo.setState("open");
			if (ids != null && ids.indexOf(user.getId()) != -1) {
				vo.setChecked(true);
			}
			Map<String, String> attr = new HashMap<String, String>();
			attr.put("leaf", "true");
			vo.setAttributes(attr);
			// If the last leaf so far is the given fixed id, the first extra user is inserted
			// before it so that node stays last. Example: [x, y] becomes [x, extra, y]. The sort
			// at the end can still reorder them.
			if(!userNodes.isEmpty() && "402881e44e86c26d014e86c940550007".equals(userNodes.get(userNodes.size()-1).getId())){
				NodeVo tempNodeVo = userNodes.get(userNodes.size()-1);
				userNodes.set(userNodes.size()-1, vo);
				userNodes.add(tempNodeVo);
			} else {
				userNodes.add(vo);
			}

			User user1 = securityMgr.userService().findById(
					"402881e44e86c26d014e86c9ae8c0008");
			NodeVo vo1 = new NodeVo();
			vo1.setId(user1.getId());
			vo1.setText(user1.getName());
			vo1.setState("open");
			if (ids != null && ids.indexOf(user1.getId()) != -1) {
				vo1.setChecked(true);
			}
			Map<String, String> attr1 = new HashMap<String, String>();
			attr1.put("leaf", "true");
			vo1.setAttributes(attr1);
			userNodes.add(vo1);

			User user2 = securityMgr.userService().findById(
					"402881e44e8a0bfe014e8a12addb0007");
			NodeVo vo2 = new NodeVo();
			vo2.setId(user2.getId());
			vo2.setText(user2.getName());
			vo2.setState("open");
			if (ids != null && ids.indexOf(user2.getId()) != -1) {
				vo2.setChecked(true);
			}
			Map<String, String> attr2 = new HashMap<String, String>();
			attr2.put("leaf", "true");
			vo2.setAttributes(attr2);
			userNodes.add(vo2);

		}
		// The final order is whatever NodeVo's compareTo defines, which overrides the insertion
		// order above.
		Collections.sort(userNodes);
		return userNodes;
	}
	public WsResult queryUserTree1(String stepId, String ids, String uid, String businesskey, String taskId) {
		// Builds the same org/user tree as queryUserTree, but sorts orgs rather than users. Its
		// leaves come from getOrgUserNodes1, which uses the business key, task and caller to set
		// sort numbers and disabled/remind flags.
		WsResult ws = new WsResult();
		try {
			ArrayList<NodeVo> orgVos = new ArrayList<NodeVo>();
			List<User> users = wfClient.findUserByStepId(stepId);
			if (users.size() <= 0) {
				DefaultSecurityMgr mgr = (DefaultSecurityMgr) securityMgr;
				WfConfigStepEntity stepEntity = mgr.getWfConfigStepService().findOne(stepId);
				if("sw".equals(stepEntity.getProcessKey()) && "cb".equals(stepEntity.getNextTaskKey())){
					List<User> userList = securityMgr.userService().findByOrg(securityMgr.userService().findById(uid).getOrg());
					for (User u : userList) {
						if (!users.contains(u) && u.getValid()) {
							users.add(u);
						}
					}
				}
			}
			Queue<Org> orgQueue = new LinkedList<Org>();
			List<String> orgIds = new ArrayList<String>();
			// orglists keeps the distinct orgs in discovery order so they can be sorted before the
			// tree is built.
			List<Org> orglists = new ArrayList<Org>();
			if (users != null) {
				for (User u : users) {
					if (!orgIds.contains(u.getOrg())) {
						Org org = securityMgr.orgService().findOne(u.getOrg());
						orgQueue.offer(org);
						orgIds.add(u.getOrg());
						orglists.add(org);
					}
				}
			}
			// Uses the same length-then-text comparison as the user sort in queryUserTree, applied
			// here to org sortno.
			Collections.sort(orglists, new Comparator<Org>() {
				@Override
				public int compare(Org o1, Org o2) {
					String a = new StringBuilder().append(o1.getSortno()).toString();
					String b = new StringBuilder().append(o2.getSortno()).toString();
					return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
				}
			});
			if(orglists!=null && orglists.size()>0){
				// The queue is refilled in sorted order, which decides the order of roots in
				// orgVos and of siblings under each parent. With no users, no tree is built and an
				// empty node list is returned.
				orgQueue.clear();
				orgQueue.addAll(orglists);
				Org org = null;
				while ((org = orgQueue.poll()) != null) {
					String pid = org.getPid();
					if ("00".equals(pid)) {
						NodeVo vo = new NodeVo();
						vo.setId(org.getId());
						vo.setText(org.getName());
						vo.setParent(org.getPid());
						vo.setState("closed");
						Map<String, String> attr = new HashMap<String, String>();
						attr.put("leaf", "false");
						vo.setAttributes(attr);
						vo.setChildren(getOrgUserNodes1(vo, users, ids,businesskey,taskId, uid, stepId));
						orgVos.add(vo);
					} else {
						if (!orgIds.contains(pid)) {
							Org porg = securityMgr.orgService().findOne(pid);
							Assert.notNull(porg);
							orgQueue.offer(porg);
							orgIds.add(pid);
							orgQueue.offer(org);
						} else {
							NodeVo pnode = findNode(orgVos, pid);
							if (pnode == null) {
								orgQueue.offer(org);
							} else {
								List<NodeVo> children = pnode.getChildren();
								if (children == null) {
									children = new ArrayList<NodeVo>();
									pnode.setChildren(children);
								}
								if (findNode(children, org.getId()) == null) {
									NodeVo vo = new NodeVo();
									vo.setId(org.getId());
									vo.setText(org.getName());
									vo.setParent(org.getPid());
									vo.setState("closed");
									Map<String, String> attr = new HashMap<String, String>();
									attr.put("leaf", "false");
									vo.setAttributes(attr);
									List<NodeVo> userNodes = getOrgUserNodes1(vo, users, ids,businesskey,taskId, uid, stepId);
									vo.setChildren(userNodes);
									children.add(vo);
								}
							}
						}
					}
				}
			}
			
			ws.setNodeList(orgVos);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	private List<NodeVo> getOrgUserNodes1(NodeVo org, List<User> users,
			String ids,String businesskey,String taskId, String uid, String stepId) {
		// Splits the business key's task history. Open tasks have neither an endTime nor a
		// deleteReason. Done tasks ended with deleteReason "completed" and have the same task key
		// as the step's next task.
		List<Map<String, String>>  listmap = wfClient.findHistoryTaskInstances(businesskey);
		List<Map<String, String>> todoList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> doneList = new ArrayList<Map<String, String>>();
		DefaultSecurityMgr mgr = (DefaultSecurityMgr) securityMgr;
		WfConfigStepEntity stepEntity = mgr.getWfConfigStepService().findOne(stepId);
		for (Map<String, String> map : listmap) {
		    if(StringUtils.isEmpty(map.get("endTime"))&&StringUtils.isEmpty(map.get("deleteReason"))){
		    	todoList.add(map);
		    }
		    if(!StringUtils.isEmpty(map.get("endTime"))&&"completed".equals(map.get("deleteReason"))&&stepEntity.getNextTaskKey().equals(map.get("taskkey"))){
		    	doneList.add(map);
		    }
		}
		// Only whether the current task is last is used: disabled marks apply only while it is not
		// last.
		TaskNode tasknode = wfClient.findTaskNodeByTaskId(taskId);
		List<NodeVo> userNodes = new ArrayList<NodeVo>();
		Iterator<User> userIt = users.iterator();
		// Sort numbers start at 1 and skip the value max, which is reserved for the first fixed
		// extra user. Meeting the specific user id also reserves the next number (orderStr) for
		// the second extra user. Example with max 4 and users u1, u2, u3 where u2 is that id:
		// u1=1, u2=2, orderStr=3, u3=5.
		int i=1;
		int max=4;
		int orderStr=0;
		// Next task keys "fgldps" and "fgldsh", or any key containing "fgld" after position 0,
		// reserve slot 3 instead of 4. A key starting with "fgld" only matches through the two
		// exact names.
		if("fgldps".equals(stepEntity.getNextTaskKey())||"fgldsh".equals(stepEntity.getNextTaskKey())||(stepEntity.getNextTaskKey().indexOf("fgld")>0)){
			max=3;
		}
		while (userIt.hasNext()) {
			User user = (User) userIt.next();
			if (user.getOrg().equals(org.getId())) {
				NodeVo vo = new NodeVo();
				vo.setId(user.getId());
				vo.setText(user.getName());
				vo.setState("open");
				// Because the check is for equality and i only grows, the reserved slot is skipped
				// at most once.
				if(i==max){
					i=i+1;
				}
				vo.setSortno(i);
				if("402881e44e86c26d014e86c9ae8c0008".equals(user.getId())){
					orderStr=i+1;
					i=i+1;
				}
				if (ids != null && ids.indexOf(user.getId()) != -1) {
					vo.setChecked(true);
				}
				Map<String, String> attr = new HashMap<String, String>();
				attr.put("leaf", "true");
				// A user other than the caller who holds an open task in this business is disabled
				// while the current task is not last. A user other than the caller who completed
				// the next step earlier is marked remind.
				for (Map<String, String> map : todoList) {
					if(!tasknode.getLastTask()&&vo.getId().equals(map.get("assignee"))&& !vo.getId().equals(uid)){
						attr.put("disabled", "disabled");
					}
				}
				for (Map<String, String> map : doneList) {
					if(vo.getId().equals(map.get("assignee"))&&!vo.getId().equals(uid)){
						attr.put("remind", "remind");
					}
				}
				vo.setAttributes(attr);
				userNodes.add(vo);
				i=i+1;
			}
		}
		// Only two fixed extra users are added here. The first takes slot max; the second takes
		// orderStr, which stays 0 if the specific user was not among this org's users.
		if ("40289e0e4bc53c54014bc5490fe00173".equals(org.getId())) {
			User user = securityMgr.userService().findById(
					"402881e44e8a0bfe014e8a10c4940001");
			NodeVo vo = new NodeVo();
			vo.setId(user.getId());
			vo.setText(user.getName());
			vo.setState("open");
			vo.setSortno(max);
			if (ids != null && ids.indexOf(user.getId()) != -1) {
				vo.setChecked(true);
			}
			Map<String, String> attr = new HashMap<String, String>();
			attr.put("leaf", "true");
			for (Map<String, String> map : todoList) {
				if(!tasknode.getLastTask()&&vo.getId().equals(map.get("assignee"))&& !vo.getId().equals(uid)){
					attr.put("disabled", "disabled");
				}
			}
			for (Map<String, String> map : doneList) {
				if(vo.getId().equals(map.get("assignee"))&&!vo.getId().equals(uid)){
					attr.put("remind", "remind");
				}
			}
			vo.setAttributes(attr);
			userNodes.add(vo);

			User user2 = securityMgr.userService().findById(
					"402881e44e8a0bfe014e8a12addb0007");
			NodeVo vo2 = new NodeVo();
			vo2.setId(user2.getId());
			vo2.setText(user2.getName());
			vo2.setState("open");
			vo2.setSortno(orderStr);
			if (ids != null && ids.indexOf(user2.getId()) != -1) {
				vo2.setChecked(true);
			}
			Map<String, String> attr2 = new HashMap<String, String>();
			attr2.put("leaf", "true");
			for (Map<String, String> map : todoList) {
				if(!tasknode.getLastTask()&&vo2.getId().equals(map.get("assignee"))&& !vo2.getId().equals(uid)){
					attr2.put("disabled", "disabled");
				}
			}
			for (Map<String, String> map : doneList) {
				if(vo2.getId().equals(map.get("assignee"))&&!vo2.getId().equals(uid)){
					attr2.put("remind", "remind");
				}
			}
			vo2.setAttributes(attr2);
			userNodes.add(vo2);

		}
		// The first sort compares sortno as text, so "10" precedes "2". Collections.sort is
		// stable, so the second sort by NodeVo's natural ordering keeps that sortno order among
		// nodes it treats as equal.
		Collections.sort(userNodes,new Comparator<NodeVo>() {
            @Override
            public int compare(NodeVo o1, NodeVo o2) {
                String a = new StringBuilder().append(o1.getSortno()).toString();
                String b = new StringBuilder().append(o2.getSortno()).toString();
                return a.compareTo(b);
            }
        });
		Collections.sort(userNodes);
		return userNodes;
	}
	/**
	 * Depth-first search by id over the nodes and their children; returns the first match or null.
	 * It dereferences children lists, which every org node built above has set.
	 */
	private NodeVo findNode(List<NodeVo> orgVos, String nid) {
		for (NodeVo vo : orgVos) {
			if (vo.getId().equals(nid)) {
				return vo;
			} else if (vo.getChildren().size() > 0) {
				NodeVo ret = findNode(vo.getChildren(), nid);
				if (ret != null) {
					return ret;
				}
			}
		}

		return null;
	}
}
