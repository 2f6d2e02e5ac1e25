/*
 * Publishes web service operations that list a user's opinions, build organization and user tree
 * nodes, and send a text message as JSON. Each operation creates a fresh WsResult and fills it
 * inside a try block. On any exception it prints the stack trace, sets result code "3" and still
 * returns the result.
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.org.entity.OrgEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;

import org.springframework.beans.factory.annotation.Autowired;

@WebService(targetNamespace = "http://webservices.common.gkoa.xt.com/",
		portName = "CommonServicesPort",
		serviceName = "CommonService")
public class CommonWebService extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
    private OpinionService opinionService;
	
	/**
	 * The service result is cast to ArrayList, so a list of any other type throws here and ends in
	 * code "3".
	 */
	public WsResult queryGryj(String uid){
		WsResult ws = new WsResult();
		try {
			ArrayList<OpinionEntity> codes = (ArrayList<OpinionEntity>) opinionService.findOpinionByuserid(uid);
			ws.setOpinionList(codes);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * @param id（为空获取部门树，不为空获取其下的人员树）
	 */
	public WsResult queryUserTree(String id){
		WsResult ws = new WsResult();
		try {
			ArrayList<NodeVo> orgVos = new ArrayList<NodeVo>();
			// A null id falls back to parent id "00", and the user section below is then skipped.
			List<Org> orgs = this.securityMgr.orgService().findValidOrgsByPid(id == null ? "00" : id);
			Iterator orgIterator = orgs.iterator();

			while (orgIterator.hasNext()) {
				Org org = (Org) orgIterator.next();
				// Only OrgEntity instances become nodes, marked closed with leaf=false; other Org
				// types are skipped.
				if (org instanceof OrgEntity) {
					NodeVo vo = new NodeVo();
					vo.setId(org.getId());
					vo.setText(org.getName());
					vo.setParent(org.getPid());
					vo.setState("closed");
					Map<String, String> attr = new HashMap<String, String>();
					attr.put("leaf", "false");
					vo.setAttributes(attr);
					orgVos.add(vo);
				}
			}
			// For id "A" the flat list holds A's valid child orgs first, then A's own users as
			// open leaf nodes with no parent set.
			if(id!=null){
				List<User> users = null;
				users = this.securityMgr.userService().findByOrg(id);
				Iterator<User> u_iterator = users.iterator();
				while (u_iterator.hasNext()) {
					User u = u_iterator.next();
					NodeVo vo = new NodeVo();
					vo.setId(u.getId());
					vo.setText(u.getName());
					vo.setState("open");
					Map<String, String> attr = new HashMap<String, String>();
					attr.put("leaf", "true");
					vo.setAttributes(attr);
					orgVos.add(vo);
				}
			}
			ws.setNodeList(orgVos);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 部门树，每个部门下挂其人员作为子节点
	 */
	public WsResult queryUsersTree(String id){
		WsResult ws = new WsResult();
		try {
			ArrayList<NodeVo> orgVos = new ArrayList<NodeVo>();
			List<Org> orgs = this.securityMgr.orgService().findValidOrgsByPid(id == null ? "00" : id);
			Iterator orgIterator = orgs.iterator();
			while (orgIterator.hasNext()) {
				Org org = (Org) orgIterator.next();
				if (org instanceof OrgEntity) {
					NodeVo vo = new NodeVo();
					vo.setId(org.getId());
					vo.setText(org.getName());
					vo.setParent(org.getPid());
					vo.setState("closed");
					Map<String, String> attr = new HashMap<String, String>();
					attr.put("leaf", "false");
					vo.setAttributes(attr);
					// Unlike queryUserTree, users are nested under each child org with one
					// findByOrg call per org, and users of the org named by id itself are not
					// listed.
					if(org.getId()!=null){
						List<User> users = null;
						users = this.securityMgr.userService().findByOrg(org.getId());
						Iterator<User> u_iterator = users.iterator();
						List<NodeVo> childList=new ArrayList<NodeVo>();
						while (u_iterator.hasNext()) {
							User u = u_iterator.next();
							NodeVo nvo = new NodeVo();
							nvo.setId(u.getId());
							nvo.setText(u.getName());
							nvo.setState("open");
							Map<String, String> attrmap = new HashMap<String, String>();
							attrmap.put("leaf", "true");
							nvo.setAttributes(attrmap);
							childList.add(nvo);
						}
						vo.setChildren(childList);
					}
					orgVos.add(vo);
				}
			}
			ws.setNodeList(orgVos);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 拼装微信文本消息JSON并发送
	 */
	public WsResult sendWxMsg(String userid,String toparty,String agentid,String content){
		WsResult ws = new WsResult();
		try {
			StringBuilder sb=new StringBuilder();
			// Each append opens by closing the previous value's quote, so the field order must
			// stay as is; totag is always empty, msgtype is "text" and safe is "0".
			sb.append("{\"touser\": \"").append(escapeJson(userid));
			sb.append("\",\"toparty\": \"").append(escapeJson(toparty));
			sb.append("\",\"totag\": \"").append("");
			sb.append("\",\"msgtype\": \"").append("text");
			sb.append("\",\"agentid\": \"").append(escapeJson(agentid));
			sb.append("\",\"text\": {\"content\": \"").append(escapeJson(content));
			sb.append("\"},\"safe\":\"0\"}");
			String json = sb.toString();
			// Success leaves the result code untouched.
			sendWxmsg(json);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
}
