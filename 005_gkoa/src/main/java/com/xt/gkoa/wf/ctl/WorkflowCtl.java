/*
 * Bridges the workflow engine client and the stored step links. It lists process definitions, a
 * process's task nodes and the nodes reachable forward ("down", jump nodes) or backward ("up",
 * back nodes) from a node. Chosen links are kept as ActivityEntity rows keyed by process id,
 * current node and direction. save turns a selection into inserts and deletes. reload maps stored
 * links back to positions in the engine's node list so the page can reselect them. The remaining
 * handlers return picker pages for orgs, users and roles, passing the earlier selection through,
 * and build an org tree with users as leaves.
 */
package com.xt.gkoa.wf.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.wf.ProcessDefinitionInfo;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.org.entity.OrgEntity;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.wf.entity.ActivityEntity;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 流程节点的相关设置信息；
 */
@Controller
@RequestMapping("/workflow")
public class WorkflowCtl extends BaseWebCtl {
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private SecurityMgr securityMgr;
	/**
	* 返回设置节点页面
	* @param page
	* @param model
	* @param menuId
	* @param request
	* @return
	*/
	@RequestMapping("/main")
	public String main(SimplePageRequest page,Model model,@RequestParam(value = "menuId", required = false) String menuId, HttpServletRequest request){
		List<ProcessDefinitionInfo> works = new ArrayList<ProcessDefinitionInfo>();
		page.setOrder("asc");
		page.setSort("sortno");
		page.setRows(20);//每页固定20条数据
		// The engine fills the passed list. Only the row count and page number are handed to it;
		// the sort fields set above are not.
		wfClient.queryProcessDefinition(page.getRows(), page.getPage(), works);
		model.addAttribute("list", works);
		getMenuPath(request, model, menuId);
		return "aman/nmain";
	}
	/**
	 * 查询流程的节点
	 * @param model
	 * @param wfid
	 * @return
	 */
	@RequestMapping("/checkNode")
	public String checkNode(Model model,@RequestParam(value = "wfid", required = false) String wfid){
		List<TaskNode> list=wfClient.findProcessSteps(wfid);
		model.addAttribute("list", list);
		return "aman/checkNode";
	}
	/**
	 * 查询流程的节点，对其下一步的节点进行处理
	 * @param model
	 * @param wfid
	 * @return
	 */
	@RequestMapping("/checkNextNode")
	public String checkNextNode(Model model,@RequestParam(value = "wfid", required = false) String wfid,@RequestParam("stepids") String[] stepids,String mrflag){
		// A node ends with sfmr true exactly when its task key is in stepids. A miss sets false,
		// and a hit sets true and breaks, so later keys cannot undo it. For example, with stepids
		// [B, C], node C gets false after B, then true. An empty stepids leaves all nodes false.
		List<TaskNode> list=wfClient.findProcessSteps(wfid);
		for(int i=0;i<list.size();i++){
			if(stepids.length>0){
				for(String key:stepids){
					if(list.get(i).getTaskKey().equals(key)){
						list.get(i).setSfmr(true);
						break;
					}
					list.get(i).setSfmr(false);
				}
			}else{
				list.get(i).setSfmr(false);
			}
		}
		model.addAttribute("list", list);
		model.addAttribute("mrflag", mrflag);
		return "aman/checkNextNode";
	}
	
