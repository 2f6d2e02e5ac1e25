/*
 * Publishes a SOAP service over announcement records (GgglEntity) by combining the
 * Specification-based query service, the workflow engine client, per-user data-permission rows and
 * view flags. The three list methods page through records filtered by title, send-date range and a
 * per-user subquery. They copy each row into a GgglVo, and some add the current workflow step, a
 * done flag, a view flag or a list of receivers. view loads one record with the caller's open work
 * item, while isLastStep, submit and back move that work item on through wfClient.complete after
 * adjusting permission rows and status through inherited helpers. Each public method catches any
 * exception and reports it as result code "3" instead of throwing.
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.grsw.gggl.entity.GgfwEntity;
import com.xt.gkoa.grsw.gggl.entity.GgglEntity;
import com.xt.gkoa.grsw.gggl.service.GgglService;
import com.xt.gkoa.grsw.gggl.vo.GgglVo;
import com.xt.gkoa.viewflag.entity.ViewflagEntity;
import com.xt.gkoa.viewflag.service.ViewflagService;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.TaskNode;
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
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;

/**
 * Changing the port, service name or target namespace changes the generated WSDL contract that
 * callers bind to.
 */
@WebService(portName="GgServicesPort",serviceName="GgService",
		targetNamespace="http://webservices.common.gkoa.xt.com/")
public class GgWebService extends BaseWebCtl {
	/**
	 * Generic paged finder that runs the anonymous Specifications built in the list methods.
	 */
	@Autowired
	private QueryService query;
	@Autowired
	private GgglService ggglService;
	/**
	 * Used both to read a record's open work items (per user, or for anyone with a null user) and
	 * to complete tasks.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	/**
	 * Holds view flags keyed by record id, step name and user; queryDb reads them to mark rows as
	 * viewed.
	 */
	@Autowired
	private ViewflagService viewflagService;
	
