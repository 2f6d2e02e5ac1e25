/*
 * Exposes SOAP operations over outgoing-document records (FwEntity) for list screens, a detail
 * view and workflow moves. The three list operations share one filter shape: optional substring
 * matches on no and title, an inclusive day range on addDate, an EXISTS test against
 * DataPermEntity rows for uid, and recordStatus not "9". The view, isLastStep, submit and back
 * operations read the caller's current WorkItem from the workflow client and append an
 * HTML-formatted opinion to the entity field chosen by the step name. They then rewrite
 * DataPermEntity rows and complete the workflow task. view supplies the taskId that isLastStep
 * takes. securityMgr comes from BaseWebCtl, and every operation reports a caught failure by
 * returning a WsResult whose result code is "3".
 */
package com.xt.gkoa.common.webservices;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.fwgl.entity.FwEntity;
import com.xt.gkoa.fwgl.service.FwService;
import com.xt.gkoa.fwgl.vo.FwVo;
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
 * Each public method is published as an operation of this port. Because they catch Exception
 * themselves, clients get a WsResult on failure rather than a SOAP fault.
 */
@WebService(targetNamespace = "http://webservices.common.gkoa.xt.com/", portName = "FwServicesPort", serviceName = "FwService")
public class FwWebService extends BaseWebCtl {
	/**
	 * Runs the paged Specification queries used by queryDb, queryYb and querySy.
	 */
	@Autowired
	private QueryService query;
	/**
	 * Loads and saves the FwEntity records whose opinion fields the workflow operations append to.
	 */
	@Autowired
	private FwService fwService;
	/**
	 * Gives the current work items of a record and completes tasks. Every status and step decision
	 * in this class comes from it.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	/**
	 * Used only by submit, to store a time-limit entry when the step being left is "拟稿".
	 */
	@Autowired
	private BltxService bltxService;
	/**
	 * Read by queryDb to mark each listed record as viewed or not for the user's current step.
	 */
	@Autowired
	private ViewflagService viewflagService;

