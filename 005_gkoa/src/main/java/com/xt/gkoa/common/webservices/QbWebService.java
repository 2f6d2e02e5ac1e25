/*
 * Exposes the 签报 records as a SOAP endpoint. Three list operations page through QbEntity rows that
 * the caller has data-permission entries for, while view, isLastStep, submit and back move a
 * record through the workflow engine. Each operation builds a fresh WsResult and wraps its work in
 * a try/catch that prints the exception and sets result code "3" instead of throwing. The workflow
 * operations share one order of steps: find the caller's work item, append a formatted opinion to
 * the record, rewrite data-permission entries and reminders through inherited helpers, and call
 * wfClient.complete last.
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.qbgl.entity.QbEntity;
import com.xt.gkoa.qbgl.service.QbService;
import com.xt.gkoa.qbgl.vo.QbVo;
import com.xt.gkoa.viewflag.entity.ViewflagEntity;
import com.xt.gkoa.viewflag.service.ViewflagService;
import com.dalvatia.core.data.entity.DataPerm;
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
 * @Title: 签报
 * @Package com.xt.gkoa.common.webservices
 */
@WebService(targetNamespace = "http://webservices.common.gkoa.xt.com/", portName = "QbServicesPort", serviceName = "QbService")
public class QbWebService extends BaseWebCtl {
	/**
	 * Runs the paged Specification queries of the three list operations; inside each anonymous
	 * Specification this name is shadowed by the CriteriaQuery parameter, which is also called
	 * query.
	 */
	@Autowired
	private QueryService query;
	@Autowired
	private QbService qbService;
	/**
	 * Workflow engine client, used for work-item lookups by record id and user, task-node lookups
	 * by task id, and complete, which advances a task with a SubmitInfo.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	/**
	 * Read only by queryDb, to set each row's viewflag for the record's current step and this
	 * user.
	 */
	@Autowired
	private ViewflagService viewflagService;
	/**
	 * Used only by submit, to register a deadline when a record leaves the 拟稿 step with days
	 * given.
	 */
	@Autowired
	private BltxService bltxService;

