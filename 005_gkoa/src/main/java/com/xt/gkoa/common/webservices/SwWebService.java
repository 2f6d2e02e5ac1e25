/*
 * Exposes incoming-document (sw) records as a SOAP service: three paged list queries, a per-user
 * detail view, and three workflow actions (isLastStep, submit, back). Each list builds a JPA
 * Specification that combines optional case-insensitive text filters with an EXISTS subquery on
 * DataPermEntity rows for the caller, then maps each SwEntity into an SwVo with shortened display
 * fields and the current workflow step name. The actions all follow the same order: load the
 * entity, append an HTML-escaped opinion block to a field chosen by step name (and sometimes by
 * the user's roles), save the entity, rewrite the data-permission rows, and only then complete the
 * workflow task through WorkFlowEngineClient. Every public method catches all exceptions and
 * returns its WsResult with result code "3" instead of throwing.
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.swgl.entity.SwEntity;
import com.xt.gkoa.swgl.service.SwService;
import com.xt.gkoa.swgl.vo.SwVo;
import com.xt.gkoa.viewflag.entity.ViewflagEntity;
import com.xt.gkoa.viewflag.service.ViewflagService;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.wf.NextTask;
import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WfResult;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.data.entity.DataPermEntity;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.web.util.HtmlUtils;

/**
 * 收文WebService
 */