	// 与其他服务的同名操作参数不同：请求包装类按服务命名，全部服务在同一JVM中发布时不冲突
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.fw.QueryDb")
	public WsResult queryDb(final SimplePageRequest page, final String no, final String title, final String start,
			final String stop, final String uid) throws JsonProcessingException {
		// Returns one page of records that uid has a DataPermEntity row for with text2 "ready" and
		// oper "1". Each row is enriched with the workflow step as status and a viewflag, then the
		// page is re-sorted.
		WsResult ws = new WsResult();
		try {
			Specification<FwEntity> spec = new Specification<FwEntity>() {
				@Override
				public Predicate toPredicate(Root<FwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					// Predicates are ANDed at the end, so an empty or null no, title, start or
					// stop simply drops that filter.
					List<Predicate> list = new ArrayList<Predicate>();
					// Case-insensitive substring match: no "ab" becomes pattern "%AB%" and is
					// compared against the upper-cased column.
					if (!StringUtils.isEmpty(no))
						list.add(cb.like(cb.upper(root.get("no").as(String.class)),
								new StringBuilder("%").append(no.toUpperCase()).append("%").toString()));
					if (!StringUtils.isEmpty(title))
						list.add(cb.like(cb.upper(root.get("title").as(String.class)),
								new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
					// start and stop are expected as yyyy-MM-dd days. Appending the time turns
					// start into that day's midnight and stop into 23:59:59, so both ends of the
					// range are inclusive whole days.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					if (!StringUtils.isEmpty(start))
						try {
							list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(start)).append(" 00:00:00 ").toString())));
						} catch (Exception e) {
							// A parse failure is rethrown unchecked because toPredicate cannot
							// throw checked exceptions. It surfaces through findAll into the outer
							// catch and yields result code "3".
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					if (!StringUtils.isEmpty(stop))
						try {
							list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(stop)).append(" 23:59:59 ").toString())));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					// Correlated subquery: a record qualifies only if a permission row's busskey
					// equals the record id and the row matches all the conditions below.
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "fw"));
					subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
					subquery.where(subQueryPredicates.<Predicate>toArray(new Predicate[0]));
					list.add(cb.exists(subquery));
					// Records whose recordStatus is "9" are excluded from every list in this
					// class.
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.<Predicate>toArray(new Predicate[0]));
				}
			};
			// Whatever sort the client sent is replaced: results always come back newest first by
			// fwdate.
			page.setOrder("desc");
			page.setSort("fwdate");
			// toPageRequest is the BaseWebCtl helper that turns the client page request into a
			// Spring page request.
			Page<FwEntity> list = this.query.findAll(spec, toPageRequest(page), FwEntity.class);
			ArrayList<FwVo> voList = new ArrayList<FwVo>();
			for (FwEntity entity : list) {
				FwVo vo = new FwVo();
				// One workflow lookup per record on the page. The first returned work item's step
				// name becomes the displayed status.
				List<WorkItem> wlist = this.wfClient.queryWorkItemInfo(entity.getId(), null);
				if (entity != null) {
					// Copies the matching bean properties of the entity into the VO before the
					// workflow-derived fields are set on top.
					BeanUtils.copyProperties(entity, vo);
					if (wlist != null && wlist.size() > 0) {
						vo.setStatus(wlist.get(0).getStepName());
						// viewflag is "1" when a ViewflagEntity exists for this id, step name and
						// uid, otherwise "0". Records with no work item keep a null viewflag.
						List<ViewflagEntity> viewflagList = this.viewflagService.queryViewflag(vo.getId(),
								wlist.get(0).getStepName(), uid);
						if (viewflagList != null && viewflagList.size() > 0) {
							vo.setViewflag("1");
						} else {
							vo.setViewflag("0");
						}
					}
					voList.add(vo);
				}
			}
			// unviewed items ("0") first, then newest by addDate
			Collections.sort(voList, new Comparator<FwVo>() {
				@Override
				public int compare(FwVo v1, FwVo v2) {
					// A null viewflag is treated as "1" and written back into the VO, so the
					// returned list carries "1" for records without a work item.
					if (v2.getViewflag() == null)
						v2.setViewflag("1");
					if (v1.getViewflag() == null)
						v1.setViewflag("1");
					// String order puts "0" before "1", so unviewed records come first. Ties fall
					// back to addDate with v2 before v1, newest first. The sort only reorders the
					// current page, after paging.
					int flag = v1.getViewflag().compareTo(v2.getViewflag());
					if (flag == 0)
						return v2.getAddDate().compareTo(v1.getAddDate());
					return flag;
				}
			});
			// Only the VO list is returned; the page totals from findAll are not copied into the
			// result.
			ws.setFwList(voList);
			return ws;
		} catch (Exception e) {
			e.printStackTrace();
			// Result code "3" is the failure marker every operation in this class uses.
			ws.setResultCode("3");
			return ws;
		}
	}

	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.fw.QueryYb")
	public WsResult queryYb(final SimplePageRequest page, final String no, final String title, final String start,
			final String stop, final String uid) {
		// Same filters as queryDb, but the permission row must have oper "2" and text2 is not
		// checked. There is no viewflag and no re-sort, so rows keep the fwdate-descending order.
		WsResult ws = new WsResult();
		try {
			Specification<FwEntity> spec = new Specification<FwEntity>() {
				@Override
				public Predicate toPredicate(Root<FwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if (!StringUtils.isEmpty(no))
						list.add(cb.like(cb.upper(root.get("no").as(String.class)),
								new StringBuilder("%").append(no.toUpperCase()).append("%").toString()));
					if (!StringUtils.isEmpty(title))
						list.add(cb.like(cb.upper(root.get("title").as(String.class)),
								new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					if (!StringUtils.isEmpty(start))
						try {
							list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(start)).append(" 00:00:00 ").toString())));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					if (!StringUtils.isEmpty(stop))
						try {
							list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(stop)).append(" 23:59:59 ").toString())));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "fw"));
					// oper "2" here versus "1" in queryDb is the only permission condition that
					// separates these two lists, apart from text2.
					subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "2"));
					subquery.where(subQueryPredicates.<Predicate>toArray(new Predicate[0]));
					list.add(cb.exists(subquery));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.<Predicate>toArray(new Predicate[0]));
				}
			};
			page.setOrder("desc");
			page.setSort("fwdate");
			Page<FwEntity> list = this.query.findAll(spec, toPageRequest(page), FwEntity.class);
			ArrayList<FwVo> voList = new ArrayList<FwVo>();
			for (FwEntity entity : list) {
				FwVo vo = new FwVo();
				List<WorkItem> wlist = this.wfClient.queryWorkItemInfo(entity.getId(), null);
				if (entity != null) {
					BeanUtils.copyProperties(entity, vo);
					if (wlist != null && wlist.size() > 0) {
						vo.setStatus(wlist.get(0).getStepName());
					} else {
						// A record with no current work item is shown with status "完成" rather than
						// a step name.
						vo.setStatus("完成");
					}
					voList.add(vo);
				}
			}
			ws.setFwList(voList);
			return ws;
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
			return ws;
		}
	}

	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.fw.QuerySy")
	public WsResult querySy(final SimplePageRequest page, final String no, final String title, final String start,
			final String stop, final String uid) {
		// Lists records that have a "ready" "fw" permission row for uid with any oper value. Each
		// row carries the step status and an isDone marker taken from all of the user's permission
		// rows for that record.
		WsResult ws = new WsResult();
		try {
			Specification<FwEntity> spec = new Specification<FwEntity>() {
				@Override
				public Predicate toPredicate(Root<FwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					if (!StringUtils.isEmpty(no))
						list.add(cb.like(cb.upper(root.get("no").as(String.class)),
								new StringBuilder("%").append(no.toUpperCase()).append("%").toString()));
					if (!StringUtils.isEmpty(title))
						list.add(cb.like(cb.upper(root.get("title").as(String.class)),
								new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					if (!StringUtils.isEmpty(start))
						try {
							list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(start)).append(" 00:00:00 ").toString())));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					if (!StringUtils.isEmpty(stop))
						try {
							list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(stop)).append(" 23:59:59 ").toString())));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "fw"));
					subquery.where(subQueryPredicates.<Predicate>toArray(new Predicate[0]));
					list.add(cb.exists(subquery));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
					return cb.and(list.<Predicate>toArray(new Predicate[0]));
				}
			};
			page.setOrder("desc");
			page.setSort("fwdate");
			Page<FwEntity> list = this.query.findAll(spec, toPageRequest(page), FwEntity.class);
			ArrayList<FwVo> voList = new ArrayList<FwVo>();
			for (FwEntity entity : list) {
				FwVo vo = new FwVo();
				List<WorkItem> wlist = this.wfClient.queryWorkItemInfo(entity.getId(), null);
				if (entity != null) {
					BeanUtils.copyProperties(entity, vo);
					if (wlist != null && wlist.size() > 0) {
						vo.setStatus(wlist.get(0).getStepName());
					} else {
						vo.setStatus("完成");
					}
					// isDone becomes "1" if any of the user's rows has oper "1", otherwise "2".
					// For rows with oper "2" then "1", it is set to "2" and then "1" before the
					// break. With no rows it stays unset.
					List<DataPerm> alist = this.securityMgr.dataPermService().findByBusskeyAndUserId(entity.getId(),
							uid);
					if (alist != null && alist.size() > 0)
						for (DataPerm dataPerm : alist) {
							if (dataPerm.getOper().equals("1")) {
								vo.setIsDone("1");
								break;
							} else {
								vo.setIsDone("2");
							}
						}
					voList.add(vo);
				}
			}
			ws.setFwList(voList);
			return ws;
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
			return ws;
		}
	}

	public WsResult view(String id, String uid) {
		// Loads one record plus the caller's current task, and reports whether the step allows
		// sending back and entering an opinion, along with the isDone marker.
		WsResult ws = new WsResult();
		try {
			ws.setFwEntity(this.fwService.findOne(id));
			// Unlike the list queries, this passes uid, so only a work item held by this user
			// gives a taskId and step name.
			List<WorkItem> wfList = this.wfClient.queryWorkItemInfo(id, uid);
			if (wfList.size() > 0) {
				WorkItem wt = wfList.get(0);
				ws.setTaskId(wt.getTaskId());
				ws.setStepName(wt.getStepName());
				// Records the view with the same id, step name and uid that queryDb passes to
				// queryViewflag, so the record stops appearing as unviewed for that step.
				saveViewflag(id,wt.getStepName(),uid);
				// canBack and yjFlag are false at the "拟稿" step and when the user has no work
				// item, and true at every other step.
				if ("拟稿".equals(wt.getStepName())) {
					ws.setCanBack(false);
					ws.setYjFlag(false);
				} else {
					ws.setCanBack(true);
					ws.setYjFlag(true);
				}
			} else {
				ws.setCanBack(false);
				ws.setYjFlag(false);
			}
			// isDone follows the same rule as in querySy: "1" if any row has oper "1", else "2".
			// The println calls log each assignment to standard output.
			List<DataPerm> alist = this.securityMgr.dataPermService().findByBusskeyAndUserId(id, uid);
			if (alist != null && alist.size() > 0)
				for (DataPerm dataPerm : alist) {
					if (dataPerm.getOper().equals("1")) {
						ws.setIsDone("1");
						System.out.println(new StringBuilder("1fwviewwebservice:").append(ws.getIsDone()).toString());
						break;
					}
					ws.setIsDone("2");
					System.out.println(new StringBuilder("2fwviewwebservice:").append(ws.getIsDone()).toString());
				}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}


	public WsResult isLastStep(String taskId, String wfid, String id, String yj, String uid) {
		// Moves the task identified by taskId forward without naming a next step. trueorfalse
		// tells the client whether it must choose the next step itself (true) or the move is
		// already done (false).
		WsResult ws = new WsResult();
		try {
			// The node's process key and task key select the WfConfigEntity whose type decides
			// which branch runs.
			TaskNode node = this.wfClient.findTaskNodeByTaskId(taskId);
			DefaultSecurityMgr dsm = (DefaultSecurityMgr) this.securityMgr;
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(),
					node.getTaskKey());
			// Type "2" completes the task straight to "_end", refreshes the caller's permission,
			// and deletes the rows getList returns for this task key. Only at a task named "归档"
			// does it also append the opinion, to the gd field.
			if ("2".equals(config.getType())) {
				SubmitInfo info = new SubmitInfo();
				info.setCurrUserId(uid);
				// These sender variables are set identically in every workflow move in this class.
				// Each findById(uid) call performs a separate user lookup.
				info.getTaskVariables().put("s_sender_id", uid);
				info.getTaskVariables().put("s_sender_name", this.securityMgr.userService().findById(uid).getName());
				info.getTaskVariables().put("s_sender_org_id", this.securityMgr.userService().findById(uid).getOrg());
				info.getTaskVariables().put("s_sender_org_name",
						this.securityMgr.userService().findById(uid).getOrgName());
				info.getTaskVariables().put("s_send_time", new Date());
				info.setTaskId(taskId);
				// In this branch the opinion is not sent as the handle remark; it only reaches the
				// entity's gd field.
				info.setHandleRemark("");
				info.setBizName("结束的发文记录");
				info.setHandleResult("通过");
				info.setNextStep("_end");
				this.wfClient.complete(info);
				saveDataPerm(id, uid, true, "fw", null, null);
				List<DataPermEntity> list = getList(id, "fw", config.getTaskKey(), false);
				if (list != null)
					for (DataPermEntity dataPermEntity : list)
						this.securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
				ws.setTrueorfalse(false);
				FwEntity fw = this.fwService.findOne(id);
				// The trailing space in the pattern ends up inside the date div of the appended
				// HTML.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
				// The opinion is HTML-escaped before it is embedded. A null opinion becomes "", so
				// a block with only the user name and day is still appended.
				yj = (yj == null) ? "" : HtmlUtils.htmlEscape(yj);
				// Each appended block has two floated divs: the opinion left-aligned, then the
				// user's name, a line break and today's date right-aligned. Repeated moves
				// concatenate blocks onto the same field.
				String str = new StringBuilder("<div style = 'float:left;width:100%;text-align: left;'>").append(yj)
						.append("</div><div style = 'float:left;width:100%;text-align: right;'>")
						.append(this.securityMgr.userService().findById(uid).getName()).append("<br/>")
						.append(formatter.format(new Date())).append("</div>").toString();
				if ("归档".equals(node.getTaskName()))
					fw.setGd((fw.getGd() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getGd())).append(str).toString());
				this.fwService.save(fw);
				return ws;
			}
			// Runs only when the engine reports that the node is not the last task. A last task
			// whose config type is not "2" skips both branches and returns trueorfalse true
			// without completing anything.
			if (!node.getLastTask()) {
				SubmitInfo info = new SubmitInfo();
				info.setCurrUserId(uid);
				info.getTaskVariables().put("s_sender_id", uid);
				info.getTaskVariables().put("s_sender_name", this.securityMgr.userService().findById(uid).getName());
				info.getTaskVariables().put("s_sender_org_id", this.securityMgr.userService().findById(uid).getOrg());
				info.getTaskVariables().put("s_sender_org_name",
						this.securityMgr.userService().findById(uid).getOrgName());
				info.getTaskVariables().put("s_send_time", new Date());
				// The caller's first current work item supplies the step name and task id. If the
				// list is empty, get(0) throws and the call ends with result code "3".
				WorkItem wr = (WorkItem) this.wfClient.queryWorkItemInfo(id, uid).get(0);
				FwEntity fw = this.fwService.findOne(id);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
				// The workflow receives the raw opinion, while the entity stores the escaped HTML
				// block built below.
				info.setHandleRemark((yj == null) ? "" : yj);
				info.setHandleResult("通过");
				// Unlike submit and the type-"2" branch, a null opinion here yields an empty
				// string, so no block is appended to the entity.
				String str = (yj == null) ? ""
						: new StringBuilder("<div style = 'float:left;width:100%;text-align: left;'>").append(HtmlUtils.htmlEscape(yj))
								.append("</div><div style = 'float:left;width:100%;text-align: right;'>")
								.append(this.securityMgr.userService().findById(uid).getName()).append("<br/>")
								.append(formatter.format(new Date())).append("</div>").toString();
				// The step name selects the single entity field that receives the block. A null
				// field starts from empty. "监印" appends to both dzgz and dyyj. An unmatched step
				// name appends nothing but the entity is still saved.
				if ("拟稿".equals(wr.getStepName())) {
					fw.setNgyj((fw.getNgyj() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getNgyj())).append(str).toString());
				} else if ("部门核稿".equals(wr.getStepName())) {
					fw.setBmhgyj((fw.getBmhgyj() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getBmhgyj())).append(str).toString());
				} else if ("会签".equals(wr.getStepName())) {
					fw.setHqyj((fw.getHqyj() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getHqyj())).append(str).toString());
				} else if ("主要领导签发".equals(wr.getStepName()) || "签发".equals(wr.getStepName())) {
					fw.setQfyj((fw.getQfyj() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getQfyj())).append(str).toString());
				} else if ("清稿校对".equals(wr.getStepName())) {
					fw.setJdyj((fw.getJdyj() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getJdyj())).append(str).toString());
				} else if ("综合科核稿".equals(wr.getStepName())) {
					fw.setPbyj((fw.getPbyj() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getPbyj())).append(str).toString());
				} else if ("印制".equals(wr.getStepName())) {
					fw.setDyyj((fw.getDyyj() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getDyyj())).append(str).toString());
				} else if ("分管领导签发".equals(wr.getStepName()) || "分管领导审核".equals(wr.getStepName())) {
					fw.setFgldyj((fw.getFgldyj() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getFgldyj())).append(str).toString());
				} else if ("文书处理".equals(wr.getStepName())) {
					fw.setWscl((fw.getWscl() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getWscl())).append(str).toString());
				} else if ("编号".equals(wr.getStepName())) {
					fw.setBh((fw.getBh() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getBh())).append(str).toString());
				} else if ("排版".equals(wr.getStepName())) {
					fw.setPb((fw.getPb() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getPb())).append(str).toString());
				} else if ("监印".equals(wr.getStepName())) {
					fw.setDzgz((fw.getDzgz() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getDzgz())).append(str).toString());
					fw.setDyyj((fw.getDyyj() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getDyyj())).append(str).toString());
				} else if ("归档".equals(wr.getStepName())) {
					fw.setGd((fw.getGd() == null) ? (new StringBuilder()).append(str).toString()
							: new StringBuilder(String.valueOf(fw.getGd())).append(str).toString());
				}
				// This branch saves with uid, while the type-"2" branch uses the single-argument
				// save.
				this.fwService.save(fw, uid);
				// The acting user's row is written with the true flag and "ready", the same way
				// submit and back treat the acting user. Recipients get false.
				saveDataPerm(id, uid, true, "fw", null, "ready");
				updateStatus(id, false, uid);
				// An empty next step and null handler list, unlike submit, which passes the chosen
				// step and the decoded users.
				info.setNextStep("");
				List<String> users = null;
				info.setHandlers(users);
				info.setTaskId(wr.getTaskId());
				info.setBizName("审核过的发文记录");
				this.wfClient.complete(info);
				ws.setTrueorfalse(false);
				return ws;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		// Reached when neither branch returned: a last task outside type "2", or after a caught
		// exception, which leaves both result code "3" and trueorfalse true.
		ws.setTrueorfalse(true);
		return ws;
	}

	public WsResult submit(String id, String step, String yj, String usersStr, String days, String uid)
			throws UnsupportedEncodingException {
		// Sends the caller's task to the given step and handlers. It first appends the escaped
		// opinion to the field for the current step, saves the entity, rewrites permission rows,
		// and queues reminders for each recipient.
		WsResult ws = new WsResult();
		try {
			SubmitInfo info = new SubmitInfo();
			info.setCurrUserId(uid);
			info.getTaskVariables().put("s_sender_id", uid);
			info.getTaskVariables().put("s_sender_name", this.securityMgr.userService().findById(uid).getName());
			info.getTaskVariables().put("s_sender_org_id", this.securityMgr.userService().findById(uid).getOrg());
			info.getTaskVariables().put("s_sender_org_name", this.securityMgr.userService().findById(uid).getOrgName());
			info.getTaskVariables().put("s_send_time", new Date());
			WorkItem wr = (WorkItem) this.wfClient.queryWorkItemInfo(id, uid).get(0);
			FwEntity fw = this.fwService.findOne(id);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
			// The handle remark is set from the raw opinion before yj is replaced by its escaped
			// form on the next lines, so the two stored copies differ.
			info.setHandleRemark((yj == null) ? "" : yj);
			info.setHandleResult("通过");
			yj = (yj == null) ? "" : HtmlUtils.htmlEscape(yj);
			String str = new StringBuilder("<div style = 'float:left;width:100%;text-align: left;'>").append(yj)
					.append("</div><div style = 'float:left;width:100%;text-align: right;'>")
					.append(this.securityMgr.userService().findById(uid).getName()).append("<br/>")
					.append(formatter.format(new Date())).append("</div>").toString();
			if ("拟稿".equals(wr.getStepName())) {
				fw.setNgyj((fw.getNgyj() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getNgyj())).append(str).toString());
			} else if ("部门核稿".equals(wr.getStepName())) {
				fw.setBmhgyj((fw.getBmhgyj() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getBmhgyj())).append(str).toString());
			} else if ("会签".equals(wr.getStepName())) {
				fw.setHqyj((fw.getHqyj() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getHqyj())).append(str).toString());
			} else if ("主要领导签发".equals(wr.getStepName()) || "签发".equals(wr.getStepName())) {
				fw.setQfyj((fw.getQfyj() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getQfyj())).append(str).toString());
			} else if ("清稿校对".equals(wr.getStepName())) {
				fw.setJdyj((fw.getJdyj() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getJdyj())).append(str).toString());
			} else if ("综合科核稿".equals(wr.getStepName())) {
				fw.setPbyj((fw.getPbyj() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getPbyj())).append(str).toString());
			} else if ("印制".equals(wr.getStepName())) {
				fw.setDyyj((fw.getDyyj() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getDyyj())).append(str).toString());
			} else if ("分管领导签发".equals(wr.getStepName()) || "分管领导审核".equals(wr.getStepName())) {
				fw.setFgldyj((fw.getFgldyj() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getFgldyj())).append(str).toString());
			} else if ("文书处理".equals(wr.getStepName())) {
				fw.setWscl((fw.getWscl() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getWscl())).append(str).toString());
			} else if ("编号".equals(wr.getStepName())) {
				fw.setBh((fw.getBh() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getBh())).append(str).toString());
			} else if ("排版".equals(wr.getStepName())) {
				fw.setPb((fw.getPb() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getPb())).append(str).toString());
			} else if ("监印".equals(wr.getStepName())) {
				fw.setDzgz((fw.getDzgz() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getDzgz())).append(str).toString());
				fw.setDyyj((fw.getDyyj() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getDyyj())).append(str).toString());
			} else if ("归档".equals(wr.getStepName())) {
				fw.setGd((fw.getGd() == null) ? (new StringBuilder()).append(str).toString()
						: new StringBuilder(String.valueOf(fw.getGd())).append(str).toString());
			}
			// Everything up to the final complete call is written first. A failure in a later step
			// returns "3" with these changes already made and the task not completed.
			this.fwService.save(fw, uid);
			// After the acting user's row is refreshed, the rows getList returns for the target
			// step are deleted one id at a time.
			saveDataPerm(id, uid, true, "fw", step, "ready");
			List<DataPermEntity> list = getList(id, "fw", step, true);
			if (list != null)
				for (DataPermEntity dataPermEntity : list)
					this.securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
			// submit passes false to updateStatus, while back passes true.
			updateStatus(id, false, uid);
			List<String> users = new ArrayList<String>();
			// usersStr arrives URL-encoded and comma-separated: "u1%2Cu2" decodes to "u1,u2" and
			// yields recipients u1 and u2. Each one is added as a handler and gets a "ready"
			// permission row flagged false.
			String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
			for (String string : strs) {
				users.add(string);
				saveDataPerm(id, string, false, "fw", step, "ready");
				// A failed reminder for one recipient is only printed, so the remaining recipients
				// are still processed and the task is still completed.
				try {
					// The reminder text carries the record title and Constants.SERVER_URL inside a
					// "[点击查看|…]" link token. days is passed through unparsed.
					inserttx(days, string, step,
							new StringBuilder("有一条待办发文需要处理，公文标题：").append(fw.getTitle()).append(",[点击查看|")
									.append(Constants.SERVER_URL).append("]").toString(),
							new StringBuilder("您有一条待办发文已超出办理期限，请尽快办理！公文标题：").append(fw.getTitle()).toString(),
							id, Constants.FAWEN, uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only when the step being left is "拟稿" and days is non-blank: days is trimmed and
			// parsed, so " 3 " gives 3. A non-numeric value prints a marker line and submission
			// continues.
			if ("拟稿".equals(wr.getStepName()) && !StringUtils.isEmpty(days))
				try {
					int daynum = Integer.parseInt(days.trim());
					this.bltxService.saveEntity(uid, "start", "", daynum, id, Constants.FAWEN);
				} catch (Exception e) {
					System.out.println("---------------------发文拟稿时限办提醒异常------------------------");
				}
			// The engine completes the task last, moving it to step with exactly the users decoded
			// above as handlers.
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());
			info.setBizName("审核过的发文记录");
			this.wfClient.complete(info);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	public WsResult back(String id, String step, String yj, String usersStr, String days, String uid)
			throws UnsupportedEncodingException {
		// Sends the task back to the given step with handle result "退回". Unlike submit, it appends
		// no opinion to the entity and passes true to updateStatus.
		WsResult ws = new WsResult();
		try {
			SubmitInfo info = new SubmitInfo();
			info.setCurrUserId(uid);
			info.getTaskVariables().put("s_sender_id", uid);
			info.getTaskVariables().put("s_sender_name", this.securityMgr.userService().findById(uid).getName());
			info.getTaskVariables().put("s_sender_org_id", this.securityMgr.userService().findById(uid).getOrg());
			info.getTaskVariables().put("s_sender_org_name", this.securityMgr.userService().findById(uid).getOrgName());
			info.getTaskVariables().put("s_send_time", new Date());
			WorkItem wr = (WorkItem) this.wfClient.queryWorkItemInfo(id, uid).get(0);
			FwEntity fw = this.fwService.findOne(id);
			info.setHandleRemark((yj == null) ? "" : yj);
			info.setHandleResult("退回");
			saveDataPerm(id, uid, true, "fw", step, "ready");
			updateStatus(id, true, uid);
			// Every "fw" permission row of this record whose oper is "1" is deleted, for all
			// users. This runs after the caller's own row has been refreshed.
			List<DataPerm> list = this.securityMgr.dataPermService().findByBusskeyAndDataType(id, "fw");
			if (list != null && list.size() > 0)
				for (DataPerm dataPerm : list) {
					if (dataPerm.getOper().equals("1"))
						this.securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
				}
			// Recipients are decoded and split exactly as in submit, and each gets a "ready" row
			// flagged false.
			String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
			List<String> users = new ArrayList<String>();
			for (String string : strs) {
				users.add(string);
				saveDataPerm(id, string, false, "fw", step, "ready");
				// Here a reminder failure is not caught per recipient: it aborts the loop, skips
				// the task completion and returns "3" after the permission changes above.
				inserttx(days, string, step,
						new StringBuilder("有一条待办发文需要处理，公文标题：").append(fw.getTitle()).append(",[点击查看|")
								.append(Constants.SERVER_URL).append("]").toString(),
						new StringBuilder("您有一条待办发文已超出办理期限，请尽快办理！公文标题：").append(fw.getTitle()).toString(), id,
						Constants.FAWEN, uid);
			}
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());
			// The task is completed toward step with the decoded recipients as handlers, under a
			// business name that differs from submit's.
			info.setBizName("打回的发文记录");
			this.wfClient.complete(info);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
}
