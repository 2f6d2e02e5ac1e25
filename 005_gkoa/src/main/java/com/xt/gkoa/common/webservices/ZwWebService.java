/*
 * Exposes record handling as a JAX-WS SOAP service, combining ZwEntity rows from ZwService, work
 * items from the workflow client, and DataPerm rows from the security manager inherited from
 * BaseWebCtl. view returns one record together with the caller's current task. queryDb, queryYb
 * and querySy page records for which the uid holds a DataPerm row with text2 "ready" and dataType
 * "zw": queryDb requires oper "1", queryYb requires oper "2", and querySy accepts any oper.
 * isLastStep and submit append the caller's opinion, rewrite DataPerm rows and complete the
 * current task, while back completes it with the result 退回. Every method catches any exception,
 * sets result code "3" and returns its WsResult instead of throwing.
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.viewflag.entity.ViewflagEntity;
import com.xt.gkoa.viewflag.service.ViewflagService;
import com.xt.gkoa.zwxx.entity.ZwEntity;
import com.xt.gkoa.zwxx.service.ZwService;
import com.xt.gkoa.zwxx.vo.ZwVo;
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
import javax.xml.ws.RequestWrapper;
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
import org.springframework.web.util.HtmlUtils;

/**
 * Namespace, port and service names form the published WSDL contract, so generated clients depend
 * on these exact values.
 */
@WebService(targetNamespace = "http://webservices.common.gkoa.xt.com/", portName = "ZwServicesPort", serviceName = "ZwService")
public class ZwWebService extends BaseWebCtl {
	/**
	 * Runs the Specification-based paged lookups in the three query methods.
	 */
	@Autowired
	private QueryService query;
	@Autowired
	private ZwService zwService;
	/**
	 * Source of work items (current step name and task id) and the call that completes a task.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	/**
	 * Read only by queryDb, to decide whether the uid has a view marker for a record's current
	 * step.
	 */
	@Autowired
	private ViewflagService viewflagService;
	/**
	 * Used only by submit, to register a time-limit entry when the current step is 拟稿.
	 */
	@Autowired
	private BltxService bltxService;