	@RequestMapping("/listd")
	@ResponseBody
	public List<TaskNode> listd(@RequestParam(value = "nid", required = true) String nid,@RequestParam(value = "wfid", required = false) String wfid){
		// "down" links offer the nodes the engine reports as jump targets; listu gives the "up"
		// back nodes.
		return wfClient.findJumpNodesByActivity(nid,wfid);
	}
	@RequestMapping("/listu")
	@ResponseBody
	public List<TaskNode> listu(@RequestParam(value = "nid", required = true) String nid,@RequestParam(value = "wfid", required = false) String wfid){
		return wfClient.findBackNodesByActivity(nid,wfid);
	}
	@RequestMapping("save")
	@ResponseBody
	public WebJsonResult save(@RequestParam(value = "dir", required = true) String dir,@RequestParam("ids") String[] ids,@RequestParam(value = "nid", required = true) String nid,@RequestParam(value = "wfid", required = false) String wfid) throws JsonProcessingException{
		// Any invalid input found by doSave is reported as "参数错误！".
		boolean res = doSave(dir,ids, nid, wfid);
		if(res){
			return success();
		}else{
			return error("参数错误！");
		}
	}
	private boolean doSave(String dir, String[] ids, String nid,String wfid) {
		// Only "up" and "down" are accepted as directions. Anything else, or a null ids array,
		// stores nothing.
		if ((ids == null) || (!"up".equals(dir) && !"down".equals(dir))) {
			return false;
		}
		List<ActivityEntity> actEntitys = new ArrayList<>();   // 保存至数据库
		// mActs starts as the stored links for this node and direction. Each requested id already
		// stored is removed from it and kept; each new id becomes a new entity. What is left in
		// mActs afterwards is deleted. For example, stored B,C with request C,D saves D, keeps C
		// and deletes B. A repeated id that was already stored is not found the second time, so it
		// is saved again as new.
		List<ActivityEntity> mActs = queryActs(wfid, nid, dir);       // 删除数据
		for (String id : ids) {
			boolean nc = true;
			for (ActivityEntity acts : mActs) {
				if (acts.getNextAct().equals(id)) {
					// Removing during the for-each is followed at once by break, so the iterator
					// is never advanced after the change.
					mActs.remove(acts); // 不需要删除的
					nc = false;
					break;
				}
			}
			if (nc) {
				ActivityEntity entity = new ActivityEntity();
				entity.setDir(dir);
				entity.setCurrAct(nid);
				entity.setWfid(wfid);
				entity.setNextAct(id);
				actEntitys.add(entity);
			}
		}
		
		((DefaultSecurityMgr)securityMgr).getActivityService().saveAuted(actEntitys);
		// Only stored links that the request no longer lists remain here, and they are deleted
		// after the new ones are saved.
		for (ActivityEntity up : mActs) {
			((DefaultSecurityMgr)securityMgr).getActivityService().delete(up);
		}
		
		return true;
	}
	private List<ActivityEntity> queryActs(String wfid, String nid,
			String dir) {
		return ((DefaultSecurityMgr)securityMgr).getActivityService().findOnes(wfid, nid, dir);
	}
	
	@RequestMapping("reload")
	@ResponseBody
	public WebJsonResult reload(@RequestParam(value = "dir", required = true) String dir,@RequestParam(value = "nid", required = true) String nid,@RequestParam(value = "wfid", required = false) String wfid) throws JsonProcessingException{
		List<ActivityEntity> mActs=queryActs(wfid, nid, dir);
		List<TaskNode> nodes =null;
		// Any direction other than "up" uses the jump nodes; unlike doSave, dir is not checked
		// here.
		if(dir.equals("up")){
			nodes=wfClient.findBackNodesByActivity(nid, wfid);
		}else{
			nodes=wfClient.findJumpNodesByActivity(nid, wfid);
		}
		if (mActs != null) {
			// ids holds, for each stored link, its position in nodes. Each link is searched over all
			// nodes, so their order does not matter. For example, nodes A,B,C with links B,C give
			// [1,2]. A link whose node is not found adds nothing.
			List<Integer> ids = new ArrayList<Integer>();
			for (int j = 0; j < mActs.size(); j++) {
				for (int i = 0; i < nodes.size(); i++) {
					if (mActs.get(j).getNextAct().equals(nodes.get(i).getTaskKey())) {
						ids.add(i);
						break;
					}
				}
			}
			WebJsonResult wr = success();
			wr.setAttr("ids", ids);
			return wr;
		}
		// Reached only when the stored-link query returns null. An empty result still gives
		// success with an empty ids list.
		return error("参数错误");
	}
	