	/**
	 * Fills the result from the announcement and the user's first open work item, and derives
	 * canBack and isDone. With no open work item, taskId and stepName stay unset and canBack is
	 * false. isDone stays unset when the user has no permission rows on the record. yjFlag is
	 * always false.
	 */
	public WsResult view(String id,String uid){
		WsResult ws = new WsResult();
		try{
			ws.setGgglEntity(ggglService.findOne(id));
			List<WorkItem> wfList=wfClient.queryWorkItemInfo(id, uid);
			if(wfList.size()>0){
				WorkItem wt=wfList.get(0);
				ws.setTaskId(wt.getTaskId());
				ws.setStepName(wt.getStepName());
				//点进页面即设置为已读
				saveViewflag(id, wt.getStepName(), uid);
				// Going back is offered from every step except "拟稿".
				if(!"拟稿".equals(wt.getStepName())){
					ws.setCanBack(true);
				}else{
					ws.setCanBack(false);
				}
			}else{
				ws.setCanBack(false);
			}
			// isDone becomes "1" as soon as any of the user's rows has oper "1", otherwise "2".
			// For example, opers ["2","1"] set "2" and then "1" and stop, so the result is "1".
			List<DataPerm> alist=securityMgr.dataPermService().findByBusskeyAndUserId(id, uid);
			if(alist != null && alist.size() > 0){
				for (DataPerm dataPerm : alist) {
					if(dataPerm.getOper().equals("1")){
						ws.setIsDone("1");
						System.out.println("1ggviewwebservice:" + ws.getIsDone());
						break;
					}else{
						ws.setIsDone("2");
						System.out.println("2ggviewwebservice:" + ws.getIsDone());
					}
				}			
			}		
			ws.setYjFlag(false);
		}catch(Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	
	/**
	 * Lists records for which the user holds a data-permission row with text2 "ready", dataType
	 * "gggl" and oper "1". Each row is enriched with step, done flag and view flag, and the
	 * current page is then reordered.
	 */
	public WsResult queryDb(SimplePageRequest page, final String title, final String sendtimeStart, final String sendtimeEnd, 
			final String uid){
		WsResult ws = new WsResult();
		try{
			Specification<GgglEntity> spec = new Specification<GgglEntity>() {
				@Override
				public Predicate toPredicate(Root<GgglEntity> root,
						CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					// Case-insensitive substring match: a title of "ab" becomes the pattern "%AB%"
					// against upper(title).
					if (!StringUtils.isEmpty(title)) {
						Expression<String> Xpath = root.get("title").as(
								String.class);
						list.add(cb.like(
								cb.upper(Xpath),
								"%"
										+ title.toUpperCase()
										+ "%"));
					}

					// Created inside toPredicate so each call gets its own instance, since
					// SimpleDateFormat is not thread-safe.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The caller passes a day only, so midnight is appended to make the lower
					// bound inclusive from the start of that day. DateFormat.parse(String) ignores
					// the trailing space after the parsed text.
					if (!StringUtils.isEmpty(sendtimeStart)) {
						try {
							list.add(cb
									.greaterThanOrEqualTo(
											root.get("sendDate").as(Date.class),
											formatter
													.parse(sendtimeStart
															+ " 00:00:00 ")));
						} catch (Exception e) {
							e.printStackTrace();
							// A malformed date escapes findAll as an IllegalArgumentException and
							// ends in the outer catch as code "3".
							throw new IllegalArgumentException(e);
						}
					}
					// Appending 23:59:59 makes the whole end day inclusive.
					if (!StringUtils.isEmpty(sendtimeEnd)) {
						try {
							list.add(cb
									.lessThanOrEqualTo(
											root.get("sendDate").as(Date.class),
											formatter
													.parse(sendtimeEnd
															+ " 23:59:59 ")));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					}
					list.add(cb.notEqual(root.get("recordStatus").as(
							String.class), "9"));//排除删除的记录
					// Correlated EXISTS: only records with a matching permission row for this uid
					// survive. queryYb differs only in requiring oper "2".
					Subquery<DataPermEntity> subquery = query
							.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery
							.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(
							dpRoot.get("userId").as(String.class),uid));
					subQueryPredicates.add(cb.equal(
							dpRoot.get("text2").as(String.class),"ready"));
					subQueryPredicates.add(cb.equal(
							dpRoot.get("dataType").as(String.class),"gggl"));//假如公告表内的记录在gggl表内没有则过滤掉
					subQueryPredicates.add(cb.equal(
							dpRoot.get("oper").as(String.class),"1"));
					subquery.where(subQueryPredicates
							.toArray(new Predicate[0]));
					list.add(cb.exists(subquery));

					return cb.and(list.toArray(new Predicate[0]));

				}
			};
			
			// Always sorts by addDate descending, overriding any order the caller put in page.
			page.setOrder("desc");
			page.setSort("addDate");
			Page<GgglEntity> list = query.findAll(spec, toPageRequest(page),
					GgglEntity.class);
			ArrayList<GgglVo> voList = new ArrayList<GgglVo>();
			GgglVo vo;
			for(GgglEntity ggglEntity:list){
				vo = new GgglVo();
				if (ggglEntity != null) {
					BeanUtils.copyProperties(ggglEntity, vo);
					// A null user asks for the record's open work items regardless of assignee.
					List<WorkItem> wlist=wfClient.queryWorkItemInfo(ggglEntity.getId(), null);
					if(ggglEntity!=null){
						List<DataPerm> alist=securityMgr.dataPermService().findByBusskeyAndUserId(ggglEntity.getId(), uid);
						if(alist != null && alist.size() > 0){
							for (DataPerm dataPerm : alist) {
								if(dataPerm.getOper().equals("1")){
									vo.setIsDone("1");
									break;
								}
								else vo.setIsDone("2");
							}
						}		
						// With an open work item, status is its step name, and isDone is forced to
						// "1" when the first item is assigned to uid. viewflag is "1" if a flag
						// row exists for this record, step and user, otherwise "0".
						if(wlist!=null && wlist.size()>0){
							vo.setStatus(wlist.get(0).getStepName());
							if(wlist.get(0).getAssignee().equals(uid)){
								vo.setIsDone("1");
							}
							
							//添加点读标志
							List<ViewflagEntity> viewflagList = viewflagService.queryViewflag(vo.getId(), wlist.get(0).getStepName(), uid);
							if(viewflagList != null && viewflagList.size() >0){
								vo.setViewflag("1");
							}else{
								vo.setViewflag("0");
							}
							
						}else{
							// With no open work item the status is "完成" and viewflag is left null.
							vo.setStatus("完成");
						}
						voList.add(vo);
					}
				}
			}
			
			// Reorders only the current page: viewflag "0" sorts before "1" by string order, nulls
			// are first set to "1" (so finished rows are returned as "1"), and ties go newest
			// addDate first.
			Collections.sort((List<GgglVo>) voList, new Comparator<GgglVo>()   {
				@Override
				public int compare(GgglVo v1, GgglVo v2) {
					if(v2.getViewflag() == null){
						v2.setViewflag("1");
					}
					if(v1.getViewflag() == null){
						v1.setViewflag("1");
					}
					int flag= v1.getViewflag().compareTo(v2.getViewflag());
					if(flag == 0){
						return  v2.getAddDate().compareTo(v1.getAddDate()); 
					}else{
						return flag;
					}
				}
				});
			
			ws.setGgList(voList);
		}catch(Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Same filters as queryDb but requiring oper "2". Each row gets its step or "完成" and the ids
	 * and names of the GgfwEntity entries whose recordStatus is 0, with no view flag and no
	 * re-sort.
	 */
	public WsResult queryYb(SimplePageRequest page, final String title, final String sendtimeStart, final String sendtimeEnd, 
			final String uid){
		WsResult ws = new WsResult();
		try{
			Specification<GgglEntity> spec = new Specification<GgglEntity>() {
				@Override
				public Predicate toPredicate(Root<GgglEntity> root,
						CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if (!StringUtils.isEmpty(title)) {
						Expression<String> Xpath = root.get("title").as(
								String.class);
						list.add(cb.like(
								cb.upper(Xpath),
								"%"
										+ title.toUpperCase()
										+ "%"));
					}

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					if (!StringUtils.isEmpty(sendtimeStart)) {
						try {
							list.add(cb
									.greaterThanOrEqualTo(
											root.get("sendDate").as(Date.class),
											formatter
													.parse(sendtimeStart
															+ " 00:00:00 ")));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					}
					if (!StringUtils.isEmpty(sendtimeEnd)) {
						try {
							list.add(cb
									.lessThanOrEqualTo(
											root.get("sendDate").as(Date.class),
											formatter
													.parse(sendtimeEnd
															+ " 23:59:59 ")));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					}
					list.add(cb.notEqual(root.get("recordStatus").as(
							String.class), "9"));//排除删除的记录
					Subquery<DataPermEntity> subquery = query
							.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery
							.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(
							dpRoot.get("userId").as(String.class),uid));
					subQueryPredicates.add(cb.equal(
							dpRoot.get("text2").as(String.class),"ready"));
					subQueryPredicates.add(cb.equal(
							dpRoot.get("dataType").as(String.class),"gggl"));//假如公告表内的记录在gggl表内没有则过滤掉
					subQueryPredicates.add(cb.equal(
							dpRoot.get("oper").as(String.class),"2"));
					subquery.where(subQueryPredicates
							.toArray(new Predicate[0]));
					list.add(cb.exists(subquery));

					return cb.and(list.toArray(new Predicate[0]));

				}
			};
			
			page.setOrder("desc");
			page.setSort("addDate");
			Page<GgglEntity> list = query.findAll(spec, toPageRequest(page),
					GgglEntity.class);
			ArrayList<GgglVo> voList = new ArrayList<GgglVo>();
			GgglVo vo;
			for(GgglEntity ggglEntity:list){
				vo = new GgglVo();
				if (ggglEntity != null) {
					BeanUtils.copyProperties(ggglEntity, vo);
					List<WorkItem> wlist=wfClient.queryWorkItemInfo(ggglEntity.getId(), null);
					if(ggglEntity!=null){
						List<DataPerm> alist=securityMgr.dataPermService().findByBusskeyAndUserId(ggglEntity.getId(), uid);
						if(alist != null && alist.size() > 0){
							for (DataPerm dataPerm : alist) {
								if(dataPerm.getOper().equals("1")){
									vo.setIsDone("1");
									break;
								}
								else vo.setIsDone("2");
							}
						}		
						if(wlist!=null && wlist.size()>0){
							vo.setStatus(wlist.get(0).getStepName());
						}else{
							vo.setStatus("完成");
						}
						//获取公告传阅中的未阅人员
						StringBuffer namesbReceive = new StringBuffer();
						StringBuffer ggrsbReceive = new StringBuffer();
						for(int i=0;i<ggglEntity.getGgfw().size();i++){
							GgfwEntity ggfw = ggglEntity.getGgfw().get(i);
							if(ggfw.getRecordStatus() == 0){
								String ggrs  = ggfw.getGgr();
								String ggrnames = securityMgr.userService().findById(ggfw.getGgr()).getName();
								// The separator depends on the index, not on whether anything was
								// appended yet. When the first entry is skipped the lists start
								// with a comma, which the checks below strip. For example,
								// statuses [1,0,0] for users A, B, C give ",B,C" and then "B,C".
								if(i>0){
									namesbReceive.append(",").append(ggrnames);
									ggrsbReceive.append(",").append(ggrs);
								}else{
									namesbReceive.append(ggrnames);
									ggrsbReceive.append(ggrs);
								}
							}
						}
						if(namesbReceive.indexOf(",") == 0){
							namesbReceive.deleteCharAt(0);
						}
						if(ggrsbReceive.indexOf(",") == 0){
							ggrsbReceive.deleteCharAt(0);
						}
						vo.setGgrs(ggrsbReceive.toString());
						vo.setGgrnames(namesbReceive.toString());
						voList.add(vo);
					}
				}
			}
			
			ws.setGgList(voList);
		}catch(Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Lists sent records (sendStatus "1") that have a non-deleted GgfwEntity row whose ggr equals
	 * uid, ignoring case. Rows are returned as plain property copies with no workflow or
	 * permission lookups.
	 */
	public WsResult querySy(SimplePageRequest page, final String title, final String sendtimeStart, final String sendtimeEnd, 
			final String uid){
		WsResult ws = new WsResult();
		try{
			Specification<GgglEntity> spec = new Specification<GgglEntity>() {
				@Override
				public Predicate toPredicate(Root<GgglEntity> root,
						CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if (!StringUtils.isEmpty(title)) {
						Expression<String> Xpath = root.get("title").as(
								String.class);
						list.add(cb.like(
								cb.upper(Xpath),
								"%"
										+ title.toUpperCase()
										+ "%"));
					}

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					if (!StringUtils.isEmpty(sendtimeStart)) {
						try {
							list.add(cb
									.greaterThanOrEqualTo(
											root.get("sendDate").as(Date.class),
											formatter
													.parse(sendtimeStart
															+ " 00:00:00 ")));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					}
					if (!StringUtils.isEmpty(sendtimeEnd)) {
						try {
							list.add(cb
									.lessThanOrEqualTo(
											root.get("sendDate").as(Date.class),
											formatter
													.parse(sendtimeEnd
															+ " 23:59:59 ")));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					}
					list.add(cb.notEqual(root.get("recordStatus").as(
							String.class), "9"));//排除删除的记录
					list.add(cb.equal(root.get("sendStatus").as(String.class), "1"));
					
					Subquery<GgfwEntity> subquery = query.subquery(GgfwEntity.class);
					Root<GgfwEntity> dpRoot = subquery.from(GgfwEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(
							dpRoot.get("ggid").as(String.class),
							root.get("id").as(String.class)));
					// Both sides are upper-cased so the uid match ignores case.
					subQueryPredicates.add(cb.equal(
							cb.upper(dpRoot.get("ggr").as(String.class)),
							uid.toUpperCase()));
					subQueryPredicates.add(cb.notEqual(dpRoot.get("recordStatus").as(
							String.class), "9"));//排除删除的记录
					subquery.where(subQueryPredicates
							.toArray(new Predicate[0]));
					list.add(cb.exists(subquery));

					return cb.and(list.toArray(new Predicate[0]));

				}
			};
			
			page.setOrder("desc");
			page.setSort("addDate");
			Page<GgglEntity> list = query.findAll(spec, toPageRequest(page),
					GgglEntity.class);
			ArrayList<GgglVo> voList = new ArrayList<GgglVo>();
			GgglVo vo;
			for(GgglEntity ggglEntity:list){
				vo = new GgglVo();
				if (ggglEntity != null) {
					BeanUtils.copyProperties(ggglEntity, vo);

					voList.add(vo);
				}
			}
			ws.setGgList(voList);
		}catch(Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Returns trueorfalse false when it completed the task here. It returns true when the node is
	 * the last task, in which case nothing is done, and also after any exception, which adds code
	 * "3".
	 */
	public WsResult isLastStep(String taskId,String wfid, String id, String yj, String uid){
		WsResult ws = new WsResult();
		try{
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			// Requires the inherited securityMgr to be a DefaultSecurityMgr; any other type ends
			// in the catch.
			DefaultSecurityMgr dsm = (DefaultSecurityMgr) securityMgr;
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(),node.getTaskKey());
			// For a step configured with type "2", the given task goes straight to "_end", and the
			// permission rows that getList returns for this task key are deleted one by one.
			if("2".equals(config.getType())){
				SubmitInfo info = new SubmitInfo();
				info.setCurrUserId(uid);

				info.getTaskVariables().put("s_sender_id", uid);
				info.getTaskVariables().put("s_sender_name",securityMgr.userService().findById(uid).getName());
				info.getTaskVariables().put("s_sender_org_id",securityMgr.userService().findById(uid).getOrg());
				info.getTaskVariables().put("s_sender_org_name",securityMgr.userService().findById(uid).getOrgName());
				info.getTaskVariables().put("s_send_time", new Date());
				// This branch completes the taskId passed in, while the non-last branch below
				// completes the user's own first work item instead.
				info.setTaskId(taskId);
				info.setBizName("结束的公告记录");
				info.setNextStep("_end");
				wfClient.complete(info);
				saveDataPerm(id, uid, true, "gggl", null, null);
				List<DataPermEntity> list=getList(id,"gggl",config.getTaskKey(),false);
				if(list != null){
					for (DataPermEntity dataPermEntity : list) {
						securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
					}
				}
				ws.setTrueorfalse(false);
				return ws;
			}
			if (!node.getLastTask()) {
				SubmitInfo info = new SubmitInfo();
				info.setCurrUserId(uid);
				info.getTaskVariables().put("s_sender_id", uid);
				info.getTaskVariables().put("s_sender_name",securityMgr.userService().findById(uid).getName());
				info.getTaskVariables().put("s_sender_org_id",securityMgr.userService().findById(uid).getOrg());
				info.getTaskVariables().put("s_sender_org_name",securityMgr.userService().findById(uid).getOrgName());
				info.getTaskVariables().put("s_send_time", new Date());
				// Looked up before any permission or status change, so a user with no open work
				// item fails with code "3" without side effects.
				WorkItem wr =	wfClient.queryWorkItemInfo(id, uid).get(0);
				info.setHandleRemark("");
				info.setHandleResult("通过");
				saveDataPerm(id, uid, true, "gggl" , null, "ready");
				updateStatus(id, false,uid);
				// An empty next step with null handlers leaves the choice of the following step to
				// the workflow engine.
				info.setNextStep("");
				List<String> users = null;
				info.setHandlers(users);
				info.setTaskId(wr.getTaskId());
				info.setBizName("审核过的公告记录");
				wfClient.complete(info);
				ws.setTrueorfalse(false);
				return ws;
			}
		}catch(Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		ws.setTrueorfalse(true);
		return ws;
	}
	
	
	/**
	 * Order: write the caller's "ready" row, delete the rows getList returns for this step, update
	 * status, grant "ready" rows to every listed user, then complete the task toward step with
	 * those users as handlers.
	 */
	public WsResult submit(String id,String step, String yj, String usersStr, String days, String uid) throws UnsupportedEncodingException{
		WsResult ws = new WsResult();
		try{
			SubmitInfo info = new SubmitInfo();
			info.setCurrUserId(uid);
			info.getTaskVariables().put("s_sender_id", uid);
			info.getTaskVariables().put("s_sender_name",securityMgr.userService().findById(uid).getName());
			info.getTaskVariables().put("s_sender_org_id",securityMgr.userService().findById(uid).getOrg());
			info.getTaskVariables().put("s_sender_org_name",securityMgr.userService().findById(uid).getOrgName());
			info.getTaskVariables().put("s_send_time", new Date());
			// get(0) runs before any write, so a caller with no open work item gets code "3" and
			// nothing changes.
			WorkItem wr =	wfClient.queryWorkItemInfo(id, uid).get(0);
			info.setHandleRemark("");						//审核意见
			info.setHandleResult("通过");
			saveDataPerm(id, uid, true, "gggl", step, "ready");	
			List<DataPermEntity> list=getList(id,"gggl",step,true);
			if(list != null){
				for (DataPermEntity dataPermEntity : list) {
					securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
				}
			}
			updateStatus(id, false,uid);

			List<String> users = new ArrayList<String>();
			// usersStr is URL-decoded as UTF-8 and split on commas; "u1%2Cu2" becomes ["u1","u2"].
			// An empty string yields one empty user.
			for (String user : URLDecoder.decode(usersStr, "utf-8").split(",")) {
				users.add(user);
				saveDataPerm(id, user, false, "gggl",step,"ready");
			}
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());
			info.setBizName("审核过的公告记录");
			wfClient.complete(info);
		}catch(Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Mirrors submit with result "退回", calls updateStatus with true, and deletes oper "1" rows
	 * instead of the getList rows before handing the task to the listed users at step.
	 */
	public WsResult back(String id,String step, String yj, String usersStr, String days, String uid) throws UnsupportedEncodingException{
		WsResult ws = new WsResult();
		try{
			SubmitInfo info = new SubmitInfo();
			info.setCurrUserId(uid);
			info.getTaskVariables().put("s_sender_id", uid);
			info.getTaskVariables().put("s_sender_name",securityMgr.userService().findById(uid).getName());
			info.getTaskVariables().put("s_sender_org_id",securityMgr.userService().findById(uid).getOrg());
			info.getTaskVariables().put("s_sender_org_name",securityMgr.userService().findById(uid).getOrgName());
			info.getTaskVariables().put("s_send_time", new Date());
			WorkItem wr =	wfClient.queryWorkItemInfo(id, uid).get(0);
			info.setHandleRemark("");					
			info.setHandleResult("退回");
			saveDataPerm(id, uid, true, "gggl", step, "ready");			
			updateStatus(id, true,uid);
			// 删除拟稿人的编辑权限
			List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "gggl");
			if(list != null && list.size()>0){
				for (DataPerm dataPerm : list) {
					if(dataPerm.getOper().equals("1")){
						securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
					}
				}
			}
			String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
			List<String> users = new ArrayList<String>();
			for (String user : strs) {
				users.add(user);
				saveDataPerm(id, user, false, "gggl",step,"ready");
			}
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());
			info.setBizName("打回的公告记录");
			wfClient.complete(info);
		}catch(Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
}