	/**
	 * 查看签报的详情
	 * 
	 * @Title: view
	 * @param id
	 *            (签报的id)
	 * @param uid
	 *            (用户id,用于查询当前用户在流程中的节点信息)
	 * @return WsResult(存储需要返回的值信息)
	 */
	public WsResult view(String id, String uid) {
		// Returned even when an exception occurs part-way, so some fields may already be set next
		// to result code "3".
		WsResult ws = new WsResult();
		try {
			ws.setQbEntity(qbService.findOne(id));
			// Only the first work item of this record for uid drives the task id, step name and
			// flags below.
			List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, uid);
			if (wfList.size() > 0) {
				WorkItem wt = wfList.get(0);
				ws.setTaskId(wt.getTaskId());
				ws.setStepName(wt.getStepName());
				saveViewflag(id, wt.getStepName(), uid);// 记录当前用户已查看该步骤
				// At the 拟稿 step both canBack and yjFlag are false; at every other step both are
				// true.
				if (!"拟稿".equals(wt.getStepName())) {
					ws.setCanBack(true);
					ws.setYjFlag(true);
				} else {
					ws.setYjFlag(false);
					ws.setCanBack(false);
				}
				TaskNode node = wfClient.findTaskNodeByTaskId(wt.getTaskId());// 查询下一步步骤是是否为结束
				// Parallel is forced to false when the task node is the last task of process key
				// "qb"; in every other case it is copied from the work item.
				if (node.getLastTask() && "qb".equals(node.getProcessKey())) {
					ws.setParallel(false);
				} else {
					ws.setParallel(wt.isParallel());
				}
			} else {
				// With no work item for this user, taskId and stepName stay unset and both flags
				// are false.
				ws.setYjFlag(false);
				ws.setCanBack(false);
			}
			
			// isDone becomes "1" as soon as any entry has oper "1", otherwise "2"; for example,
			// entries with oper ["2","1"] give "1", and ["2","2"] give "2". With no entries isDone
			// is left unset.
			List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(id, uid);
			if(alist!=null&&alist.size()>0){
			    for (DataPerm dataPerm : alist) {
	            if(dataPerm.getOper().equals("1")){
	                ws.setIsDone("1");
	                System.out.println("1qbviewwebservice:"+ws.getIsDone());
	                // Returns early on the first oper "1" entry, so later entries are not
	                // examined.
	                return ws;
	              }else{
	                ws.setIsDone("2");
	                System.out.println("2qbviewwebservice:"+ws.getIsDone());
	              }
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 查看待办签报数据
	 * 
	 * @Title: queryDb
	 * @param page
	 * @return WsResult
	 */
	// 与其他服务的同名操作参数不同：请求包装类按服务命名，全部服务在同一JVM中发布时不冲突
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.qb.QueryDb")
	public WsResult queryDb(SimplePageRequest page, final String title, final String uid) {
		WsResult ws = new WsResult();
		try {
			// Selects records matching the optional title filter, not marked with recordStatus
			// "9", for which a DataPermEntity row exists for this user with dataType "qb", oper
			// "1" and text2 "ready".
			Specification<QbEntity> spec = new Specification<QbEntity>() {
				@Override
				public Predicate toPredicate(Root<QbEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if (!StringUtils.isEmpty(title)) {
						// Case-insensitive substring match: title "ab" becomes the pattern "%AB%",
						// compared against upper(title). A null or empty title adds no condition.
						list.add(cb.like(cb.upper(root.get("title").as(String.class)), "%" + title.toUpperCase() + "%"));
					}
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					// Correlates the subquery with the outer row by comparing the record id with
					// busskey, which turns the EXISTS into a per-record check.
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "qb"));
					subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
					subquery.where(subQueryPredicates.toArray(new Predicate[0]));

					list.add(cb.exists(subquery));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.toArray(new Predicate[0]));
				}

			};

			// 设置排序
			page.setOrder("desc");
			page.setSort("addDate");
			// The inherited toPageRequest turns the client's page request into the pageable passed
			// to the query.
			Page<QbEntity> list = query.findAll(spec, toPageRequest(page), QbEntity.class);
			ArrayList<QbVo> voList = new ArrayList<QbVo>();
			for (QbEntity entity : list) {
				if (entity != null) {
					QbVo vo = new QbVo();
					// Passes null as the user, so the status shows the record's current step
					// rather than this user's own work item.
					List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
					BeanUtils.copyProperties(entity, vo);
					if (wlist != null && wlist.size() > 0) {// 设置查阅的状态
						vo.setStatus(wlist.get(0).getStepName());
						// The viewflag lookup is keyed by record id, current step name and uid, so
						// a view recorded at an earlier step does not count once the record moves
						// on.
						List<ViewflagEntity> viewflagList = viewflagService.queryViewflag(vo.getId(), wlist.get(0).getStepName(), uid);
						if (viewflagList != null && viewflagList.size() > 0) {
							vo.setViewflag("1"); // 1.已查看 0.未查看
						} else {
							vo.setViewflag("0");
						}
					}
					// Display copies are cut to 10 characters plus "..."; a 12-character title
					// becomes its first 10 characters followed by "...", while a title of exactly
					// 10 characters is kept whole.
					if (vo.getTitle() != null && vo.getTitle().length() > 10) {
						vo.setCxtitle(vo.getTitle().substring(0, 10) + "...");
					} else {
						vo.setCxtitle(vo.getTitle());
					}
					if (vo.getCompany() != null && vo.getCompany().length() > 10) {
						vo.setCxcompany(vo.getCompany().substring(0, 10) + "...");
					} else {
						vo.setCxcompany(vo.getCompany());
					}
					voList.add(vo);
				}
			}
			// Re-sorts only the current page: viewflag "0" sorts before "1", so unviewed rows come
			// first, and ties fall back to addDate descending.
			Collections.sort(voList, new Comparator<QbVo>() {
				@Override
				public int compare(QbVo v1, QbVo v2) {
					// A null viewflag, for example on a row with no work item, is written back as
					// "1", so such rows appear viewed in the result and sort with the viewed ones.
					if (v2.getViewflag() == null) {
						v2.setViewflag("1");
					}
					if (v1.getViewflag() == null) {
						v1.setViewflag("1");
					}
					int flag = v1.getViewflag().compareTo(v2.getViewflag());
					if (flag == 0) {
						return v2.getAddDate().compareTo(v1.getAddDate());
					}
					return flag;
				}
			});
			ws.setQbList(voList);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 
	 * 查询已办相关的签报
	 * 
	 * @Title: queryYb
	 * @param page
	 * @param title
	 *            签报标题(根据该标题模糊查询)
	 * @param uid
	 *            (当前用户id)
	 * @return WsResult 返回类型
	 */
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.qb.QueryYb")
	public WsResult queryYb(SimplePageRequest page, final String title, final String uid) {
		WsResult ws = new WsResult();
		try {
			// Same query as queryDb, except the subquery requires oper "2" and has no text2
			// condition.
			Specification<QbEntity> spec = new Specification<QbEntity>() {
				@Override
				public Predicate toPredicate(Root<QbEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if (!StringUtils.isEmpty(title)) {
						list.add(cb.like(cb.upper(root.get("title").as(String.class)), "%" + title.toUpperCase() + "%"));
					}
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "qb"));
					subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "2"));
					subquery.where(subQueryPredicates.toArray(new Predicate[0]));

					list.add(cb.exists(subquery));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.toArray(new Predicate[0]));
				}

			};

			page.setOrder("desc");
			page.setSort("addDate");
			Page<QbEntity> list = query.findAll(spec, toPageRequest(page), QbEntity.class);
			ArrayList<QbVo> voList = new ArrayList<QbVo>();
			for (QbEntity entity : list) {
				if (entity != null) {
					QbVo vo = new QbVo();
					List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
					BeanUtils.copyProperties(entity, vo);
					if (wlist != null && wlist.size() > 0) {
						vo.setStatus(wlist.get(0).getStepName());
					} else {
						// A record with no open work item is labelled "完成".
						vo.setStatus("完成");
					}
					if (vo.getTitle() != null && vo.getTitle().length() > 10) {
						vo.setCxtitle(vo.getTitle().substring(0, 10) + "...");
					} else {
						vo.setCxtitle(vo.getTitle());
					}
					if (vo.getCompany() != null && vo.getCompany().length() > 10) {
						vo.setCxcompany(vo.getCompany().substring(0, 10) + "...");
					} else {
						vo.setCxcompany(vo.getCompany());
					}
					voList.add(vo);
				}
			}
			ws.setQbList(voList);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 查询当前用户相关的签报
	 * 
	 * @Title: querySy
	 * @param page
	 * @param title
	 *            签报标题(根据该标题模糊查询)
	 * @param uid
	 *            (当前用户id)
	 * @return WsResult 返回类型
	 */
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.qb.QuerySy")
	public WsResult querySy(SimplePageRequest page, final String title, final String uid) {
		WsResult ws = new WsResult();
		try {
			Specification<QbEntity> spec = new Specification<QbEntity>() {
				@Override
				public Predicate toPredicate(Root<QbEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if (!StringUtils.isEmpty(title)) {
						list.add(cb.like(cb.upper(root.get("title").as(String.class)), "%" + title.toUpperCase() + "%"));
					}
					// The subquery has no oper or text2 condition, so any "qb" data-permission row
					// for the user makes the record visible.
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "qb"));
					subquery.where(subQueryPredicates.toArray(new Predicate[0]));

					list.add(cb.exists(subquery));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.toArray(new Predicate[0]));
				}

			};

			page.setOrder("desc");
			page.setSort("addDate");
			Page<QbEntity> list = query.findAll(spec, toPageRequest(page), QbEntity.class);
			ArrayList<QbVo> voList = new ArrayList<QbVo>();
			for (QbEntity entity : list) {
				if (entity != null) {
					QbVo vo = new QbVo();
					List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
					BeanUtils.copyProperties(entity, vo);
					if (wlist != null && wlist.size() > 0) {
						vo.setStatus(wlist.get(0).getStepName());
					} else {
						vo.setStatus("完成");
					}
					// Per-record isDone: "1" if any of the user's entries has oper "1", else "2".
					// For example, ["2","1"] gives "1" and stops the loop at the "1".
					List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(entity.getId(), uid);
					if(alist!=null&&alist.size()>0){
					    for (DataPerm dataPerm : alist) {
                        if(dataPerm.getOper().equals("1")){
                            vo.setIsDone("1");
                            break;
                          }else{
                            vo.setIsDone("2");
                          }
                        }
                    }
					if (vo.getTitle() != null && vo.getTitle().length() > 10) {
						vo.setCxtitle(vo.getTitle().substring(0, 10) + "...");
					} else {
						vo.setCxtitle(vo.getTitle());
					}
					if (vo.getCompany() != null && vo.getCompany().length() > 10) {
						vo.setCxcompany(vo.getCompany().substring(0, 10) + "...");
					} else {
						vo.setCxcompany(vo.getCompany());
					}
					voList.add(vo);
				}
			}
			ws.setQbList(voList);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 该方法用来验证是否为最后一步
	 * 
	 * @Title: isLastStep
	 * @param taskId
	 *            (流程任务id)
	 * @param wfid
	 *            (流程id)
	 * @param id
	 *            (签报id)
	 * @param yj
	 *            (当前用户的审核意见)
	 * @param uid
	 *            (当前用户的id)
	 * @param sfjs
	 *            (是否结束当前流程)
	 * @return WsResult(WsResult中的trueorfalse属性为true时为最后一步，属性为false为不是最后一步)
	 */
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.qb.IsLastStep")
	public WsResult isLastStep(String taskId, String wfid, String id, String yj, String uid, String sfjs) {
		WsResult ws = new WsResult();
		try {
			// The task node supplies the process and task keys for the configuration lookup and
			// the lastTask flag used further down.
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			DefaultSecurityMgr dsm = (DefaultSecurityMgr) securityMgr;
			// The cast relies on securityMgr being a DefaultSecurityMgr; any other implementation
			// throws here and yields result code "3".
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
			// Configuration type "2" ends the process directly, without looking at work items or
			// the sfjs argument.
			if ("2".equals(config.getType())) {// 流程自动结束
				SubmitInfo info = new SubmitInfo();
				info.setCurrUserId(uid);
				info.getTaskVariables().put("s_sender_id", uid);
				// The user is looked up again for each sender field, so a missing uid fails here
				// before anything is completed.
				info.getTaskVariables().put("s_sender_name", securityMgr.userService().findById(uid).getName());
				info.getTaskVariables().put("s_sender_org_id", securityMgr.userService().findById(uid).getOrg());
				info.getTaskVariables().put("s_sender_org_name", securityMgr.userService().findById(uid).getOrgName());
				info.getTaskVariables().put("s_send_time", new Date());
				info.setTaskId(taskId);
				info.setBizName("结束的签报记录");
				// "_end" is given as the next step, which closes the process instead of routing to
				// a further node.
				info.setNextStep("_end");
				wfClient.complete(info);
				saveDataPerm(id, uid, true, "qb", null, null);
				// Each entry returned by getList for this record and task key is deleted one id at
				// a time after completion.
				List<DataPermEntity> list = getList(id, "qb", config.getTaskKey(), false);
				if (list != null) {
					for (DataPermEntity dataPermEntity : list) {
						securityMgr.dataPermService().delete(new String[] {dataPermEntity.getId()});
					}
				}
				ws.setTrueorfalse(false);// 流程已结束
				return ws;
			}

			List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, uid);
			boolean isParallel = false;
			WorkItem wr = new WorkItem();
			// Picks the caller's work item for this exact taskId and stops at the first match;
			// with no match isParallel stays false and wr remains a new empty WorkItem.
			for (WorkItem workItem : wfList) {
				if (taskId.equals(workItem.getTaskId())) {
					isParallel = workItem.isParallel();
					wr = workItem;
					break;
				}
			}
			// Parses as (!isParallel && !lastTask) || "js"; for example, a parallel item on a
			// non-last task completes only when sfjs is "js", while a non-parallel item on a
			// non-last task always completes here.
			if (!isParallel && !node.getLastTask() || "js".equals(sfjs)) {
				SubmitInfo info = new SubmitInfo();
				info.setCurrUserId(uid);
				info.getTaskVariables().put("s_sender_id", uid);
				info.getTaskVariables().put("s_sender_name", securityMgr.userService().findById(uid).getName());
				info.getTaskVariables().put("s_sender_org_id", securityMgr.userService().findById(uid).getOrg());
				info.getTaskVariables().put("s_sender_org_name", securityMgr.userService().findById(uid).getOrgName());
				info.getTaskVariables().put("s_send_time", new Date());
				// 保存办理意见
				QbEntity qb = qbService.findOne(id);
				// The pattern ends with a space, so the stamped date reads "yyyy-MM-dd " before
				// the closing div.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
				info.setHandleRemark(yj == null ? "" : yj);
				info.setHandleResult("通过");
				yj = yj == null ? "" : yj;
				// Builds one opinion block: the HTML-escaped opinion aligned left, then the
				// signer's name and today's date aligned right. Repeated approvals at a step are
				// concatenated, not replaced.
				String str = "<div style = 'float:left;width:100%;text-align: left;'>" + HtmlUtils.htmlEscape(yj) + "</div>"
						+ "<div style = 'float:left;width:100%;text-align: right;'>" + securityMgr.userService().findById(uid).getName() + "<br/>" + formatter.format(new Date())
						+ "</div>";
				// Each step name maps to its own opinion column; any other step name changes no
				// column, but the entity is still saved.
				if ("部门核稿".equals(wr.getStepName())) {
					if (StringUtils.isEmpty(qb.getBmopinion())) {
						qb.setBmopinion(str);
					} else {
						qb.setBmopinion(qb.getBmopinion() + str);
					}
				} else if ("会签".equals(wr.getStepName())) {
					if (StringUtils.isEmpty(qb.getHbopinion())) {
						qb.setHbopinion(str);
					} else {
						qb.setHbopinion(qb.getHbopinion() + str);
					}
				} else if ("领导批示".equals(wr.getStepName())) {
					if (StringUtils.isEmpty(qb.getLdopinion())) {
						qb.setLdopinion(str);
					} else {
						qb.setLdopinion(qb.getLdopinion() + str);
					}
				} else if ("办理".equals(wr.getStepName())) {
					if (StringUtils.isEmpty(qb.getBl())) {
						qb.setBl(str);
					} else {
						qb.setBl(qb.getBl() + str);
					}
				} else if ("文书处理".equals(wr.getStepName())) {
					if (StringUtils.isEmpty(qb.getWscl())) {
						qb.setWscl(str);
					} else {
						qb.setWscl(qb.getWscl() + str);
					}
				} else if ("清稿校对".equals(wr.getStepName())) {
					if (StringUtils.isEmpty(qb.getQgjd())) {
						qb.setQgjd(str);
					} else {
						qb.setQgjd(qb.getQgjd() + str);
					}
				} else if ("传阅".equals(wr.getStepName())) {
					if (StringUtils.isEmpty(qb.getCy())) {
						qb.setCy(str);
					} else {
						qb.setCy(qb.getCy() + str);
					}
				} else if ("归档".equals(wr.getStepName())) {
					if (StringUtils.isEmpty(qb.getGd())) {
						qb.setGd(str);
					} else {
						qb.setGd(qb.getGd() + str);
					}
				}
				// Reassigned from the save result, so the title used in the reminder below comes
				// from the saved entity.
				qb = qbService.save(qb, uid);
				saveDataPerm(id, uid, true, "qb", null, "ready");
				updateStatus(id, false, uid);
				// Passes an empty next step and a null handler list to complete.
				info.setNextStep("");
				List<String> users = null;
				info.setHandlers(users);
				info.setTaskId(wr.getTaskId());
				info.setBizName("审核过的签报记录");
				WfResult wf = wfClient.complete(info);
				// Only when sfjs is "js" on the last task and the engine reports at least one next
				// task: the first next task's assignee gets an "sw" data-permission entry and a
				// reminder with null days.
				if ("js".equals(sfjs) && node.getLastTask() && wf.getNextInfo().size() > 0) {
					String touserid = ((NextTask) wf.getNextInfo().get(0)).getAssignee();
					saveDataPerm(id, touserid, false, "sw", node.getTaskKey(), "ready");
					inserttx(null, touserid, node.getTaskKey(),
							"有一条待办签报需要处理，签报标题：" + qb.getTitle() + ",[点击查看|" + Constants.SERVER_URL + "]", "您有一条待办签报已超出办理期限，请尽快办理！签报标题："
									+ qb.getTitle(), id, Constants.QIANBAO);
				}
				// The task was completed in this branch, so false is returned together with the
				// parallel flag of the matched item.
				ws.setTrueorfalse(false);
				ws.setParallel(isParallel);
				return ws;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		// Reached both when no branch completed the task and after the catch, so result code "3"
		// can come with trueorfalse true.
		ws.setTrueorfalse(true);
		return ws;
	}

	/**
	 * 该方法用户提交流程
	 * 
	 * @Title: submit
	 * @param id
	 *            (签报id)
	 * @param step
	 *            (下一步步骤)
	 * @param yj
	 *            (当前用户的审核意见)
	 * @param usersStr
	 *            (用户列表字符串（需要使用utf-8加码）多个用户用逗号隔开)
	 * @param days
	 *            (时限 数字)
	 * @param uid
	 *            (当前用户id)
	 * @param taskId
	 *            (流程任务的id)
	 * @return WsResult 返回类型
	 * @throws UnsupportedEncodingException
	 */
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.qb.Submit")
	public WsResult submit(String id, String step, String yj, String usersStr, String days, String uid, String taskId) throws UnsupportedEncodingException {
		WsResult ws = new WsResult();
		try {
			SubmitInfo info = new SubmitInfo();
			info.setCurrUserId(uid);
			info.getTaskVariables().put("s_sender_id", uid);
			info.getTaskVariables().put("s_sender_name", securityMgr.userService().findById(uid).getName());
			info.getTaskVariables().put("s_sender_org_id", securityMgr.userService().findById(uid).getOrg());
			info.getTaskVariables().put("s_sender_org_name", securityMgr.userService().findById(uid).getOrgName());
			info.getTaskVariables().put("s_send_time", new Date());

			// Unlike isLastStep, this loop has no break, so when several items share the taskId
			// the last one wins.
			List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, uid);
			boolean isParallel = false;
			WorkItem wr = new WorkItem();
			for (WorkItem workItem : wfList) {
				if (taskId.equals(workItem.getTaskId())) {
					isParallel = workItem.isParallel();
					wr = workItem;
				}
			}

			// 保存办理意见
			QbEntity qb = qbService.findOne(id);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
			info.setHandleRemark(yj == null ? "" : yj);
			info.setHandleResult("通过");
			yj = yj == null ? "" : yj;
			// Same opinion block as in isLastStep: the escaped opinion, then name and date,
			// appended to the column of the current step.
			String str = "<div style = 'float:left;width:100%;text-align: left;'>" + HtmlUtils.htmlEscape(yj) + "</div>"
					+ "<div style = 'float:left;width:100%;text-align: right;'>" + securityMgr.userService().findById(uid).getName() + "<br/>" + formatter.format(new Date()) + "</div>";
			if ("部门核稿".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(qb.getBmopinion())) {
					qb.setBmopinion(str);
				} else {
					qb.setBmopinion(qb.getBmopinion() + str);
				}
			} else if ("会签".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(qb.getHbopinion())) {
					qb.setHbopinion(str);
				} else {
					qb.setHbopinion(qb.getHbopinion() + str);
				}
			} else if ("领导批示".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(qb.getLdopinion())) {
					qb.setLdopinion(str);
				} else {
					qb.setLdopinion(qb.getLdopinion() + str);
				}
			} else if ("办理".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(qb.getBl())) {
					qb.setBl(str);
				} else {
					qb.setBl(qb.getBl() + str);
				}
			} else if ("文书处理".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(qb.getWscl())) {
					qb.setWscl(str);
				} else {
					qb.setWscl(qb.getWscl() + str);
				}
			} else if ("清稿校对".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(qb.getQgjd())) {
					qb.setQgjd(str);
				} else {
					qb.setQgjd(qb.getQgjd() + str);
				}
			} else if ("传阅".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(qb.getCy())) {
					qb.setCy(str);
				} else {
					qb.setCy(qb.getCy() + str);
				}
			} else if ("归档".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(qb.getGd())) {
					qb.setGd(str);
				} else {
					qb.setGd(qb.getGd() + str);
				}
			}
			qb = qbService.save(qb, uid);

			// 非并行或领导批示节点：保存已办数据并删除待办数据；否则只保存已办数据。
			if (!isParallel || "领导批示".equals(wr.getStepName())) {
				saveDataPerm(id, uid, true, "qb", step, "ready");
				List<DataPermEntity> list = getList(id, "qb", step, true);
				if (list != null) {
					for (DataPermEntity dataPermEntity : list) {
						securityMgr.dataPermService().delete(new String[] {dataPermEntity.getId()});
					}
				}
			} else {
				saveDataPerm(id, uid, true, "qb", step, "ready");
			}

			updateStatus(id, false, uid);
			List<String> users = new ArrayList<String>();
			// Users arrive URL-encoded in UTF-8 and comma separated; "u1%2Cu2" decodes to "u1,u2",
			// giving two handlers. A null usersStr makes decode throw, so complete is never
			// reached and the code is "3".
			String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
			for (String string : strs) {
				users.add(string);
				saveDataPerm(id, string, false, "qb", step, "ready");
				// A reminder failure for one user is printed and skipped, so the remaining users
				// still receive entries and complete still runs.
				try {
					inserttx(days, string, step, "有一条待办签报需要处理，签报标题：" + qb.getTitle() + ",[点击查看|" + Constants.SERVER_URL + "]", "您有一条待办签报已超出办理期限，请尽快办理！签报标题："
							+ qb.getTitle(), id, Constants.QIANBAO, uid);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Only a record leaving 拟稿 gets a deadline; days is trimmed and parsed, so " 3 " gives
			// 3, and a non-numeric value is reported and ignored without failing the submit.
			if ("拟稿".equals(wr.getStepName()) && !StringUtils.isEmpty(days)) {
				try {
					int daynum = Integer.parseInt(days.trim());
					bltxService.saveEntity(uid, "start", "", daynum, id, Constants.QIANBAO);
				} catch (Exception e) {
					System.out.println("---------------------签报拟稿时限办提醒异常------------------------");
				}
			}
			// complete runs last, so a failure in any earlier step leaves the task uncompleted,
			// and the calls already made above are not undone here.
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());
			info.setBizName("审核过的签报记录");
			wfClient.complete(info);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 该方法用于打回流程
	 * 
	 * @Title: back
	 * @param id
	 *            (签报id)
	 * @param step
	 *            (下一步步骤)
	 * @param yj
	 *            (审核意见)
	 * @param usersStr
	 *            (用户列表字符串（需要使用utf-8加码）多个用户用逗号隔开)
	 * @param days
	 *            (时限 数字)
	 * @param uid
	 *            (当前用户id)
	 * @return WsResult 返回类型
	 * @throws UnsupportedEncodingException
	 */
	public WsResult back(String id, String step, String yj, String usersStr, String days, String uid) throws UnsupportedEncodingException {
		WsResult ws = new WsResult();
		try {
			SubmitInfo info = new SubmitInfo();
			info.setCurrUserId(uid);
			info.getTaskVariables().put("s_sender_id", uid);
			info.getTaskVariables().put("s_sender_name", securityMgr.userService().findById(uid).getName());
			info.getTaskVariables().put("s_sender_org_id", securityMgr.userService().findById(uid).getOrg());
			info.getTaskVariables().put("s_sender_org_name", securityMgr.userService().findById(uid).getOrgName());
			info.getTaskVariables().put("s_send_time", new Date());

			// Takes the caller's first work item whatever its task id; an empty list throws here
			// and yields code "3".
			WorkItem wr = wfClient.queryWorkItemInfo(id, uid).get(0);
			QbEntity qb = qbService.findOne(id);

			// No opinion is appended to the record when sending back; the entity is read only for
			// the reminder title.
			info.setHandleRemark(yj == null ? "" : yj);
			info.setHandleResult("退回");

			saveDataPerm(id, uid, true, "qb", step, "ready");
			updateStatus(id, true, uid);
			// Deletes every oper "1" entry of type "qb" on this record, for all users, before the
			// new handlers' entries are added.
			List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "qb");
			if (list != null && list.size() > 0) {
				for (DataPerm dataPerm : list) {
					if (dataPerm.getOper().equals("1")) {
						securityMgr.dataPermService().delete(new String[] {dataPerm.getId()});
					}
				}
			}
			String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
			List<String> users = new ArrayList<String>();
			for (String string : strs) {
				users.add(string);
				saveDataPerm(id, string, false, "qb", step, "ready");
				// Unlike submit, a reminder failure here is not caught per user, so it aborts the
				// whole send-back before complete is called.
				inserttx(days, string, step, "有一条待办签报需要处理，签报标题：" + qb.getTitle() + ",[点击查看|" + Constants.SERVER_URL + "]", "您有一条待办签报已超出办理期限，请尽快办理！签报标题："
						+ qb.getTitle(), id, Constants.QIANBAO, uid);
			}
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());
			// The handle result "退回" and this business name tell the engine entry apart from a
			// normal submit.
			info.setBizName("打回的签报记录");
			wfClient.complete(info);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}


}