	/**
	 * 查询流程信息List，供easyUI使用
	 * @param page
	 * @return
	 */
	@RequestMapping("/listl")
	@ResponseBody
	public List<ProcessDefinitionInfo> listl(SimplePageRequest page){
		List<ProcessDefinitionInfo> works = new ArrayList<ProcessDefinitionInfo>();
		// Paging comes straight from the request here, with no fixed row count as in main.
		wfClient.queryProcessDefinition(page.getRows(), page.getPage(), works);
		return works;
	}
	/**
	* 返回选择机构页面
	* @param model
	* @return
	*/
	@RequestMapping("/orgTree")
	public String orgTree(Model model,String orgs){
		// The earlier selection string is handed to the picker view unchanged; userTree and
		// roleTree do the same.
		model.addAttribute("orgs",orgs);
		return "aman/orgTree";
	}
	/**
	* 返回选择用户页面
	* @param model
	* @return
	*/
	@RequestMapping("/userTree")
	public String userTree(Model model,String  users){
		model.addAttribute("users",users);
		return "aman/userTree";
	}
	/**
	* 返回查看角色页面
	* @param model
	* @return
	*/
	@RequestMapping("/roleTree")
	public String roleTree(Model model,String roles){
		model.addAttribute("roles",roles);
		return "aman/roleTree";
	}
	
	/**
	* 返回查看岗位页面
	* @param model
	* @return
	*/
	@RequestMapping("/chooseGz")
	public String gz(Model model,String gzflag){
		model.addAttribute("gzflag",gzflag);
		return "aman/gz";
	}
	
	@RequestMapping("/showUserTree")
	@ResponseBody
	public List<NodeVo> showUserTree(String id,String[] users,String flag) {
		List<NodeVo> orgVos = new ArrayList<NodeVo>();
		// A null id starts from parent "00". Only the direct child orgs come back, each as an
		// open, non-leaf node whose children are its users; deeper orgs are not added.
		List<Org> orgs = securityMgr.orgService().findValidOrgsByPid(id==null?"00":id);
		NodeVo vo=null;
		for (Org org : orgs) {
			// Only OrgEntity instances become nodes, and an org with a null id is left out
			// entirely.
			if(org instanceof OrgEntity){
				vo = new NodeVo();
				vo.setId(org.getId());
				vo.setText(org.getName());
				vo.setParent(org.getPid());
				vo.setState("open");
				Map<String, String> attr = new HashMap<String, String>();
				attr.put("leaf", "false");
				vo.setAttributes(attr);
				List<NodeVo> corgVos = new ArrayList<>();// 存放用户的树
				if (org.getId() != null) {
					List<User> userlist = securityMgr.userService().findByOrg(org.getId());
					for (User u : userlist) {
						// A non-empty flag keeps only valid users, while an empty flag lists all
						// of them. In both branches, a user is checked when its id appears in
						// users.
						if(!StringUtils.isEmpty(flag)){
							if(u.getValid()){
								NodeVo cvo = new NodeVo();
								cvo.setId(u.getId());
								if(!StringUtils.isEmpty(users)){
									for (String s : users) {
										if (u.getId().equals(s)) {
											cvo.setChecked(true);
											break;
										}
										continue;
									}
								}
								cvo.setText(u.getName());
								cvo.setState("open");
								Map<String, String> attrs = new HashMap<String, String>();
								attrs.put("leaf", "true");
								cvo.setAttributes(attrs);
								corgVos.add(cvo);
							}
						}else{
							NodeVo cvo = new NodeVo();
							cvo.setId(u.getId());
							if(!StringUtils.isEmpty(users)){
								for (String s : users) {
									if (u.getId().equals(s)) {
										cvo.setChecked(true);
										break;
									}
									continue;
								}
							}
							cvo.setText(u.getName());
							cvo.setState("open");
							Map<String, String> attrs = new HashMap<String, String>();
							attrs.put("leaf", "true");
							cvo.setAttributes(attrs);
							corgVos.add(cvo);
						}
					}
					vo.setChildren(corgVos);
					orgVos.add(vo);
				}
			}
		}
		
		return orgVos;
	}
}