	/**
	 * 查询单个数据
	 * 
	 * @param id
	 * @param uid
	 * @return
	 */
	public WsResult view(String id, String uid) {
		WsResult ws = new WsResult();
		try {
			ws.setZwEntity(zwService.findOne(id));
			// The first work item for this record and user is treated as the caller's current
			// task.
			List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, uid);
			if (wfList.size() > 0) {
				WorkItem wt = wfList.get(0);
				ws.setTaskId(wt.getTaskId());
				ws.setStepName(wt.getStepName());
				// Passes the same id, step name and uid that queryDb later hands to
				// viewflagService.queryViewflag when it sets a record's viewflag.
				saveViewflag(id, wt.getStepName(), uid);
				// canBack and yjFlag are true unless the current step is 拟稿; when there is no work
				// item at all, both are false.
				if (!"拟稿".equals(wt.getStepName())) {
					ws.setCanBack(true);
					ws.setYjFlag(true);
				} else {
					ws.setCanBack(false);
					ws.setYjFlag(false);
				}
			} else {
				ws.setCanBack(false);
				ws.setYjFlag(false);
			}
			// isDone is set only when the caller has DataPerm rows. The first row with oper "1"
			// sets "1" and ends the scan; rows before it set "2". For example, opers "2","1" give
			// "2" and then "1", while opers "2","2" leave "2".
			List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(id, uid);
			if (alist != null && alist.size() > 0) {
				for (DataPerm dataPerm : alist) {
					if (dataPerm.getOper().equals("1")) {
						ws.setIsDone("1");
						System.out.println("1zwviewwebservice:" + ws.getIsDone());
						break;
					} else {
						ws.setIsDone("2");
						System.out.println("2zwviewwebservice:" + ws.getIsDone());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Fields already set on ws before the failure stay in the response alongside code "3".
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 根据标题查询政务。（待办）（查询条件：标题）（按照添加时间排序）
	 * 
	 * @param page
	 * @param title
	 * @param uid
	 * @return
	 */
	// 与其他服务的同名操作参数不同：请求包装类按服务命名，全部服务在同一JVM中发布时不冲突
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.zw.QueryDb")
	public WsResult queryDb(SimplePageRequest page, final String title, final String uid) {
		WsResult ws = new WsResult();
		try {
			// Criteria predicate evaluated by query.findAll. The title filter is a
			// case-insensitive substring match on the upper-cased title, so "abc" matches "xABCy";
			// a null or empty title adds no filter.
			Specification<ZwEntity> spec = new Specification<ZwEntity>() {
				@Override
				public Predicate toPredicate(Root<ZwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<>();
					if (!StringUtils.isEmpty(title)) {
						Expression<String> exp = cb.upper(root.get("title").as(String.class));
						list.add(cb.like(exp, "%" + title.toUpperCase() + "%"));
					}
					// Correlated EXISTS: the record's id must equal a DataPerm busskey for this
					// uid with text2 "ready", dataType "zw" and oper "1". EXISTS does not
					// duplicate records when several rows match.
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "zw"));
					subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
					subquery.where(subQueryPredicates.toArray(new Predicate[0]));
					list.add(cb.exists(subquery));
					// Rows whose recordStatus is "9" are excluded. All predicates are ANDed, so
					// with a blank title only the EXISTS and status filters apply.
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.toArray(new Predicate[0]));
				}

			};
			// Ordering is forced to addDate descending, overriding whatever sort the caller sent
			// in page.
			page.setOrder("desc");
			page.setSort("addDate");
			Page<ZwEntity> list = query.findAll(spec, toPageRequest(page), ZwEntity.class);
			ArrayList<ZwVo> voList = new ArrayList<>();
			for (ZwEntity entity : list) {
				if (entity != null) {
					ZwVo vo = new ZwVo();
					// The lookup passes a null user, so the status reflects the record's current
					// step regardless of who holds it.
					List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null); // 流程信息
					BeanUtils.copyProperties(entity, vo);
					// With no work item the status becomes 完成 and viewflag stays null, which the
					// sort below treats as "1".
					if (wlist != null && wlist.size() > 0) {
						vo.setStatus(wlist.get(0).getStepName());
						// viewflag is "1" when a marker exists for this record, step and uid,
						// otherwise "0".
						List<ViewflagEntity> viewflagList = viewflagService.queryViewflag(vo.getId(), wlist.get(0).getStepName(), uid);
						if (viewflagList != null && viewflagList.size() > 0) {
							vo.setViewflag("1");
						} else {
							vo.setViewflag("0");
						}
					} else {
						vo.setStatus("完成");
					}
					// cxtitle keeps the first 10 characters plus "..." when the title is longer; a
					// 12-character title becomes 13 characters.
					if (vo.getTitle().length() > 10) {
						vo.setCxtitle(vo.getTitle().substring(0, 10) + "...");
					} else {
						vo.setCxtitle(vo.getTitle());
					}
					// typename is 简报 only for type "0"; a null type or any other value gives 专报.
					if (vo.getType() != null && vo.getType().equals("0")) {
						vo.setTypename("简报");
					} else {
						vo.setTypename("专报");
					}
					voList.add(vo);
				}
			}
			// Re-sorts only the fetched page: viewflag ascending puts "0" before "1", and ties
			// fall back to addDate descending. Null viewflags are written back as "1" on the vo
			// itself, so they also appear as "1" in the response.
			Collections.sort(voList, new Comparator<ZwVo>() {
				@Override
				public int compare(ZwVo v1, ZwVo v2) {
					if (v2.getViewflag() == null) {
						v2.setViewflag("1");
					}
					if (v1.getViewflag() == null) {
						v1.setViewflag("1");
					}
					int flag = v1.getViewflag().compareTo(v2.getViewflag());
					if (flag == 0) {
						return v2.getAddDate().compareTo(v1.getAddDate());
					} else {
						return flag;
					}
				}
			});
			ws.setZwList(voList);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 根据标题查询政务。（已办）（查询条件：标题）（按照添加时间排序）
	 * 
	 * @param page
	 * @param title
	 * @param uid
	 * @return
	 */
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.zw.QueryYb")
	public WsResult queryYb(SimplePageRequest page, final String title, final String uid) {
		WsResult ws = new WsResult();
		try {
			// Same predicate as queryDb except the DataPerm row must have oper "2".
			Specification<ZwEntity> spec = new Specification<ZwEntity>() {
				@Override
				public Predicate toPredicate(Root<ZwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<>();
					if (!StringUtils.isEmpty(title)) {
						Expression<String> exp = cb.upper(root.get("title").as(String.class));
						list.add(cb.like(exp, "%" + title.toUpperCase() + "%"));
					}
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "zw"));
					subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "2"));
					subquery.where(subQueryPredicates.toArray(new Predicate[0]));
					list.add(cb.exists(subquery));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.toArray(new Predicate[0]));
				}

			};
			page.setOrder("desc");
			page.setSort("addDate");
			Page<ZwEntity> list = query.findAll(spec, toPageRequest(page), ZwEntity.class);
			ArrayList<ZwVo> voList = new ArrayList<>();
			for (ZwEntity entity : list) {
				if (entity != null) {
					ZwVo vo = new ZwVo();
					// There is no viewflag lookup and no re-sort, so the page keeps the database
					// order of addDate descending.
					List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null); // 流程信息
					BeanUtils.copyProperties(entity, vo);
					if (wlist != null && wlist.size() > 0) {
						vo.setStatus(wlist.get(0).getStepName());
					} else {
						vo.setStatus("完成");
					}
					if (vo.getTitle().length() > 10) {
						vo.setCxtitle(vo.getTitle().substring(0, 10) + "...");
					} else {
						vo.setCxtitle(vo.getTitle());
					}
					if (vo.getType() != null && vo.getType().equals("0")) {
						vo.setTypename("简报");
					} else {
						vo.setTypename("专报");
					}
					voList.add(vo);
				}
			}
			ws.setZwList(voList);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 根据标题查询政务。（经办）（查询条件：标题）（按照添加时间排序）
	 * 
	 * @param page
	 * @param title
	 * @param uid
	 * @return
	 */
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.zw.QuerySy")
	public WsResult querySy(SimplePageRequest page, final String title, final String uid) {
		WsResult ws = new WsResult();
		try {
			Specification<ZwEntity> spec = new Specification<ZwEntity>() {
				@Override
				public Predicate toPredicate(Root<ZwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<>();
					if (!StringUtils.isEmpty(title)) {
						Expression<String> exp = cb.upper(root.get("title").as(String.class));
						list.add(cb.like(exp, "%" + title.toUpperCase() + "%"));
					}
					// Same predicate as queryDb but without an oper condition, so records matching
					// either oper value are returned.
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "zw"));
					subquery.where(subQueryPredicates.toArray(new Predicate[0]));
					list.add(cb.exists(subquery));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.toArray(new Predicate[0]));
				}

			};
			page.setOrder("desc");
			page.setSort("addDate");
			Page<ZwEntity> list = query.findAll(spec, toPageRequest(page), ZwEntity.class);
			ArrayList<ZwVo> voList = new ArrayList<>();
			for (ZwEntity entity : list) {
				if (entity != null) {
					ZwVo vo = new ZwVo();
					List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null); // 流程信息
					BeanUtils.copyProperties(entity, vo);
					if (wlist != null && wlist.size() > 0) {
						vo.setStatus(wlist.get(0).getStepName());
					} else {
						vo.setStatus("完成");
					}
					// isDone follows the same rule as in view: "1" if any of the uid's rows has
					// oper "1", "2" if rows exist without one, and unset if there are none.
					List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(entity.getId(), uid);
					if (alist != null && alist.size() > 0) {
						for (DataPerm dataPerm : alist) {
							if (dataPerm.getOper().equals("1")) {
								vo.setIsDone("1");
								break;
							} else {
								vo.setIsDone("2");
							}
						}
					}
					if (vo.getTitle().length() > 10) {
						vo.setCxtitle(vo.getTitle().substring(0, 10) + "...");
					} else {
						vo.setCxtitle(vo.getTitle());
					}
					if (vo.getType() != null && vo.getType().equals("0")) {
						vo.setTypename("简报");
					} else {
						vo.setTypename("专报");
					}
					voList.add(vo);
				}
			}
			ws.setZwList(voList);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 判断流程是否已经结束
	 * 
	 * @param taskId
	 * @param wfid
	 * @param id
	 * @param yj
	 * @param uid
	 * @return
	 */
	public WsResult isLastStep(String taskId, String wfid, String id, String yj, String uid) {
		WsResult ws = new WsResult();
		try {
			// Loads the node for the given taskId; its process and task keys select the workflow
			// configuration.
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);// 当前节点是否是最后一步
			// The cast is needed to reach getWfConfigService, which the securityMgr field's
			// declared type does not expose here.
			DefaultSecurityMgr dsm = (DefaultSecurityMgr) securityMgr;
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
			// Config type "2" ends the process directly with next step "_end", regardless of the
			// node's lastTask flag.
			if ("2".equals(config.getType())) {
				SubmitInfo info = new SubmitInfo();
				info.setCurrUserId(uid);
				// findById is called once per sender variable; all of them describe the caller
				// identified by uid.
				info.getTaskVariables().put("s_sender_id", uid);
				info.getTaskVariables().put("s_sender_name", securityMgr.userService().findById(uid).getName());
				info.getTaskVariables().put("s_sender_org_id", securityMgr.userService().findById(uid).getOrg());
				info.getTaskVariables().put("s_sender_org_name", securityMgr.userService().findById(uid).getOrgName());
				info.getTaskVariables().put("s_send_time", new Date());
				info.setTaskId(taskId);
				info.setHandleRemark(yj == null ? "" : yj);
				info.setBizName("结束的政务记录");
				info.setNextStep("_end");
				wfClient.complete(info);
				// After completion the caller's DataPerm is saved. Every row returned by getList
				// for this record and the config's task key is then deleted one id at a time.
				// trueorfalse false signals that the work was done here.
				saveDataPerm(id, uid, true, "zw", null, null);
				List<DataPermEntity> list = getList(id, "zw", config.getTaskKey(), false);
				if (list != null) {
					for (DataPermEntity dataPermEntity : list) {
						securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
					}
				}
				ws.setTrueorfalse(false);
			} else {
				// Not the last task: the opinion is recorded and the task is completed with an
				// empty next step and null handlers. On the last task, true is returned without
				// touching the record or the workflow.
				if (!node.getLastTask()) {// 校验是否是最后
					SubmitInfo info = new SubmitInfo();
					info.setCurrUserId(uid);
					info.getTaskVariables().put("s_sender_id", uid);
					info.getTaskVariables().put("s_sender_name", securityMgr.userService().findById(uid).getName());
					info.getTaskVariables().put("s_sender_org_id", securityMgr.userService().findById(uid).getOrg());
					info.getTaskVariables().put("s_sender_org_name", securityMgr.userService().findById(uid).getOrgName());
					info.getTaskVariables().put("s_send_time", new Date());
					// Uses the caller's own first work item, not the taskId parameter, to pick the
					// step and the task to complete.
					WorkItem wr = wfClient.queryWorkItemInfo(id, uid).get(0);
					ZwEntity zw = zwService.findOne(id);
					// The pattern ends with a space, so each entry reads name, date, space, then
					// "<br/>".
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
					info.setHandleRemark(yj == null ? "" : yj);
					info.setHandleResult("通过");
					// The opinion is HTML-escaped ("a<b" becomes "a&lt;b") and followed by the
					// user name and date, each closed by <br/>. A null yj gives an empty string,
					// so nothing is appended.
					String str = yj == null ? "" : HtmlUtils.htmlEscape(yj) + "<br/>" + (securityMgr.userService().findById(uid).getName()) + "<br/>" + formatter.format(new Date()) + "<br/>";
					// The step name picks which opinion field receives the entry; new text is
					// appended to existing text. An unmatched step name changes no field, but the
					// record is still saved.
					if ("部门核稿".equals(wr.getStepName())) {
						if (StringUtils.isEmpty(zw.getBmopinion())) {
							zw.setBmopinion(str);
						} else {
							zw.setBmopinion(zw.getBmopinion() + str);
						}
					} else if ("科室审核".equals(wr.getStepName())) {
						if (StringUtils.isEmpty(zw.getKssh())) {
							zw.setKssh(str);
						} else {
							zw.setKssh(zw.getKssh() + str);
						}
					} else if ("综合科核稿".equals(wr.getStepName())) {
						if (StringUtils.isEmpty(zw.getBgsopinion())) {
							zw.setBgsopinion(str);
						} else {
							zw.setBgsopinion(zw.getBgsopinion() + str);
						}
					} else if ("局领导审核".equals(wr.getStepName())) {
						if (StringUtils.isEmpty(zw.getLdopinion())) {
							zw.setLdopinion(str);
						} else {
							zw.setLdopinion(zw.getLdopinion() + str);
						}
					} else if ("文书处理".equals(wr.getStepName())) {
						if (StringUtils.isEmpty(zw.getWscl())) {
							zw.setWscl(str);
						} else {
							zw.setWscl(zw.getWscl() + str);
						}
					} else if ("清稿校对".equals(wr.getStepName())) {
						if (StringUtils.isEmpty(zw.getQgjd())) {
							zw.setQgjd(str);
						} else {
							zw.setQgjd(zw.getQgjd() + str);
						}
					} else if ("归档".equals(wr.getStepName())) {
						if (StringUtils.isEmpty(zw.getGd())) {
							zw.setGd(str);
						} else {
							zw.setGd(zw.getGd() + str);
						}
					}
					// The record is saved before the DataPerm and status updates and before the
					// task is completed.
					zw = zwService.save(zw, uid);
					saveDataPerm(id, uid, true, "zw", null, "ready");
					updateStatus(id, false, uid);
					info.setNextStep("");
					List<String> users = null;
					info.setHandlers(users);
					info.setTaskId(wr.getTaskId());
					info.setBizName("审核过的政务记录");
					wfClient.complete(info);
					ws.setTrueorfalse(false);
				} else {
					ws.setTrueorfalse(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
			// On failure trueorfalse is forced to true together with code "3".
			ws.setTrueorfalse(true);
		}
		return ws;
	}

	/**
	 * 提交政务流程
	 * 
	 * @param id
	 * @param step
	 * @param yj
	 * @param usersStr
	 * @param days
	 * @param uid
	 * @return
	 */
	public WsResult submit(String id, String step, String yj, String usersStr, String days, String uid) throws UnsupportedEncodingException {
		WsResult ws = new WsResult();
		try {
			SubmitInfo info = new SubmitInfo();
			info.setCurrUserId(uid);
			info.getTaskVariables().put("s_sender_id", uid);
			info.getTaskVariables().put("s_sender_name", securityMgr.userService().findById(uid).getName());
			info.getTaskVariables().put("s_sender_org_id", securityMgr.userService().findById(uid).getOrg());
			info.getTaskVariables().put("s_sender_org_name", securityMgr.userService().findById(uid).getOrgName());
			info.getTaskVariables().put("s_send_time", new Date());
			// Throws when the caller has no work item; the catch then returns code "3" without
			// completing anything.
			WorkItem wr = wfClient.queryWorkItemInfo(id, uid).get(0);
			ZwEntity zw = zwService.findOne(id);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
			info.setHandleRemark(yj == null ? "" : yj);
			info.setHandleResult("通过");
			// Same opinion format and step-to-field mapping as in isLastStep.
			String str = yj == null ? "" : HtmlUtils.htmlEscape(yj) + "<br/>" + (securityMgr.userService().findById(uid).getName()) + "<br/>" + formatter.format(new Date()) + "<br/>";
			if ("部门核稿".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(zw.getBmopinion())) {
					zw.setBmopinion(str);
				} else {
					zw.setBmopinion(zw.getBmopinion() + str);
				}
			} else if ("科室审核".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(zw.getKssh())) {
					zw.setKssh(str);
				} else {
					zw.setKssh(zw.getKssh() + str);
				}
			} else if ("综合科核稿".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(zw.getBgsopinion())) {
					zw.setBgsopinion(str);
				} else {
					zw.setBgsopinion(zw.getBgsopinion() + str);
				}
			} else if ("局领导审核".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(zw.getLdopinion())) {
					zw.setLdopinion(str);
				} else {
					zw.setLdopinion(zw.getLdopinion() + str);
				}
			} else if ("文书处理".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(zw.getWscl())) {
					zw.setWscl(str);
				} else {
					zw.setWscl(zw.getWscl() + str);
				}
			} else if ("清稿校对".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(zw.getQgjd())) {
					zw.setQgjd(str);
				} else {
					zw.setQgjd(zw.getQgjd() + str);
				}
			} else if ("归档".equals(wr.getStepName())) {
				if (StringUtils.isEmpty(zw.getGd())) {
					zw.setGd(str);
				} else {
					zw.setGd(zw.getGd() + str);
				}
			}
			zw = zwService.save(zw, uid);
			// The caller's DataPerm is saved with the target step. Every row returned by getList
			// for that step is then deleted before new recipients are added.
			saveDataPerm(id, uid, true, "zw", step, "ready");
			List<DataPermEntity> list = getList(id, "zw", step, true);
			if (list != null) {
				for (DataPermEntity dataPermEntity : list) {
					securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
				}
			}
			updateStatus(id, false, uid);
			List<String> users = new ArrayList<>();
			// usersStr is URL-decoded as UTF-8 and then split on commas, so "u1%2Cu2" yields u1
			// and u2. A null usersStr throws here and sends control to the outer catch before the
			// task is completed.
			String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
			for (String string : strs) {
				users.add(string);
				// Each recipient gets a DataPerm row and a reminder. A failing inserttx is printed
				// and the loop continues with the next recipient.
				saveDataPerm(id, string, false, "zw", step, "ready");
				try {
					inserttx(days, string, step, "有一条待办政务需要处理，政务标题：" + zw.getTitle() + ",[点击查看|" + Constants.SERVER_URL + "]", "您有一条待办政务已超出办理期限，请尽快办理！政务标题：" + zw.getTitle(), id, Constants.ZHENGWU, uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Applies only while the current step is 拟稿 and days is non-empty. days is trimmed and
			// parsed, so " 3 " gives 3. A non-numeric value is caught, a line is printed, and the
			// submit continues.
			if ("拟稿".equals(wr.getStepName()) && !StringUtils.isEmpty(days)) {
				try {
					int daynum = Integer.parseInt(days.trim());
					bltxService.saveEntity(uid, "start", "", daynum, id, Constants.ZHENGWU);// 拟稿时限办
				} catch (Exception e) {
					System.out.println("---------------------政务拟稿时限办提醒异常------------------------");
				}
			}
			// Completion happens last, with step as the next step and the decoded recipients as
			// handlers.
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());
			info.setBizName("审核过的政务记录");
			wfClient.complete(info);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 退回政务流程
	 * 
	 * @param id
	 * @param step
	 * @param yj
	 * @param usersStr
	 * @param days
	 * @param uid
	 * @return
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
			// The first work item for the caller supplies the task to complete; an empty list ends
			// in code "3".
			WorkItem wr = wfClient.queryWorkItemInfo(id, uid).get(0);
			ZwEntity zw = zwService.findOne(id);
			// yj goes only into the handle remark; unlike submit, no opinion is appended to the
			// record.
			info.setHandleRemark(yj == null ? "" : yj);
			info.setHandleResult("退回");
			saveDataPerm(id, uid, true, "zw", step, "ready");
			// updateStatus receives true here, where submit and isLastStep pass false.
			updateStatus(id, true, uid);
			// Every DataPerm row for this record with oper "1" is deleted, whichever user it
			// belongs to.
			List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "zw");
			if (list != null && list.size() > 0) {
				for (DataPerm dataPerm : list) {
					if (dataPerm.getOper().equals("1")) {
						securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
					}
				}
			}
			// Recipients are decoded, split, given DataPerm rows and reminded exactly as in
			// submit.
			String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
			List<String> users = new ArrayList<>();
			for (String string : strs) {
				users.add(string);
				saveDataPerm(id, string, false, "zw", step, "ready");
				try {
					inserttx(days, string, step, "有一条待办政务需要处理，政务标题：" + zw.getTitle() + ",[点击查看|" + Constants.SERVER_URL + "]", "您有一条待办政务已超出办理期限，请尽快办理！政务标题：" + zw.getTitle(), id, Constants.ZHENGWU, uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The task is completed with result 退回, moving to the given step with the decoded
			// recipients as handlers.
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());
			info.setBizName("打回的政务记录");
			wfClient.complete(info);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

}