@WebService( targetNamespace = "http://webservices.common.gkoa.xt.com/", portName = "SwServicesPort", serviceName = "SwService")
public class SwWebService extends BaseWebCtl{
	/**
	 * Runs the paged Specification queries for the three list methods; each call passes
	 * SwEntity.class and a page request built from the caller's SimplePageRequest.
	 */
	@Autowired
	private QueryService query;
	/**
	 * Loads SwEntity records by id and saves them with the acting user id after opinions are
	 * appended.
	 */
	@Autowired
	private SwService swService;
	/**
	 * Workflow engine client, used to read a document's work items and task nodes and to complete
	 * tasks with a SubmitInfo.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	/**
	 * Read only by queryDb, which uses it to set the per-item viewflag.
	 */
	@Autowired
	private ViewflagService viewflagService;
	/**
	 * Used only by submit, at the "登记" step, to store a day-count reminder for the document.
	 */
	@Autowired
	private BltxService bltxService;
	/**
	 * 审核收文列表查询
	 * @param page 实体
	 * @param no 来文字号
	 * @param company 来文单位
	 * @param title 来文标题
	 * @param uid 用户id
	 * @return
	 */
	public WsResult queryDb(SimplePageRequest page,final String no,final String company,final String title,final String uid){
		// The same instance is returned on success and on failure; after an exception it carries
		// result code "3" and no sw list.
		final WsResult ws = new WsResult();
		try {
			// jpa条件
			Specification<SwEntity> spec = new Specification<SwEntity>() {
				// Each non-empty filter adds an upper-cased LIKE with wildcards on both sides, so
				// matching ignores case and finds the text anywhere in the column; empty filters
				// add nothing.
				public Predicate toPredicate(Root<SwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if (!StringUtils.isEmpty(no)) {
						// Example: no = "ab-1" produces the pattern "%AB-1%", compared against
						// UPPER(no).
						list.add(cb.like(cb.upper(root.get("no").as(String.class)),new StringBuilder("%").append(no.toUpperCase()).append("%").toString()));
					}
					if (!StringUtils.isEmpty(company)) {
						list.add(cb.like(cb.upper(root.get("company").as(String.class)),new StringBuilder("%").append(company.toUpperCase()).append("%").toString()));
					}
					if (!StringUtils.isEmpty(title)) {
						list.add(cb.like(cb.upper(root.get("title").as(String.class)),new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
					}
					// The EXISTS subquery restricts results to documents that have at least one
					// DataPermEntity row whose busskey equals the document id, for this uid, with
					// text2 "ready", dataType "sw" and oper "1". Several such rows for one
					// document still yield the document once.
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class),dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "sw"));
					subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
					subquery.where(subQueryPredicates.toArray(new Predicate[0]));
					list.add(cb.exists(subquery));
					// Documents whose recordStatus is "9" are excluded from this list and from the
					// other two lists.
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.toArray(new Predicate[0]));
				}
			};
			// Overwrites whatever sort the caller sent, so every page is ordered by swdate, newest
			// first, before toPageRequest converts it.
			page.setOrder("desc");
			page.setSort("swdate");
			Page<SwEntity> list = query.findAll(spec,toPageRequest(page), SwEntity.class); 
			ArrayList<SwVo> voList = new ArrayList<>();
			for(SwEntity entity:list){
				SwVo vo = new SwVo();
				// Passing uid limits the returned work items to this user; only the first item is
				// used for the status and the viewflag lookup.
				List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), uid);
				if(entity!=null){
					BeanUtils.copyProperties(entity, vo);
					if(wlist!=null&&wlist.size()>0){
						vo.setStatus(wlist.get(0).getStepName());
						// viewflag becomes "1" when any row exists for this document, step and
						// user, and "0" when none does. It stays null when the user has no work
						// item, and the comparator below then treats that as "1".
						List<ViewflagEntity> viewflagList  = viewflagService.queryViewflag(vo.getId(), wlist.get(0).getStepName(), uid);
						if(viewflagList!=null&&viewflagList.size()>0){
							vo.setViewflag("1");
						}else{
							vo.setViewflag("0");
						}
					}
					// swdate is copied into the VO as its toString form only when it is non-empty;
					// otherwise the VO keeps whatever BeanUtils.copyProperties put there.
					if(!StringUtils.isEmpty(entity.getSwdate())){
						vo.setSwdate(entity.getSwdate().toString());
					}
					// Display copies are cut to 16 characters plus "...". Example: a 20-character
					// swnum becomes its first 16 characters followed by "...", 19 characters in
					// all; a 16-character value is kept whole.
					if(entity.getSwnum().length()>16){
						vo.setCxswnum(new StringBuilder(entity.getSwnum().substring(0,16)).append("...").toString());
					}else{
						vo.setCxswnum(entity.getSwnum());
					}
					// An empty or null number is copied through unchanged rather than being
					// truncated.
					if(!StringUtils.isEmpty(entity.getNo())){
						if(entity.getNo().length()>16){
							vo.setCxno(new StringBuilder(entity.getNo().substring(0,16)).append("...").toString());
						}else{
							vo.setCxno(entity.getNo());
						}
					}else{
						vo.setCxno(entity.getNo());
					}
					// Title and company use a shorter 10-character limit, so a 12-character title
					// shows as 10 characters plus "...".
					if(entity.getTitle().length()>10){
						vo.setCxtitle(new StringBuilder(entity.getTitle().substring(0,10)).append("...").toString());
					}else{
						vo.setCxtitle(entity.getTitle());
					}
					if(entity.getCompany().length()>10){
						vo.setCxcompany(new StringBuilder(entity.getCompany().substring(0,10)).append("...").toString());
					}else{
						vo.setCxcompany(entity.getCompany());
					}
					voList.add(vo);
				}
			}
			// The sort runs only over the items of the current page, after paging by swdate, so it
			// reorders within a page but never moves items across pages.
			Collections.sort(voList, new Comparator<SwVo>(){
				@Override
				public int compare(SwVo v1, SwVo v2) {
					// Null flags are written back into the VOs themselves, so items with no work
					// item are returned showing "1", not null.
					if(v2.getViewflag()==null){
						v2.setViewflag("1");
					}
					if(v1.getViewflag()==null){
						v1.setViewflag("1");
					}
					// Because "0" sorts before "1", items the user has not viewed at the current
					// step come first. Example: flags "1" and "0" give a positive result, so the
					// "0" item is placed first; equal flags fall back to addDate with v2 and v1
					// swapped, so newer additions come first.
					int flag = v1.getViewflag().compareTo(v2.getViewflag());
					if(flag==0){
						return v2.getAddDate().compareTo(v1.getAddDate());
					}else{
						return flag;
					}
				}	
			});
			ws.setSwList(voList);
			return ws;
		} catch (Exception e) {
			e.printStackTrace();
			// A caller can tell failure from an empty list only by this result code.
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 已办收文列表查询
	 * @param page 实体
	 * @param no 来文字号
	 * @param company 来文单位
	 * @param title 来文标题
	 * @param uid 用户id
	 * @return
	 */
	public WsResult queryYb(SimplePageRequest page,final String no,final String company,final String title,final String uid){
		final WsResult ws = new WsResult();
		try {
			// jpa条件
			Specification<SwEntity> spec = new Specification<SwEntity>() {
				// Same text filters as queryDb, but the subquery requires oper "2" and has no
				// text2 condition, so it selects a different set of permission rows for the user.
				public Predicate toPredicate(Root<SwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if (!StringUtils.isEmpty(no)) {
						list.add(cb.like(cb.upper(root.get("no").as(String.class)),new StringBuilder("%").append(no.toUpperCase()).append("%").toString()));
					}
					if (!StringUtils.isEmpty(company)) {
						list.add(cb.like(cb.upper(root.get("company").as(String.class)),new StringBuilder("%").append(company.toUpperCase()).append("%").toString()));
					}
					if (!StringUtils.isEmpty(title)) {
						list.add(cb.like(cb.upper(root.get("title").as(String.class)),new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
					}
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class),dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "sw"));
					subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "2"));
					subquery.where(subQueryPredicates.toArray(new Predicate[0]));
					list.add(cb.exists(subquery));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.toArray(new Predicate[0]));
				}
			};
			page.setOrder("desc");
			page.setSort("swdate");
			Page<SwEntity> list = query.findAll(spec,toPageRequest(page), SwEntity.class); 
			ArrayList<SwVo> voList = new ArrayList<>();
			for(SwEntity entity:list){
				SwVo vo = new SwVo();
				// A null user asks for the document's work items without narrowing them to the
				// caller, so the status reflects whoever currently holds the document.
				List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
				if(entity!=null){
					BeanUtils.copyProperties(entity, vo);
					if(wlist!=null&&wlist.size()>0){
						vo.setStatus(wlist.get(0).getStepName());
					}else{
						// When the document has no open work item, the status shows "完成" rather
						// than a step name.
						vo.setStatus("完成");
					}
					if(!StringUtils.isEmpty(entity.getSwdate())){
						vo.setSwdate(entity.getSwdate().toString());
					}
					if(entity.getSwnum().length()>16){
						vo.setCxswnum(new StringBuilder(entity.getSwnum().substring(0,16)).append("...").toString());
					}else{
						vo.setCxswnum(entity.getSwnum());
					}
					if(!StringUtils.isEmpty(entity.getNo())){
						if(entity.getNo().length()>16){
							vo.setCxno(new StringBuilder(entity.getNo().substring(0,16)).append("...").toString());
						}else{
							vo.setCxno(entity.getNo());
						}
					}else{
						vo.setCxno(entity.getNo());
					}
					if(entity.getTitle().length()>10){
						vo.setCxtitle(new StringBuilder(entity.getTitle().substring(0,10)).append("...").toString());
					}else{
						vo.setCxtitle(entity.getTitle());
					}
					if(entity.getCompany().length()>10){
						vo.setCxcompany(new StringBuilder(entity.getCompany().substring(0,10)).append("...").toString());
					}else{
						vo.setCxcompany(entity.getCompany());
					}
					voList.add(vo);
				}
			}
			ws.setSwList(voList);
			return ws;
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 所有收文列表查询
	 * @param page 实体
	 * @param no 来文字号
	 * @param company 来文单位
	 * @param title 来文标题
	 * @param uid 用户id
	 * @return
	 */
	public WsResult querySy(SimplePageRequest page,final String no,final String company,final String title,final String uid){
		final WsResult ws = new WsResult();
		try {
			// jpa条件
			Specification<SwEntity> spec = new Specification<SwEntity>() {
				// Matches permission rows with text2 "ready" and dataType "sw" for the user
				// whatever their oper value, so it covers the documents of both queryDb and
				// queryYb.
				public Predicate toPredicate(Root<SwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if (!StringUtils.isEmpty(no)) {
						list.add(cb.like(cb.upper(root.get("no").as(String.class)),new StringBuilder("%").append(no.toUpperCase()).append("%").toString()));
					}
					if (!StringUtils.isEmpty(company)) {
						list.add(cb.like(cb.upper(root.get("company").as(String.class)),new StringBuilder("%").append(company.toUpperCase()).append("%").toString()));
					}
					if (!StringUtils.isEmpty(title)) {
						list.add(cb.like(cb.upper(root.get("title").as(String.class)),new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
					}
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class),dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "sw"));
					subquery.where(subQueryPredicates.toArray(new Predicate[0]));
					list.add(cb.exists(subquery));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.toArray(new Predicate[0]));
				}
			};
			page.setOrder("desc");
			page.setSort("swdate");
			Page<SwEntity> list = query.findAll(spec,toPageRequest(page), SwEntity.class); 
			ArrayList<SwVo> voList = new ArrayList<>();
			for(SwEntity entity:list){
				SwVo vo = new SwVo();
				List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
				if(entity!=null){
					BeanUtils.copyProperties(entity, vo);
					if(wlist!=null&&wlist.size()>0){
						vo.setStatus(wlist.get(0).getStepName());
					}else{
						vo.setStatus("完成");
					}
					// isDone ends as "1" if any of the user's rows for this document has oper "1",
					// and as "2" if rows exist but none has it. Example: opers ["2","1"] first set
					// "2" and then "1" and stop, so the result is "1". With no rows, isDone stays
					// unset.
					List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(entity.getId(),uid);
					if(alist!=null&&alist.size()>0){
						for(DataPerm dataPerm: alist){
							if(dataPerm.getOper().equals("1")){
								vo.setIsDone("1");
								break;
							}else{
								vo.setIsDone("2");
							}
						}
					}
					if(!StringUtils.isEmpty(entity.getSwdate())){
						vo.setSwdate(entity.getSwdate().toString());
					}
					if(entity.getSwnum().length()>16){
						vo.setCxswnum(new StringBuilder(entity.getSwnum().substring(0,16)).append("...").toString());
					}else{
						vo.setCxswnum(entity.getSwnum());
					}
					if(!StringUtils.isEmpty(entity.getNo())){
						if(entity.getNo().length()>16){
							vo.setCxno(new StringBuilder(entity.getNo().substring(0,16)).append("...").toString());
						}else{
							vo.setCxno(entity.getNo());
						}
					}else{
						vo.setCxno(entity.getNo());
					}
					if(entity.getTitle().length()>10){
						vo.setCxtitle(new StringBuilder(entity.getTitle().substring(0,10)).append("...").toString());
					}else{
						vo.setCxtitle(entity.getTitle());
					}
					if(entity.getCompany().length()>10){
						vo.setCxcompany(new StringBuilder(entity.getCompany().substring(0,10)).append("...").toString());
					}else{
						vo.setCxcompany(entity.getCompany());
					}
					voList.add(vo);
				}
			}
			ws.setSwList(voList);
			return ws;
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 收文查看
	 * @param id 实体id
	 * @param uid 用户id
	 */
	public WsResult view(String id,String uid){
		WsResult ws = new WsResult();
		try {
			ws.setSwEntity(swService.findOne(id));//收文实体
			//待办项信息
			List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, uid);
			// Only the first of the user's work items drives taskId, stepName and the flags. When
			// the user has none, only canBack and yjFlag are set, both to false.
			if(wfList.size()>0){
				WorkItem wt = wfList.get(0);//获取待办项
				ws.setTaskId(wt.getTaskId());//获取任务id
				ws.setStepName(wt.getStepName());//获取节点名称
				// Receives the same document id, step name and user that queryDb passes to
				// queryViewflag when it computes the list's viewflag.
				saveViewflag(id,wt.getStepName(),uid);//更新闪烁标记
				//收文流程最后一步且不是hb、cb节点时，parallel为false；否则取待办项的parallel
				TaskNode node = wfClient.findTaskNodeByTaskId(wt.getTaskId());//获取节点信息
				// Example: the last task of process "sw" with task key "zb" gives parallel false,
				// while task key "hb" or "cb", a task that is not last, or another process key
				// takes the work item's own parallel value.
				if (node.getLastTask() && "sw".equals(node.getProcessKey()) && !"hb".equals(node.getTaskKey()) && !"cb".equals(node.getTaskKey())) {//获取是否是处理后结束流程的节点
					ws.setParallel(false);//处理后不是重复节点，结束流程
				} else {
					ws.setParallel(wt.isParallel());//处理后是重复节点，不结束流程
				}
				// canBack and yjFlag are both true at every step except "登记", where both are
				// false.
				if(!"登记".equals(wt.getStepName())){//如果不是登记步骤，可以退回办理
					ws.setCanBack(true);
				}else{
					ws.setCanBack(false);
				}
				if("登记".equals(wt.getStepName())){//如果是登记步骤，不填写意见
					ws.setYjFlag(false);
				}else{
					ws.setYjFlag(true);
				}
				//记录意见类型
				String yjType="";
				if("部门办理".equals(ws.getStepName())){
					List<Role> roleList = securityMgr.roleService().findByUserId(uid);//获取当前部门办理步骤用户拥有的角色
					roleList = onlyOpinionRole(roleList);
					for (Role role : roleList) {
						if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
							yjType = "1";
						}else if("科员".equals(role.getName())){
							yjType = "2";
						}else if("分管领导".equals(role.getName())){
							yjType = "3";
						}else if("局领导".equals(role.getName())&&"402881e44e86c26d014e86c8062b0004".equals(uid)){
							yjType = "4";
						}else{
							yjType = "2";//这里是以默认为主，以防操作员的角色没有包括为准则
						}
					}
				}else if("办理".equals(ws.getStepName())){
					List<Role> roleList = securityMgr.roleService().findByUserId(uid);//获取当前部门办理步骤用户拥有的角色
					roleList = onlyOpinionRole(roleList);
					for (Role role : roleList) {
						if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
							yjType = "1";
						}else if("科员".equals(role.getName())){
							yjType = "2";
						}else if("分管领导".equals(role.getName())){
							yjType = "3";
						}else if("局领导".equals(role.getName())&&"402881e44e86c26d014e86c8062b0004".equals(uid)){
							yjType = "4";
						}else{
							yjType = "2";//这里是以默认为主，以防操作员的角色没有包括为准则
						}
					}
				}else if("分管领导批示".equals(ws.getStepName())){
					yjType = "3";
				}else if("领导批示".equals(ws.getStepName())){
					yjType = "4";
				}
				ws.setYjtype(yjType);
			}else{
				ws.setCanBack(false);
				ws.setYjFlag(false);
			}
			//查询当前用户的数据权限，设置是否已办标记
			List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(id,uid);
			if(alist!=null&&alist.size()>0){
				for(DataPerm dataPerm: alist){
					if(dataPerm.getOper().equals("1")){
						ws.setIsDone("1");
						System.out.println("1swviewwebservice:"+ws.getIsDone());
						return ws;
					}else{
						ws.setIsDone("2");
						System.out.println("2swviewwebservice:"+ws.getIsDone());
					}
				}
				return ws;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 判断收文办理是否是最后一步
	 * @param taskId 当前任务节点id
	 * @param wfid 未使用
	 * @param id 实体id
	 * @param yj 意见
	 * @param uid 用户id
	 * @param sfjs 是否结束
	 */
	// 与其他服务的同名操作参数不同：请求包装类按服务命名，全部服务在同一JVM中发布时不冲突
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.sw.IsLastStep")
	public WsResult isLastStep(String taskId,String wfid,String id,String yj,String uid,String sfjs){
		WsResult ws = new WsResult();
		
		try {
			// The node's processKey and taskKey select the WfConfigEntity. If securityMgr is not a
			// DefaultSecurityMgr, the cast below throws and the catch returns code "3" with
			// trueorfalse true.
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);//获取节点信息
			//判断流程是否完成 
			DefaultSecurityMgr dsm=(DefaultSecurityMgr)securityMgr;
			WfConfigEntity config=dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
			// Config type "2" completes the task straight to the end node and writes no opinion
			// into the entity, even when yj is given.
			if("2".equals(config.getType())){//如果类型是2，就完成流程
				//如果是结束流程
				SubmitInfo info = new SubmitInfo();
				info.setCurrUserId(uid);
				info.getTaskVariables().put("s_sender_id", uid);
				info.getTaskVariables().put("s_sender_name", securityMgr.userService().findById(uid).getName());
				info.getTaskVariables().put("s_sender_org_id", securityMgr.userService().findById(uid).getOrg());
				info.getTaskVariables().put("s_sender_org_name", securityMgr.userService().findById(uid).getOrgName());
				info.getTaskVariables().put("s_send_time", new Date());
				info.setTaskId(taskId);
				info.setBizName("结束的收文记录");
				// "_end" is the step name passed to the engine to finish the process; the
				// SubmitInfo carries no handlers and no remark.
				info.setNextStep("_end");
				wfClient.complete(info);
				//更新当前人状态为已办
				saveDataPerm(id, uid, true, "sw", null, null);
				//删除同等级的待办数据
				List<DataPermEntity> list = getList(id, "sw", config.getTaskKey(), false);
				if(list!=null){
					for(DataPermEntity dataPermEntity:list){
						securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
					}
				}
				// false tells the caller the step was fully handled here and no separate submit is
				// needed.
				ws.setTrueorfalse(false);
				return ws;
			}else{
				//如果不是结束流程，判断是否该结束流程
				SubmitInfo info = new SubmitInfo();
				User user = securityMgr.userService().findById(uid); //获取提交人的信息
				info.setCurrUserId(user.getId());
				info.getTaskVariables().put("s_sender_id", user.getId());
				info.getTaskVariables().put("s_sender_name", user.getName());
				info.getTaskVariables().put("s_sender_org_id", user.getOrg());
				info.getTaskVariables().put("s_sender_org_name", user.getOrgName());
				info.getTaskVariables().put("s_send_time", new Date());
				// Only the work item whose taskId matches the argument is used. The loop breaks at
				// the first match, and if none matches, wr stays an empty WorkItem and isParallel
				// stays false.
				boolean isParallel = false;//是否是动态分支
				List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, uid);//获取待办项信息
				WorkItem wr = new WorkItem();
				for (WorkItem workItem : wfList) {
					if (taskId.equals(workItem.getTaskId())) {
						isParallel = workItem.isParallel();
						wr = workItem;
						break;
					}
				}
				// Example: a parallel item with sfjs "tj" returns true at once, having saved no
				// opinion and completed nothing; with sfjs "js" processing continues and the task
				// is completed here.
				if(isParallel||node.getLastTask()){
					//动态分支或最后一步时，不是结束流程就不在此办理，返回true
					if(!"js".equals(sfjs)){
						ws.setTrueorfalse(true);
						return ws;
					}
				}
				info.setCurrUserId(uid);
				info.getTaskVariables().put("s_sender_id", uid);
				info.getTaskVariables().put("s_sender_name", securityMgr.userService().findById(uid).getName());
				info.getTaskVariables().put("s_sender_org_id", securityMgr.userService().findById(uid).getOrg());
				info.getTaskVariables().put("s_sender_org_name", securityMgr.userService().findById(uid).getOrgName());
				info.getTaskVariables().put("s_send_time", new Date());
				SwEntity sw = swService.findOne(id);
				// The pattern ends with a space, so the date in the signature block is followed by
				// one blank.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
				// The workflow remark gets the raw text, while the copy stored in the entity is
				// HTML-escaped on the next line. A null yj becomes "" in both.
				info.setHandleRemark(yj==null?"":yj);
				info.setHandleResult("通过");
				// Escaping stops opinion text from injecting markup into the stored HTML. Example:
				// "<b>ok</b>" is stored as "&lt;b&gt;ok&lt;/b&gt;".
				yj = HtmlUtils.htmlEscape(yj==null?"":yj);
				// One block: the opinion left-aligned, then the user's name and the date
				// right-aligned. Each opinion field collects these blocks in submit order.
				String str = "<div style = 'float:left;width:100%;text-align: left;'>"+yj+"</div><div style = 'float:left;width:100%;text-align: right;'>"+securityMgr.userService().findById(uid).getName()+"<br/>"+formatter.format(new Date())+"</div>";
				// The target field is picked by the matched work item's step name. If no branch
				// matches, the entity is still saved below without a new opinion.
				if("拟办".equals(wr.getStepName())){
					if(StringUtils.isEmpty(sw.getYbopinion())){
						sw.setYbopinion(str);
					}else{
						sw.setYbopinion(sw.getYbopinion()+str);
					}
				}else if("部门办理".equals(wr.getStepName())){//根据登录人角色，写入到相应角色的意见中
					List<Role> roleList = securityMgr.roleService().findByUserId(uid);//获取当前部门办理步骤用户拥有的角色
					roleList = onlyOpinionRole(roleList);
					// Each remaining role appends the block once, so a user left with two roles
					// would write the same opinion to two fields, or twice to one. onlyOpinionRole
					// cuts the list to one role whenever opinionRole finds one.
					for (Role role : roleList) {
						if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
							if(StringUtils.isEmpty(sw.getBmopinion())){
								sw.setBmopinion(str);
							}else{
								sw.setBmopinion(sw.getBmopinion()+str);
							}
						}else if("科员".equals(role.getName())){
							if(StringUtils.isEmpty(sw.getBlopinion())){
								sw.setBlopinion(str);
							}else{
								sw.setBlopinion(sw.getBlopinion()+str);
							}
						}else if("分管领导".equals(role.getName())){
							if(StringUtils.isEmpty(sw.getFgldinstructions())){
								sw.setFgldinstructions(str);
							}else{
								sw.setFgldinstructions(sw.getFgldinstructions()+str);
							}
						}else if("局领导".equals(role.getName())&&"402881e44e86c26d014e86c8062b0004".equals(uid)){
							if(StringUtils.isEmpty(sw.getLdinstructions())){
								sw.setLdinstructions(str);
							}else{
								sw.setLdinstructions(sw.getLdinstructions()+str);
							}
						}else{//这里是以默认为主，以防操作员的角色没有包括为准则
							if(StringUtils.isEmpty(sw.getBlopinion())){
								sw.setBlopinion(str);
							}else{
								sw.setBlopinion(sw.getBlopinion()+str);
							}
						}
					}
				}else if("分管领导批示".equals(wr.getStepName())){//根据流程节点写入相应意见
					if(StringUtils.isEmpty(sw.getFgldinstructions())){
						sw.setFgldinstructions(str);
					}else{
						sw.setFgldinstructions(sw.getFgldinstructions()+str);
					}
				}else if("领导批示".equals(wr.getStepName())){//根据流程节点写入相应意见
					if(StringUtils.isEmpty(sw.getLdinstructions())){
						sw.setLdinstructions(str);
					}else{
						sw.setLdinstructions(sw.getLdinstructions()+str);
					}
				}else if("会办".equals(wr.getStepName())){//根据流程节点写入相应意见
					if(StringUtils.isEmpty(sw.getOpinion())){
						sw.setOpinion(str);
					}else{
						sw.setOpinion(sw.getOpinion()+str);
					}
				}else if("承办".equals(wr.getStepName())){//根据流程节点写入相应意见
					if(StringUtils.isEmpty(sw.getOpinion())){
						sw.setOpinion(str);
					}else{
						sw.setOpinion(sw.getOpinion()+str);
					}
				}else if("文书处理".equals(wr.getStepName())){//根据流程节点写入相应意见
					if(StringUtils.isEmpty(sw.getRemarks())){
						sw.setRemarks(str);
					}else{
						sw.setRemarks(sw.getRemarks()+str);
					}
				}else if("办理".equals(wr.getStepName())){//根据登录人角色，写入到相应角色的意见中
					List<Role> roleList = securityMgr.roleService().findByUserId(uid);//获取当前办理步骤用户拥有的角色
					roleList = onlyOpinionRole(roleList);
					for (Role role : roleList) {
						if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
							if(StringUtils.isEmpty(sw.getBmopinion())){
								sw.setBmopinion(str);
							}else{
								sw.setBmopinion(sw.getBmopinion()+str);
							}
						}else if("科员".equals(role.getName())){
							if(StringUtils.isEmpty(sw.getBlopinion())){
								sw.setBlopinion(str);
							}else{
								sw.setBlopinion(sw.getBlopinion()+str);
							}
						}else if("分管领导".equals(role.getName())){
							if(StringUtils.isEmpty(sw.getFgldinstructions())){
								sw.setFgldinstructions(str);
							}else{
								sw.setFgldinstructions(sw.getFgldinstructions()+str);
							}
						}else if("局领导".equals(role.getName())&&"402881e44e86c26d014e86c8062b0004".equals(uid)){//如果是局领导
							if(StringUtils.isEmpty(sw.getLdinstructions())){
								sw.setLdinstructions(str);
							}else{
								sw.setLdinstructions(sw.getLdinstructions()+str);
							}
						}else{//这里是以默认为主，以防操作员的角色没有包括为准则
							if(StringUtils.isEmpty(sw.getBlopinion())){
								sw.setBlopinion(str);
							}else{
								sw.setBlopinion(sw.getBlopinion()+str);
							}
						}
					}
				}
				// The entity is saved before the permission rows change and before the engine
				// call. An exception in complete therefore leaves the opinion saved while the task
				// stays open.
				swService.save(sw,uid);//保存实体信息
				//更新当前人状态为已办
				saveDataPerm(id, uid, true, "sw", null, "ready");
				updateStatus(id, false,uid);
				// An empty next step with null handlers leaves the choice of the next node and its
				// assignees to the engine.
				info.setNextStep("");
				List<String> users = null;
				info.setHandlers(users);
				info.setTaskId(wr.getTaskId());
				info.setBizName("审核过的收文记录");
				WfResult wf = wfClient.complete(info);
				//将待办消息保存到表当中,
				if("js".equals(sfjs)){
					// Only with sfjs "js" at a last task that returns at least one next task: the
					// first NextTask's assignee gets a permission row under the current task key,
					// plus a reminder with no day count.
					if(node.getLastTask()&&wf.getNextInfo().size()>0){//如果该节点是最后一步,并且跳出多人节点需要选定待办人
						String touserid=((NextTask)wf.getNextInfo().get(0)).getAssignee();
						//保存被跳转的人为待办
						saveDataPerm(id, touserid, false, "sw", node.getTaskKey(), "ready");
						inserttx(null, touserid, node.getTaskKey(), "有一条待办收文需要处理，来文标题："+sw.getTitle()+",[点击查看|"+Constants.SERVER_URL+"]", "您有一条待办收文已超出办理期限，请尽快办理！来文标题："+sw.getTitle(), id,Constants.SHOUWEN);		
					}
				}
				ws.setTrueorfalse(false);
				ws.setParallel(isParallel);
				return ws;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		// Reached only after an exception, so a failure reports result code "3" together with
		// trueorfalse true.
		ws.setTrueorfalse(true);
		return ws;
	}
	/**
	 * 提交
	 * @param id 实体
	 * @param step 步骤
	 * @param yj 意见
	 * @param usersStr 用户
	 * @param days 提示
	 * @param uid 用户id
	 * @param taskId 任务id
	 * @throws UnsupportedEncodingException 
	 */
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.sw.Submit")
	public WsResult submit(String id,String step,String yj,String usersStr,String days,String uid,String taskId) throws UnsupportedEncodingException{
		// Unlike back, this uses the work item whose taskId matches and chooses opinion fields by
		// role. It always completes the task toward the given step with the decoded users as
		// handlers.
		WsResult ws = new WsResult();
		try {
			//流程信息处理
			SubmitInfo info = new SubmitInfo();
			info.setCurrUserId(uid);
			info.getTaskVariables().put("s_sender_id", uid);
			info.getTaskVariables().put("s_sender_name", securityMgr.userService().findById(uid).getName());
			info.getTaskVariables().put("s_sender_org_id", securityMgr.userService().findById(uid).getOrg());
			info.getTaskVariables().put("s_sender_org_name", securityMgr.userService().findById(uid).getOrgName());
			info.getTaskVariables().put("s_send_time", new Date());
			boolean isParallel = false;//是否是动态分支流程
			List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, uid);//获取待办项信息
			WorkItem wr = new WorkItem();
			// No break here, so if several work items share the taskId the last one wins. With no
			// match, wr stays an empty WorkItem and wr.getTaskId() is passed to complete.
			for (WorkItem workItem : wfList) {
				if (taskId.equals(workItem.getTaskId())) {
					isParallel = workItem.isParallel();
					wr = workItem;
				}
			}
			SwEntity sw = swService.findOne(id);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
			info.setHandleRemark(yj==null?"":yj);
			info.setHandleResult("通过");
			yj = HtmlUtils.htmlEscape(yj==null?"":yj);
			String str = "<div style = 'float:left;width:100%;text-align: left;'>"+yj+"</div><div style = 'float:left;width:100%;text-align: right;'>"+securityMgr.userService().findById(uid).getName()+"<br/>"+formatter.format(new Date())+"</div>";
			if("拟办".equals(wr.getStepName())){
				if(StringUtils.isEmpty(sw.getYbopinion())){
					sw.setYbopinion(str);
				}else{
					sw.setYbopinion(sw.getYbopinion()+str);
				}
			}else if("部门办理".equals(wr.getStepName())){//根据登录人角色，写入到相应角色的意见中
				List<Role> roleList = securityMgr.roleService().findByUserId(uid);//获取当前部门办理步骤用户拥有的角色
				roleList = onlyOpinionRole(roleList);
				// Same role-to-field mapping as in isLastStep: section-chief roles go to
				// bmopinion, "科员" and any unlisted role to blopinion, "分管领导" to fgldinstructions,
				// and "局领导" for the fixed id to ldinstructions.
				for (Role role : roleList) {
					if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getBmopinion())){
							sw.setBmopinion(str);
						}else{
							sw.setBmopinion(sw.getBmopinion()+str);
						}
					}else if("科员".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getBlopinion())){
							sw.setBlopinion(str);
						}else{
							sw.setBlopinion(sw.getBlopinion()+str);
						}
					}else if("分管领导".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getFgldinstructions())){
							sw.setFgldinstructions(str);
						}else{
							sw.setFgldinstructions(sw.getFgldinstructions()+str);
						}
					}else if("局领导".equals(role.getName())&&"402881e44e86c26d014e86c8062b0004".equals(uid)){
						if(StringUtils.isEmpty(sw.getLdinstructions())){
							sw.setLdinstructions(str);
						}else{
							sw.setLdinstructions(sw.getLdinstructions()+str);
						}
					}else{//这里是以默认为主，以防操作员的角色没有包括为准则
						if(StringUtils.isEmpty(sw.getBlopinion())){
							sw.setBlopinion(str);
						}else{
							sw.setBlopinion(sw.getBlopinion()+str);
						}
					}
				}
			}else if("分管领导批示".equals(wr.getStepName())){//根据流程节点写入相应意见
				if(StringUtils.isEmpty(sw.getFgldinstructions())){
					sw.setFgldinstructions(str);
				}else{
					sw.setFgldinstructions(sw.getFgldinstructions()+str);
				}
			}else if("领导批示".equals(wr.getStepName())){//根据流程节点写入相应意见
				if(StringUtils.isEmpty(sw.getLdinstructions())){
					sw.setLdinstructions(str);
				}else{
					sw.setLdinstructions(sw.getLdinstructions()+str);
				}
			}else if("会办".equals(wr.getStepName())){//根据流程节点写入相应意见
				if(StringUtils.isEmpty(sw.getOpinion())){
					sw.setOpinion(str);
				}else{
					sw.setOpinion(sw.getOpinion()+str);
				}
			}else if("承办".equals(wr.getStepName())){//根据流程节点写入相应意见
				if(StringUtils.isEmpty(sw.getOpinion())){
					sw.setOpinion(str);
				}else{
					sw.setOpinion(sw.getOpinion()+str);
				}
			}else if("文书处理".equals(wr.getStepName())){//根据流程节点写入相应意见
				if(StringUtils.isEmpty(sw.getRemarks())){
					sw.setRemarks(str);
				}else{
					sw.setRemarks(sw.getRemarks()+str);
				}
			}else if("办理".equals(wr.getStepName())){//根据登录人角色，写入到相应角色的意见中
				List<Role> roleList = securityMgr.roleService().findByUserId(uid);//获取当前办理步骤用户拥有的角色
				roleList = onlyOpinionRole(roleList);
				for (Role role : roleList) {
					if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getBmopinion())){
							sw.setBmopinion(str);
						}else{
							sw.setBmopinion(sw.getBmopinion()+str);
						}
					}else if("科员".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getBlopinion())){
							sw.setBlopinion(str);
						}else{
							sw.setBlopinion(sw.getBlopinion()+str);
						}
					}else if("分管领导".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getFgldinstructions())){
							sw.setFgldinstructions(str);
						}else{
							sw.setFgldinstructions(sw.getFgldinstructions()+str);
						}
					}else if("局领导".equals(role.getName())&&"402881e44e86c26d014e86c8062b0004".equals(uid)){//如果是局领导
						if(StringUtils.isEmpty(sw.getLdinstructions())){
							sw.setLdinstructions(str);
						}else{
							sw.setLdinstructions(sw.getLdinstructions()+str);
						}
					}else{//这里是以默认为主，以防操作员的角色没有包括为准则
						if(StringUtils.isEmpty(sw.getBlopinion())){
							sw.setBlopinion(str);
						}else{
							sw.setBlopinion(sw.getBlopinion()+str);
						}
					}
				}
			}
			swService.save(sw,uid);//保存实体信息
			//分支流程时除了领导批示节点都默认为状态修改为已办
			if(isParallel&&!"领导批示".equals(wr.getStepName())){
				saveDataPerm(id, uid, true, "sw", step, "ready");
			}else {//否则把状态修改为已办,并删除后面所有待办信息
				saveDataPerm(id, uid, true, "sw", step, "ready");
				List<DataPermEntity> list = getList(id, "sw", step, true);
				if(list!=null){
					for(DataPermEntity dataPermEntity:list){
						securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
					}
				}
			}
			updateStatus(id, false,uid);//修改业务实体中的最后操作人、时间
			List<String> users=new ArrayList<String>();
			// usersStr arrives URL-encoded and comma-separated. Example: "u1%2Cu2" decodes to
			// "u1,u2" and yields handlers ["u1","u2"], each getting a permission row for the
			// target step and a reminder.
			String[] strs=URLDecoder.decode(usersStr,"utf-8").split(",");
			for (String string : strs) {
				users.add(string);
				saveDataPerm(id, string, false, "sw", step, "ready");
				//将待办消息保存到表当中,
				try {
					inserttx(days, string, step, "有一条待办收文需要处理，收文标题："+sw.getTitle()+",[点击查看|"+Constants.SERVER_URL+"]", "您有一条待办收文已超出办理期限，请尽快办理！收文标题："+sw.getTitle(), id,Constants.SHOUWEN, uid);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
			//保存时限办提示消息
			if("登记".equals(wr.getStepName())&& !StringUtils.isEmpty(days)){
				try {
					int daynum = Integer.parseInt(days.trim());//提醒天数
					bltxService.saveEntity(uid, "start", "", daynum, id, Constants.SHOUWEN);//保存时限办提醒实体
				} catch (Exception e) {
					System.out.println("---------------------收文登记时限办提醒异常------------------------");
				}
			}
			// The engine call is the last step, so every entity and permission change above is
			// already written when the task advances. If it throws, those changes remain and the
			// result code is "3".
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());//进入下一个节点
			info.setBizName("审核过的收文记录");
			wfClient.complete(info);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 退回
	 * @param id 实体
	 * @param step 步骤
	 * @param yj 意见
	 * @param usersStr 用户
	 * @param days 提示
	 * @param uid 用户id
	 * @throws UnsupportedEncodingException 
	 */
	public WsResult back(String id,String step,String yj,String usersStr,String days,String uid) throws UnsupportedEncodingException{
		// Records a "退回" result and moves the task to the given step with the decoded users as
		// handlers. It uses the first work item of the user rather than one chosen by task id.
		WsResult ws = new WsResult();
		try {
			SubmitInfo info = new SubmitInfo();
			info.setCurrUserId(uid);
			info.getTaskVariables().put("s_sender_id", uid);
			info.getTaskVariables().put("s_sender_name",securityMgr.userService().findById(uid).getName());
			info.getTaskVariables().put("s_sender_org_id",securityMgr.userService().findById(uid).getOrg());
			info.getTaskVariables().put("s_sender_org_name",securityMgr.userService().findById(uid).getOrgName());
			info.getTaskVariables().put("s_send_time", new Date());
			// get(0) assumes the user has at least one work item; with none, the exception is
			// caught and the method returns result code "3" with nothing saved.
			WorkItem wr = wfClient.queryWorkItemInfo(id, uid).get(0);
			SwEntity sw = swService.findOne(id);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
			info.setHandleRemark(yj==null?"":yj);
			info.setHandleResult("退回");
			yj = HtmlUtils.htmlEscape(yj==null?"":yj);
			String str = "<div style = 'float:left;width:100%;text-align: left;'>"+yj+"</div><div style = 'float:left;width:100%;text-align: right;'>"+securityMgr.userService().findById(uid).getName()+"<br/>"+formatter.format(new Date())+"</div>";
			if("拟办".equals(wr.getStepName())){
				if(StringUtils.isEmpty(sw.getYbopinion())){
					sw.setYbopinion(str);
				}else{
					sw.setYbopinion(sw.getYbopinion()+str);
				}
			}else if("部门办理".equals(wr.getStepName())){
				if(StringUtils.isEmpty(sw.getBmopinion())){
					sw.setBmopinion(str);
				}else{
					sw.setBmopinion(sw.getBmopinion()+str);
				}
			}else if("分管领导批示".equals(wr.getStepName())){//根据流程节点写入相应意见
				if(StringUtils.isEmpty(sw.getFgldinstructions())){
					sw.setFgldinstructions(str);
				}else{
					sw.setFgldinstructions(sw.getFgldinstructions()+str);
				}
			}else if("领导批示".equals(wr.getStepName())){//根据流程节点写入相应意见
				if(StringUtils.isEmpty(sw.getLdinstructions())){
					sw.setLdinstructions(str);
				}else{
					sw.setLdinstructions(sw.getLdinstructions()+str);
				}
			}else if("会办".equals(wr.getStepName())){//根据流程节点写入相应意见
				if(StringUtils.isEmpty(sw.getOpinion())){
					sw.setOpinion(str);
				}else{
					sw.setOpinion(sw.getOpinion()+str);
				}
			}else if("文书处理".equals(wr.getStepName())){//文书处理步骤写入备注
				if(StringUtils.isEmpty(sw.getRemarks())){
					sw.setRemarks(str);
				}else{
					sw.setRemarks(sw.getRemarks()+str);
				}
			}else if("办理".equals(wr.getStepName())){//办理步骤写入办理意见
				if(StringUtils.isEmpty(sw.getBlopinion())){
					sw.setBlopinion(str);
				}else{
					sw.setBlopinion(sw.getBlopinion()+str);
				}
			}
			// The saved entity replaces sw, so the reminder titles below use the stored record.
			sw=swService.save(sw,uid);
			saveDataPerm(id, uid, true, "sw", step, "ready");
			// Passes true where submit and isLastStep pass false, marking this update as a return.
			updateStatus(id, true,uid);
			// Deletes every sw permission row for this document whose oper is "1", for all users
			// and not only the caller, before new rows are added for the chosen handlers.
			List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "sw");
			if(list!=null&&list.size()>0){
				for(DataPerm dataPerm:list){
					if(dataPerm.getOper().equals("1")){
						securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
					}
				}
			}
			// Decoded and split in the same way as in submit; each listed user gets a permission
			// row for the target step and a reminder that carries the days argument.
			String[] strs=URLDecoder.decode(usersStr,"utf-8").split(",");
			List<String> users = new ArrayList<String>();
			for (String string : strs) {
				users.add(string);
				saveDataPerm(id, string, false, "sw", step, "ready");
				//将待办消息保存到表当中,
				try {
					inserttx(days, string, step, "有一条待办收文需要处理，收文标题："+sw.getTitle()+",[点击查看|"+Constants.SERVER_URL+"]", "您有一条待办收文已超出办理期限，请尽快办理！收文标题："+sw.getTitle(), id,Constants.SHOUWEN, uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The handler list built above goes to the engine together with the target step, so
			// the task returns to exactly those users.
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());//进入下一个节点
			info.setBizName("打回的收文记录");
			wfClient.complete(info);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 只留opinionRole选出的一个角色，意见只写一次
	 */
	private List<Role> onlyOpinionRole(List<Role> roleList){
		// A null list is returned as null. Otherwise the result is a one-element list holding
		// opinionRole's choice, or the original list unchanged when opinionRole returns null.
		Role role = roleList == null ? null : opinionRole(roleList);
		return role == null ? roleList : Collections.singletonList(role);
	}
}
