/*
 * Exposes JAX-WS operations that list, load, create and move GwccEntity records through a
 * workflow, each record holding an applicant, a reason and up to four start/end address and date
 * pairs. The three list operations build a JPA Specification that ties each record to the caller's
 * DataPermEntity rows through an EXISTS subquery. They then tag each entry on the page with its
 * current workflow step from WorkFlowEngineClient. save creates or updates a record, and for a new
 * one it starts the "gwcc" process and gives the creator a ready permission row. submit, back and
 * isLastStep then complete workflow tasks, append the handler's opinion HTML to the field for the
 * current step, rewrite DataPerm rows and send notices through inserttx. Every operation catches
 * exceptions in its body and reports failure as result code "3" on the returned WsResult rather
 * than throwing.
 */
package com.xt.gkoa.common.webservices;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.qlgk.gwcc.entity.GwccEntity;
import com.xt.gkoa.qlgk.gwcc.service.GwccService;
import com.xt.gkoa.qlgk.gwcc.vo.GwccVo;
import com.xt.gkoa.viewflag.entity.ViewflagEntity;
import com.xt.gkoa.viewflag.service.ViewflagService;
import com.dalvatia.core.code.entity.Code;
import com.dalvatia.core.code.service.CodeService;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WFStartInfo;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.jws.WebService;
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
 * Public methods become SOAP operations of the GwccService service. securityMgr, toPageRequest,
 * saveDataPerm, getList, inserttx, updateStatus and saveViewflag are used here but not declared in
 * this class, so they come from BaseWebCtl.
 */
@WebService(targetNamespace = "http://webservices.common.gkoa.xt.com/", portName = "GwccServicesPort", serviceName = "GwccService")
public class GwccWebService extends BaseWebCtl {

	/**
	 * Runs the paged Specification queries of the three list operations; inside toPredicate the
	 * name query refers instead to the CriteriaQuery parameter that hides this field.
	 */
	@Autowired
	private QueryService query;
	/**
	 * Loads and saves GwccEntity records; most uses go through save(entity, uid), but isLastStep's
	 * end branch calls save(fw) without a user.
	 */
	@Autowired
	private GwccService gwccService;
	/**
	 * Workflow engine: finds work items by business key, resolves task nodes, completes tasks and
	 * starts the "gwcc" process in save.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	/**
	 * Used only by submit, to register a time-limit reminder when the "申请" step is submitted.
	 */
	@Autowired
	private BltxService bltxService;
	/**
	 * Used only by queryDb, to look up viewflag rows per record, step and user.
	 */
	@Autowired
	private ViewflagService viewflagService;

	/**
	 * Returns one page of records where the user holds a DataPerm row with oper "1" and text2
	 * "ready", sorted so that entries with viewflag "0" come before "1". Filters with empty
	 * arguments are left out, and all the remaining predicates are joined with AND.
	 */
	public WsResult queryDb(SimplePageRequest page, final String sqrname,
			final String start, final String stop, final String uid)
			throws JsonProcessingException {
		WsResult ws = new WsResult();
		try {
			// The anonymous Specification captures the final parameters; toPredicate runs only
			// when query.findAll builds the SQL.
			Specification<GwccEntity> spec = new Specification<GwccEntity>() {
				@Override
				public Predicate toPredicate(Root<GwccEntity> root,
						CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();

					// Case-insensitive contains match: both sides are upper-cased, so sqrname "li"
					// becomes the pattern "%LI%".
					if (!StringUtils.isEmpty(sqrname)) {
						list.add(cb.like(cb.upper(root.get("sqrname")
								.as(String.class)), new StringBuilder("%").append(sqrname.toUpperCase()).append("%").toString()));
					}
					// A new formatter is created on each toPredicate call, so no SimpleDateFormat
					// instance is shared between threads.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// start must be in yyyy-MM-dd form; midnight is appended so the lower bound
					// takes in the whole first day, and parse(String) ignores the trailing space.
					if (!StringUtils.isEmpty(start)) {
						try {
							list.add(cb.greaterThanOrEqualTo(
									root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(start))
											.append(" 00:00:00 ").toString())));
						} catch (Exception e) {
							// A malformed date leaves toPredicate as an IllegalArgumentException,
							// which the outer catch turns into result code "3".
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					}
					// stop gets 23:59:59 appended, so records added at any time on the last day
					// still pass the inclusive upper bound.
					if (!StringUtils.isEmpty(stop)) {
						try {
							list.add(cb.lessThanOrEqualTo(
									root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(stop))
											.append(" 23:59:59 ").toString())));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					}
					// The correlated EXISTS keeps only records that have at least one matching
					// permission row, without joining, so a record with several matching rows
					// still appears once.
					Subquery<DataPermEntity> subquery = query
							.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery
							.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					// Correlation: the permission row's busskey must equal the record id.
					subQueryPredicates.add(cb.equal(root.get("id").as(
							String.class), dpRoot.get("busskey").as(
							String.class)));
					// The remaining conditions pin the row to this user, the ready state, the
					// "gwcc" data type and oper "1"; save writes exactly such a row for a new
					// record's creator.
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(
							String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(
							String.class), "ready"));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(
							String.class), "gwcc"));
					subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(
							String.class), "1"));
					subquery.where(subQueryPredicates
							.toArray(new Predicate[] {}));
					list.add(cb.exists(subquery));
					// Records whose recordStatus is "9" are always excluded, whatever the other
					// filters.
					list.add(cb.notEqual(root.get("recordStatus").as(
							String.class), "9"));
					return cb.and(list.toArray(new Predicate[] {}));
				}
			};
			// Whatever sort the caller sent is overwritten: the database page is always ordered by
			// sqdate descending.
			page.setOrder("desc");
			page.setSort("sqdate");
			Page<GwccEntity> list = query.findAll(spec, toPageRequest(page),
					GwccEntity.class);
			ArrayList<GwccVo> voList = new ArrayList<GwccVo>();
			for (GwccEntity entity : list) {
				GwccVo vo = new GwccVo();
				// The null user id asks for the record's work items regardless of handler; only
				// the first item's step name is used.
				List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
				
				if (entity != null) {
					BeanUtils.copyProperties(entity, vo);
					// With no work item, status and viewflag stay as copied from the entity.
					if(wlist!=null&&wlist.size()>0){
						vo.setStatus(wlist.get(0).getStepName());
						// Viewflag is "1" when any row exists for this record id, current step
						// name and user, and "0" otherwise; view feeds saveViewflag with the same
						// id, step name and user.
						List<ViewflagEntity> viewflagList=viewflagService.queryViewflag(vo.getId(), wlist.get(0).getStepName(), uid);
						 if(viewflagList!=null&&viewflagList.size()>0){
							 vo.setViewflag("1");
						 }else{
							 vo.setViewflag("0");
						 }
					}			
					voList.add(vo);
				}
			}
			 // The sort runs in memory over the current page only, so it never moves entries
			 // between pages. Viewflag compares as strings, and "0" sorts before "1"; equal
			 // viewflags then order by addDate newest first.
			 Collections.sort(voList, new Comparator<GwccVo>(){   
					
		           public int compare(GwccVo v1, GwccVo v2) {   
		        	   int flag=v1.getViewflag().compareTo(v2.getViewflag());
		        	   if(flag==0){
		        		   return v2.getAddDate().compareTo(v1.getAddDate());
		        	   }else{
		        		   return flag;
		        	   }
		           }   
		          });
			ws.setGwccList(voList);
			return ws;
		} catch (Exception e) {
			e.printStackTrace();
			// The error result carries no list; callers have to check the result code.
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * Same shape as queryDb, but the permission row must have oper "2" and there is no text2
	 * condition. The name argument is matched against sqreason, not sqrname.
	 */
	public WsResult queryYb(SimplePageRequest page, final String sqrname,
			final String start, final String stop, final String uid) {
		WsResult ws = new WsResult();
		try {
			Specification<GwccEntity> spec = new Specification<GwccEntity>() {
				@Override
				public Predicate toPredicate(Root<GwccEntity> root,
						CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();

					if (!StringUtils.isEmpty(sqrname)) {
						list.add(cb.like(cb.upper(root.get("sqreason")
								.as(String.class)), new StringBuilder("%").append(sqrname.toUpperCase()).append("%").toString()));
					}
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					if (!StringUtils.isEmpty(start)) {
						try {
							list.add(cb.greaterThanOrEqualTo(
									root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(start))
											.append(" 00:00:00 ").toString())));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					}
					if (!StringUtils.isEmpty(stop)) {
						try {
							list.add(cb.lessThanOrEqualTo(
									root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(stop))
											.append(" 23:59:59 ").toString())));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					}
					Subquery<DataPermEntity> subquery = query
							.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery
							.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(
							String.class), dpRoot.get("busskey").as(
							String.class)));
					// Unlike queryDb, there is no text2 condition here, so rows with any text2
					// value count.
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(
							String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(
							String.class), "gwcc"));
					subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(
							String.class), "2"));
					subquery.where(subQueryPredicates
							.toArray(new Predicate[] {}));
					list.add(cb.exists(subquery));
					list.add(cb.notEqual(root.get("recordStatus").as(
							String.class), "9"));
					return cb.and(list.toArray(new Predicate[] {}));
				}
			};
			page.setOrder("desc");
			page.setSort("sqdate");
			Page<GwccEntity> list = query.findAll(spec, toPageRequest(page),
					GwccEntity.class);
			ArrayList<GwccVo> voList = new ArrayList<GwccVo>();
			for (GwccEntity entity : list) {
				GwccVo vo = new GwccVo();
				List<WorkItem> wlist = wfClient.queryWorkItemInfo(
						entity.getId(), null);
				if (entity != null) {
					BeanUtils.copyProperties(entity, vo);
					// Entries with no open work item get the fixed status "完成"; no viewflag is
					// computed in this operation.
					if(wlist!=null&&wlist.size()>0){
						vo.setStatus(wlist.get(0).getStepName());
					}else{
						vo.setStatus("完成");
					}
					voList.add(vo);
				}
			}
			ws.setGwccList(voList);
			return ws;
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Lists records where the user has a ready "gwcc" permission row with any oper value, and
	 * reports per entry whether one of the user's rows has oper "1".
	 */
	public WsResult querySy(SimplePageRequest page, final String sqrname,
			final String start, final String stop, final String uid) {
		WsResult ws = new WsResult();
		try {
			Specification<GwccEntity> spec = new Specification<GwccEntity>() {
				@Override
				public Predicate toPredicate(Root<GwccEntity> root,
						CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();

					if (!StringUtils.isEmpty(sqrname)) {
						list.add(cb.like(cb.upper(root.get("sqrname")
								.as(String.class)), new StringBuilder("%").append(sqrname.toUpperCase()).append("%").toString()));
					}
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					if (!StringUtils.isEmpty(start)) {
						try {
							list.add(cb.greaterThanOrEqualTo(
									root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(start))
											.append(" 00:00:00 ").toString())));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					}
					if (!StringUtils.isEmpty(stop)) {
						try {
							list.add(cb.lessThanOrEqualTo(
									root.get("addDate").as(Date.class),
									formatter.parse(new StringBuilder(String.valueOf(stop))
											.append(" 23:59:59 ").toString())));
						} catch (Exception e) {
							e.printStackTrace();
							throw new IllegalArgumentException(e);
						}
					}
					Subquery<DataPermEntity> subquery = query
							.subquery(DataPermEntity.class);
					Root<DataPermEntity> dpRoot = subquery
							.from(DataPermEntity.class);
					subquery.select(dpRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("id").as(
							String.class), dpRoot.get("busskey").as(
							String.class)));
					// Here there is no oper condition, which is why isDone is worked out
					// separately below for each record.
					subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(
							String.class), uid));
					subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(
							String.class), "ready"));
					subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(
							String.class), "gwcc"));
					subquery.where(subQueryPredicates
							.toArray(new Predicate[] {}));
					list.add(cb.exists(subquery));
					list.add(cb.notEqual(root.get("recordStatus").as(
							String.class), "9"));
					return cb.and(list.toArray(new Predicate[] {}));
				}
			};
			page.setOrder("desc");
			page.setSort("sqdate");
			Page<GwccEntity> list = query.findAll(spec, toPageRequest(page),
					GwccEntity.class);
			ArrayList<GwccVo> voList = new ArrayList<GwccVo>();
			
			for (GwccEntity entity : list) {
				GwccVo vo = new GwccVo();
				List<WorkItem> wlist = wfClient.queryWorkItemInfo(
						entity.getId(), null);
				if (entity != null) {
					BeanUtils.copyProperties(entity, vo);
					if(wlist!=null&&wlist.size()>0){
						vo.setStatus(wlist.get(0).getStepName());
					}else{
						vo.setStatus("完成");	
					}
                    // The lookup uses only busskey and user id, so rows of any data type or text2
                    // state count here.
                    List<DataPerm> alist = this.securityMgr.dataPermService().findByBusskeyAndUserId(entity.getId(), uid);
                    // isDone is "1" as soon as any row has oper "1". It is "2" when rows exist but
                    // none has oper "1", and it stays unset when there are none. For example, rows
                    // with opers "2" then "1" end at "1" because of the break.
                    if (alist!=null&&alist.size()>0){
                  	  for (DataPerm dataPerm : alist) {
                  		  if(dataPerm.getOper().equals("1")){
                  			  vo.setIsDone("1");
                  			  break;
                  		  }else{
                  			vo.setIsDone("2");
                  		  }
                		}
                    }	              
					voList.add(vo);
				}
			}
			ws.setGwccList(voList);
			return ws;
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Loads one record for display with the user's open task, marks the current step as viewed,
	 * and sets the same isDone value that querySy computes.
	 */
	public WsResult view(String id,final String uid){
		WsResult ws = new WsResult();
		try {
			
			ws.setGwccEntity(gwccService.findOne(id));

			// Unlike the list queries, this passes uid, so only work items of this user are
			// returned; their taskId is the one isLastStep expects.
			List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, uid);
			if (wfList.size() > 0) {
				WorkItem wt = wfList.get(0);
				ws.setTaskId(wt.getTaskId());
				ws.setStepName(wt.getStepName());
				// Records a view for this record, step and user; this is the triple that queryDb's
				// viewflag lookup reads.
				saveViewflag(id,wt.getStepName(),uid);
				// Going back is refused at the "申请" step and also when the user has no open work
				// item.
				if ("申请".equals(wt.getStepName())) {
					ws.setCanBack(false);
				} else {
					ws.setCanBack(true);
				}
			} else {
				ws.setCanBack(false);
			}	
			// yjFlag is set to true on every successful call, regardless of step.
			ws.setYjFlag(true);
			
			// Same rule as in querySy: "1" wins as soon as a row has oper "1", "2" means rows
			// exist but none has oper "1", and no rows leaves isDone unset.
			List<DataPerm> alist = this.securityMgr.dataPermService().findByBusskeyAndUserId(id, uid);
            if (alist!=null&&alist.size()>0){
          	  for (DataPerm dataPerm : alist) {
          		  if(dataPerm.getOper().equals("1")){
          			  ws.setIsDone("1");
          			  System.out.println("1gwccviewwebservice:"+ws.getIsDone());
          			  break;
          		  }else{
          			 ws.setIsDone("2");
          			  System.out.println("2gwccviewwebservice:"+ws.getIsDone());
          		  }
        		}
            }	
            
            return ws;
		} catch (Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		
		return ws;
	}
	
	
	/**
	 * Completes the task itself when the node's config type is "2" or the node is not the last
	 * task, and returns trueorfalse false in those cases. It returns true when it completed
	 * nothing, or after a caught exception.
	 */
	public WsResult isLastStep(String taskId,String wfid,
			String id,String yj,String uid){
		WsResult ws = new WsResult();
		try {
			
			// The node's processKey and taskKey select the WfConfigEntity whose type decides the
			// branch taken below.
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			// The cast needs securityMgr to be a DefaultSecurityMgr; if it is not, a
			// ClassCastException goes to the outer catch.
			DefaultSecurityMgr dsm = (DefaultSecurityMgr)this.securityMgr;
			WfConfigEntity config = dsm.getWfConfigService().
					findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());

			// Type "2" sends the task straight to "_end" with result "通过" and an empty remark; the
			// caller's yj is written only into the record.
			if ("2".equals(config.getType())) {// 结束步骤
				SubmitInfo info = new SubmitInfo();
				info.setCurrUserId(uid);
				info.getTaskVariables().put("s_sender_id", uid);
				// The sender variables are the same set that submit, back and save write, taken
				// from the current user.
				info.getTaskVariables().put("s_sender_name",
						this.securityMgr.userService().findById(uid).getName());
				info.getTaskVariables().put("s_sender_org_id",
						this.securityMgr.userService().findById(uid).getOrg());
				info.getTaskVariables().put("s_sender_org_name",
						this.securityMgr.userService().findById(uid).getOrgName());
				info.getTaskVariables().put("s_send_time", new Date());
				info.setTaskId(taskId);
				info.setHandleRemark("");
				info.setBizName("结束的公务出差记录");
				info.setHandleResult("通过");
				info.setNextStep("_end");
				wfClient.complete(info);
				// The caller's permission is updated first; then the rows that getList returns for
				// this task key are deleted one id at a time.
				this.saveDataPerm(id, uid, true, "gwcc", null,null);
				List<DataPermEntity> list = this.getList(id, "gwcc", config.getTaskKey(),false);
				if(list!=null){
					for (DataPermEntity dataPermEntity : list) {
						this.securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
					}	
				}	
				ws.setTrueorfalse(false);
				GwccEntity fw=this.gwccService.findOne(id);
				
				
				// The trailing space in the pattern comes through into the hidden date span of the
				// opinion HTML.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
				
				yj=yj==null?"":yj;
				// The opinion is escaped with HtmlUtils.htmlEscape, so a yj of "<b>" is stored as
				// "&lt;b&gt;". It goes in a left-aligned div, followed by the user name and a
				// hidden date span.
				String str = new StringBuilder("<div style = 'float:left;width:100%;text-align: left;'>")
				.append(HtmlUtils.htmlEscape(yj))
				.append("</div><div style = 'float:left;width:100%;text-align: right;'>")
				.append(this.securityMgr.userService().findById(uid).getName())
				.append("<span style='display:none'>")
				.append(formatter.format(new Date()))
				.append("</span></div>").toString();
			// The block is appended only when the node's task name is "申请人确定"; existing text is
			// kept and the new block is added after it.
			if("申请人确定".equals(node.getTaskName())){
					fw.setSqrqr(fw.getSqrqr()==null?new StringBuilder().append(str).toString():new StringBuilder(String.valueOf(fw.getSqrqr())).append(str).toString());
				}
				
				// The record is saved here, before any notice is sent, so a failing inserttx call
				// does not roll back the sqrqr text.
				this.gwccService.save(fw);
				
				//-----------------------------通知-----------------------------
				this.inserttx(null, "402881e44e8a0bfe014e8a19b63e000c", "gwccend",
						new StringBuilder("有一条公务出差审批单已审批通过，请您知晓!申请人：")
								.append(fw.getSqrname()).append(",[点击查看|")
						.append(Constants.SERVER_URL).append("]").toString(),
						null, id, "gwcc",uid);
				
				
				// Three notices go out with the same approved-message text, each to a fixed id
				// placed in the argument that submit fills with a handler id; each one points to
				// Constants.SERVER_URL.
				this.inserttx(null, "402881e44e86c26d014e86c9e6400009", "gwccend",
						new StringBuilder("有一条公务出差审批单已审批通过，请您知晓!申请人：")
								.append(fw.getSqrname()).append(",[点击查看|")
						.append(Constants.SERVER_URL).append("]").toString(),
						null, id, "gwcc",uid);
				
				this.inserttx(null, "402881e44e8a0bfe014e8a23cc3d000d", "gwccend",
						new StringBuilder("有一条公务出差审批单已审批通过，请您知晓!申请人：")
								.append(fw.getSqrname()).append(",[点击查看|")
						.append(Constants.SERVER_URL).append("]").toString(),
						null, id, "gwcc",uid);
				
				
				return ws;
			} else {
				// The remaining path is a non-end step that is not marked as the last task; in
				// that case the task is completed here without the caller choosing a next step.
				if(!node.getLastTask()){
					SubmitInfo info = new SubmitInfo();
					info.setCurrUserId(uid);
					info.getTaskVariables().put("s_sender_id", uid);
					info.getTaskVariables().put("s_sender_name", this.securityMgr.userService().findById(uid).getName());
					info.getTaskVariables().put("s_sender_org_id", this.securityMgr.userService().findById(uid).getOrg());
					info.getTaskVariables().put("s_sender_org_name", this.securityMgr.userService().findById(uid).getOrgName());
					info.getTaskVariables().put("s_send_time", new Date());
					// The work item comes from (id, uid), not from the taskId argument, and its
					// task id is the one completed below. get(0) throws when the user has no open
					// item, which the outer catch turns into result code "3".
					WorkItem wi = wfClient.queryWorkItemInfo(id, uid).get(0);
					GwccEntity gwcc=gwccService.findOne(id);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
					info.setHandleRemark(yj==null?"":yj);
					info.setHandleResult("通过");
					
					// A null yj gives an empty opStr, so nothing visible is appended; the end
					// branch instead still writes a block with an empty opinion.
					String opStr = yj==null?"":new StringBuilder("<div style = 'float:left;width:100%;text-align: left;'>")
									    				.append(HtmlUtils.htmlEscape(yj))
									    				.append("</div><div style = 'float:left;width:100%;text-align: right;'>")
									    				.append(this.securityMgr.userService().findById(uid).getName())
									    				.append("<span style='display:none'>")
									    				.append(formatter.format(new Date()))
									    				.append("</span></div>").toString();
					// The step name picks which field of the record gets the opinion. An empty
					// field takes opStr as it is, and a filled one gets opStr appended, so
					// repeated passes through a step pile up blocks.
					if("申请".equals(wi.getStepName())){
						if(StringUtils.isEmpty(gwcc.getSq())){
							gwcc.setSq(opStr);
						}else{
							gwcc.setSq(new StringBuilder(String.valueOf(gwcc.getSq())).append(opStr).toString());
						}
					}else if("部门审核".equals(wi.getStepName())){
						if(StringUtils.isEmpty(gwcc.getBmsh())){
							gwcc.setBmsh(opStr);
						}else{
							gwcc.setBmsh(new StringBuilder(String.valueOf(gwcc.getBmsh())).append(opStr).toString());
						}
					}else if("综合科审核".equals(wi.getStepName())){
						if(StringUtils.isEmpty(gwcc.getZhksh())){
							gwcc.setZhksh(opStr);
						}else{
							gwcc.setZhksh(new StringBuilder(String.valueOf(gwcc.getZhksh())).append(opStr).toString());
						}
					}else if("分管领导审批".equals(wi.getStepName())){
						if(StringUtils.isEmpty(gwcc.getFgldsp())){
							gwcc.setFgldsp(opStr);
						}else{
							gwcc.setFgldsp(new StringBuilder(String.valueOf(gwcc.getFgldsp())).append(opStr).toString());
						}
					}else if("主要领导审批".equals(wi.getStepName())){
						if(StringUtils.isEmpty(gwcc.getZyldsp())){
							gwcc.setZyldsp(opStr);
						}else{
							gwcc.setZyldsp(new StringBuilder(String.valueOf(gwcc.getZyldsp())).append(opStr).toString());
						}
					}else if("申请人确定".equals(wi.getStepName())){
						if(StringUtils.isEmpty(gwcc.getSqrqr())){
							gwcc.setSqrqr(opStr);
						}else{
							gwcc.setSqrqr(new StringBuilder(String.valueOf(gwcc.getSqrqr())).append(opStr).toString());
						}
					}
					// The saved copy returned by save replaces the loaded one before the
					// permission and status updates.
					gwcc=gwccService.save(gwcc, uid);
					this.saveDataPerm(id ,uid,true,"gwcc",null,"ready");	
					updateStatus(id,false,uid);				
					// Unlike submit, no next step and no handler list are passed to complete.
					info.setNextStep("");
					List<String> users = null;
					info.setHandlers(users);
					info.setTaskId(wi.getTaskId());
					info.setBizName("审核过的公务出差记录");
					wfClient.complete(info);
					ws.setTrueorfalse(false);
					return ws;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		// Both completing branches return false before this point, so true is reached only when
		// the node is the last task or after a caught exception.
		ws.setTrueorfalse(true);
		return ws;
	}
	
	/**
	 * Completes the user's current task towards step, hands it to the users in usersStr, records
	 * the opinion on the record and sends each handler a notice. At the "申请" step it also
	 * registers a reminder of days days.
	 */
	public WsResult submit(String id,String step,String yj,String usersStr,String days,String uid) throws UnsupportedEncodingException {
		WsResult ws = new WsResult();
		try{
			
			SubmitInfo info = new SubmitInfo();
			info.setCurrUserId(uid);
			info.getTaskVariables().put("s_sender_id", uid);
			info.getTaskVariables().put("s_sender_name", this.securityMgr.userService().findById(uid).getName());
			info.getTaskVariables().put("s_sender_org_id", this.securityMgr.userService().findById(uid).getOrg());
			info.getTaskVariables().put("s_sender_org_name", this.securityMgr.userService().findById(uid).getOrgName());
			info.getTaskVariables().put("s_send_time", new Date());
			// The user's first open work item decides both the task that is completed and which
			// opinion field is written; an empty list fails with result code "3".
			WorkItem wr = wfClient.queryWorkItemInfo(id, uid).get(0);
			GwccEntity gwcc=gwccService.findOne(id);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
			info.setHandleRemark(yj==null?"":yj);
			info.setHandleResult("通过");
			
			// In this method yj is normalised before the HTML is built, so a null opinion still
			// produces a block with an empty left div.
			yj=yj==null?"":yj;
			String opStr = new StringBuilder("<div style = 'float:left;width:100%;text-align: left;'>")
								    				.append(HtmlUtils.htmlEscape(yj))
								    				.append("</div><div style = 'float:left;width:100%;text-align: right;'>")
								    				.append(this.securityMgr.userService().findById(uid).getName())
								    				.append("<span style='display:none'>")
								    				.append(formatter.format(new Date()))
								    				.append("</span></div>").toString();
			// The branches are the same as in isLastStep: an empty step field takes opStr, and
			// otherwise opStr is appended after the existing blocks.
			if("申请".equals(wr.getStepName())){
				if(StringUtils.isEmpty(gwcc.getSq())){
					gwcc.setSq(opStr);
				}else{
					gwcc.setSq(new StringBuilder(String.valueOf(gwcc.getSq())).append(opStr).toString());
				}
			}else if("部门审核".equals(wr.getStepName())){
				if(StringUtils.isEmpty(gwcc.getBmsh())){
					gwcc.setBmsh(opStr);
				}else{
					gwcc.setBmsh(new StringBuilder(String.valueOf(gwcc.getBmsh())).append(opStr).toString());
				}
			}else if("综合科审核".equals(wr.getStepName())){
				if(StringUtils.isEmpty(gwcc.getZhksh())){
					gwcc.setZhksh(opStr);
				}else{
					gwcc.setZhksh(new StringBuilder(String.valueOf(gwcc.getZhksh())).append(opStr).toString());
				}
			}else if("分管领导审批".equals(wr.getStepName())){
				if(StringUtils.isEmpty(gwcc.getFgldsp())){
					gwcc.setFgldsp(opStr);
				}else{
					gwcc.setFgldsp(new StringBuilder(String.valueOf(gwcc.getFgldsp())).append(opStr).toString());
				}
			}else if("主要领导审批".equals(wr.getStepName())){
				if(StringUtils.isEmpty(gwcc.getZyldsp())){
					gwcc.setZyldsp(opStr);
				}else{
					gwcc.setZyldsp(new StringBuilder(String.valueOf(gwcc.getZyldsp())).append(opStr).toString());
				}
			}else if("申请人确定".equals(wr.getStepName())){
				if(StringUtils.isEmpty(gwcc.getSqrqr())){
					gwcc.setSqrqr(opStr);
				}else{
					gwcc.setSqrqr(new StringBuilder(String.valueOf(gwcc.getSqrqr())).append(opStr).toString());
				}
			}
			gwcc=gwccService.save(gwcc, uid);
			// The caller's row is saved before the getList rows for the target step are deleted,
			// and the handlers' rows are written after that deletion, so the loop's new rows are
			// not removed by it.
			this.saveDataPerm(id ,uid,true,"gwcc",step,"ready");
			List<DataPermEntity> list = this.getList(id, "gwcc", step,true);
			if(list!=null){
				for (DataPermEntity dataPermEntity : list) {
					this.securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
				}	
			}	
			// updateStatus gets false here and true in back.
			updateStatus(id,false,uid);
			List<String> users = new ArrayList<String>();
			// usersStr comes URL-encoded and comma-separated: "u1%2Cu2" decodes to "u1,u2" and
			// gives two handlers. A null usersStr throws after the record and permission rows have
			// been saved.
			String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
			for (String string : strs) {
				users.add(string);
				// Each handler gets a permission row with the ready marker before its notice, and
				// is added to the list the workflow is given below.
				this.saveDataPerm(id, string, false, "gwcc", step,"ready");
				// The inner catch keeps a failed notice from stopping the loop or the completion
				// of the task.
				try{
					//----------------------通知
					this.inserttx(days, string, step, new StringBuilder("有一条待办公务出差审批需要处理，申请人：")
							.append(gwcc.getSqrname()).append(",[点击查看|")
							.append(Constants.SERVER_URL).append("]").toString(),
							new StringBuilder("您有一条待办公务出差审批已超出办理期限，请尽快办理！申请人：")
							.append(gwcc.getSqrname()).toString(),
							id, "gwcc", uid);
				}catch(Exception e){
					e.printStackTrace();
				}	
			}
			//增加时限提醒
			if("申请".equals(wr.getStepName())){
				if(!StringUtils.isEmpty(days)){//有提交时限
					try{
						// days is trimmed before parsing, so " 3 " gives 3. A non-numeric value is
						// only logged, and the submit still goes ahead.
						int daynum = Integer.parseInt(days.trim());
						bltxService.saveEntity(uid, "start", "", daynum, id,"gwcc");
					}catch(Exception e){
						System.out.println("---------------------公务出差申请时限办提醒异常------------------------");
					}					
				}
			}
			// complete runs last, so any earlier exception leaves the workflow task open while
			// earlier saves stay in place.
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());
			info.setBizName("审核过的公务出差审批记录");
			wfClient.complete(info);
		}catch(Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Sends the user's current task back to step with result "退回" and hands it to the users in
	 * usersStr. It does not change the opinion fields of the record.
	 */
	public WsResult back(String id,String step,String yj,String usersStr,String days, String uid) throws UnsupportedEncodingException{
		WsResult ws = new WsResult();
		try{
		
			SubmitInfo info=new SubmitInfo();
			info.setCurrUserId(uid);
			info.getTaskVariables().put("s_sender_id", uid);
			info.getTaskVariables().put("s_sender_name", this.securityMgr.userService().findById(uid).getName());
			info.getTaskVariables().put("s_sender_org_id", this.securityMgr.userService().findById(uid).getOrg());
			info.getTaskVariables().put("s_sender_org_name", this.securityMgr.userService().findById(uid).getOrgName());
			info.getTaskVariables().put("s_send_time", new Date());
			// get(0) needs an open work item for this user; gwcc is loaded only to put the
			// applicant name into the notices.
			WorkItem wr = wfClient.queryWorkItemInfo(id, uid).get(0);
			GwccEntity gwcc=gwccService.findOne(id);
			info.setHandleRemark(yj==null?"":yj);
			info.setHandleResult("退回");
			
			this.saveDataPerm(id ,uid,true,"gwcc",step,"ready");
			// updateStatus gets true here and false in submit and isLastStep.
			updateStatus(id,true,uid);
			// Every oper "1" row of this record is deleted, for any user, after the caller's own
			// row has been saved. The handlers' rows are written after this deletion, so it never
			// reaches them.
			List<DataPerm> list = this.securityMgr.dataPermService().findByBusskeyAndDataType(id, "gwcc");
			if(list!=null&&list.size()>0){
				for (DataPerm dataPerm : list) {
					if(dataPerm.getOper().equals("1")){
						this.securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
					}
				}
			}
			// The decoding and splitting are the same as in submit.
			String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
			List<String> users = new ArrayList<String>();
			for (String string : strs) {
				users.add(string);
				// Unlike submit, there is no inner try, so a failing inserttx stops the loop and
				// skips the call to complete.
				this.saveDataPerm(id, string, false, "gwcc", step,"ready");
				//------------------------通知
				this.inserttx(days, string, step, new StringBuilder("有一条待办公务出差审批需要处理，申请人：")
						.append(gwcc.getSqrname()).append(",[点击查看|")
						.append(Constants.SERVER_URL).append("]").toString(),
						new StringBuilder("您有一条待办公务出差审批已超出办理期限，请尽快办理！申请人：")
						.append(gwcc.getSqrname()).toString(),
						id, "gwcc", uid);
			}
			
			info.setNextStep(step);
			info.setHandlers(users);
			info.setTaskId(wr.getTaskId());
			info.setBizName("打回的公务出差审批记录");
			wfClient.complete(info);
			
		}catch(Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		
		return ws;
	}
	
	/**
	 * A non-empty vo id updates that record in place. Otherwise a new record is created and the
	 * "gwcc" workflow started for it, with the creator given a ready permission row.
	 */
	public WsResult save(GwccVo vo,String uid) throws ParseException{
		WsResult ws = new WsResult();
		try{
		if(!StringUtils.isEmpty(vo.getId())){
			GwccEntity entity = null;
			
			// findOne has to return a record, because every field is then overwritten from the vo.
			entity=gwccService.findOne(vo.getId());
			entity.setSqrid(vo.getSqrid());
			entity.setSqrname(vo.getSqrname());
			entity.setSqbm(vo.getSqbm());
			entity.setSqbmname(vo.getSqbmname());
			entity.setTxry(vo.getTxry());
			entity.setSqreason(vo.getSqreason());
			entity.setCcrs(vo.getCcrs());
			entity.setJtgj(vo.getJtgj());
			entity.setSfdwpc(vo.getSfdwpc());
			entity.setRemark(vo.getRemark());
			entity.setStartaddr1(vo.getStartaddr1());
			entity.setEndaddr1(vo.getEndaddr1());
			entity.setStartaddr2(vo.getStartaddr2());
			entity.setEndaddr2(vo.getEndaddr2());
			entity.setStartaddr3(vo.getStartaddr3());
			entity.setEndaddr3(vo.getEndaddr3());
			entity.setStartaddr4(vo.getStartaddr4());
			entity.setEndaddr4(vo.getEndaddr4());
	
			// Dates come as yyyy-MM-dd strings. A malformed one throws ParseException before save
			// is reached, which the outer catch turns into result code "3".
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// On update, an empty date string clears the stored date to null; on create, an empty
			// string just leaves the field unset.
			if(!StringUtils.isEmpty(vo.getSqdatestr())){
				entity.setSqdate(formatter.parse(vo.getSqdatestr()));
			}else{
				entity.setSqdate(null);
			}
			if(!StringUtils.isEmpty(vo.getStartdatestr1())){
				entity.setStartdate1(formatter.parse(vo.getStartdatestr1()));
			}else{
				entity.setStartdate1(null);
			}
			if(!StringUtils.isEmpty(vo.getStartdatestr2())){
				entity.setStartdate2(formatter.parse(vo.getStartdatestr2()));
			}else{
				entity.setStartdate2(null);
			}
			if(!StringUtils.isEmpty(vo.getStartdatestr3())){
				entity.setStartdate3(formatter.parse(vo.getStartdatestr3()));
			}else{
				entity.setStartdate3(null);
			}
			if(!StringUtils.isEmpty(vo.getStartdatestr4())){
				entity.setStartdate4(formatter.parse(vo.getStartdatestr4()));
			}else{
				entity.setStartdate4(null);
			}
			if(!StringUtils.isEmpty(vo.getEnddatestr1())){
				entity.setEnddate1(formatter.parse(vo.getEnddatestr1()));
			}else{
				entity.setEnddate1(null);
			}
			if(!StringUtils.isEmpty(vo.getEnddatestr2())){
				entity.setEnddate2(formatter.parse(vo.getEnddatestr2()));
			}else{
				entity.setEnddate2(null);
			}
			if(!StringUtils.isEmpty(vo.getEnddatestr3())){
				entity.setEnddate3(formatter.parse(vo.getEnddatestr3()));
			}else{
				entity.setEnddate3(null);
			}
			if(!StringUtils.isEmpty(vo.getEnddatestr4())){
				entity.setEnddate4(formatter.parse(vo.getEnddatestr4()));
			}else{
				entity.setEnddate4(null);
			}
			// The entity that save returns is the one sent back to the caller.
			entity=gwccService.save(entity,uid);
			ws.setGwccEntity(entity);
		}else{
			// The create branch copies the same text fields as the update branch.
			GwccEntity entity = new GwccEntity();	
			entity.setSqrid(vo.getSqrid());
			entity.setSqrname(vo.getSqrname());
			entity.setSqbm(vo.getSqbm());
			entity.setSqbmname(vo.getSqbmname());
			entity.setTxry(vo.getTxry());
			entity.setSqreason(vo.getSqreason());
			entity.setCcrs(vo.getCcrs());
			entity.setJtgj(vo.getJtgj());
			entity.setSfdwpc(vo.getSfdwpc());
			entity.setRemark(vo.getRemark());
			entity.setStartaddr1(vo.getStartaddr1());
			entity.setEndaddr1(vo.getEndaddr1());
			entity.setStartaddr2(vo.getStartaddr2());
			entity.setEndaddr2(vo.getEndaddr2());
			entity.setStartaddr3(vo.getStartaddr3());
			entity.setEndaddr3(vo.getEndaddr3());
			entity.setStartaddr4(vo.getStartaddr4());
			entity.setEndaddr4(vo.getEndaddr4());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			if(!StringUtils.isEmpty(vo.getSqdatestr())){
				entity.setSqdate(formatter.parse(vo.getSqdatestr()));
			}
			if(!StringUtils.isEmpty(vo.getStartdatestr1())){
				entity.setStartdate1(formatter.parse(vo.getStartdatestr1()));
				}
			if(!StringUtils.isEmpty(vo.getStartdatestr2())){
				entity.setStartdate2(formatter.parse(vo.getStartdatestr2()));
				}
			if(!StringUtils.isEmpty(vo.getStartdatestr3())){
				entity.setStartdate3(formatter.parse(vo.getStartdatestr3()));
				}
			if(!StringUtils.isEmpty(vo.getStartdatestr4())){
				entity.setStartdate4(formatter.parse(vo.getStartdatestr4()));
				}
			if(!StringUtils.isEmpty(vo.getEnddatestr1())){
				entity.setEnddate1(formatter.parse(vo.getEnddatestr1()));
				}
			if(!StringUtils.isEmpty(vo.getEnddatestr2())){
				entity.setEnddate2(formatter.parse(vo.getEnddatestr2()));
				}
			if(!StringUtils.isEmpty(vo.getEnddatestr3())){
				entity.setEnddate3(formatter.parse(vo.getEnddatestr3()));
				}
			if(!StringUtils.isEmpty(vo.getEnddatestr4())){
				entity.setEnddate4(formatter.parse(vo.getEnddatestr4()));
				}
			// The entity is saved before the workflow starts, because its generated id becomes the
			// business key.
			entity=gwccService.save(entity,uid);
			ws.setGwccEntity(entity);
			User u = securityMgr.userService().findById(uid);
			// Each sender value is put into both the process variables and the task variables of
			// the new instance.
			WFStartInfo info = new WFStartInfo();
			info.setStartUserId(uid);
			info.getVariables().put("s_sender_id", u.getId());
			info.getTaskVariables().put("s_sender_id", u.getId());
			info.getVariables().put("s_sender_name", u.getName());
			info.getTaskVariables().put("s_sender_name", u.getName());
			info.getVariables().put("s_sender_org_id", u.getOrg());
			info.getTaskVariables().put("s_sender_org_id", u.getOrg());
			info.getVariables().put("s_sender_org_name", u.getOrgName());
			info.getTaskVariables().put("s_sender_org_name", u.getOrgName());
			info.getVariables().put("s_send_time", new Date());
			info.getTaskVariables().put("s_send_time", new Date());
			// The process key "gwcc" is also the dataType string used in the DataPerm rows and in
			// the list queries.
			info.setProcessDefinitionKey("gwcc");
			info.setBusinessKey(entity.getId());
			// String.valueOf turns a null applicant name into "null", so the business name then
			// starts with "null-".
			info.setBizName(new StringBuilder(String.valueOf(entity.getSqrname()))
					.append("-公务出差发起").toString());
			wfClient.create(info);
			
			// oper "1", text2 "ready" and dataType "gwcc" are exactly what queryDb's subquery
			// demands, so the creator sees the new record in that list.
			DataPerm dp = new DataPermEntity();
			dp.setBusskey(entity.getId());
			dp.setUserId(uid);
			dp.setOper("1");
			dp.setDataType("gwcc");
			dp.setText1("sq");
			dp.setText2("ready");
			securityMgr.dataPermService().save(dp);
		}
		}catch(Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	
	/**
	 * Prepares the form data: a blank vo filled with the current user's details for a new record,
	 * or a copy of an existing one, plus the valid transport options.
	 */
	public WsResult gwccsq(String id, String uid) throws ParseException{
		
		WsResult ws = new WsResult();
		try{
		User user = this.securityMgr.userService().findById(uid);
		GwccVo vo = new GwccVo();
		// A null or empty id means a new record: applicant and department come from uid, and
		// sqdatestr is today in yyyy-MM-dd form.
		if(id==null||"".equals(id)){
			vo.setSqrid(uid);
			vo.setSqrname(user.getName());
			vo.setSqbm(user.getOrg());
			vo.setSqbmname(user.getOrgName());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String sqdate = sdf.format(new Date());
			vo.setSqdatestr(sqdate);
		}else{
			GwccEntity ge=gwccService.findOne(id);
			BeanUtils.copyProperties(ge, vo);
			if (!StringUtils.isEmpty(vo.getSqdate()))
				vo.setSqdatestr(sdf.format(vo.getSqdate()).substring(0, 10));
			if (!StringUtils.isEmpty(vo.getStartdate1()))
				vo.setStartdatestr1(sdf.format(vo.getStartdate1()).substring(0, 10));
			if (!StringUtils.isEmpty(vo.getStartdate2()))
				vo.setStartdatestr2(sdf.format(vo.getStartdate2()).substring(0, 10));
			if (!StringUtils.isEmpty(vo.getStartdate3()))
				vo.setStartdatestr3(sdf.format(vo.getStartdate3()).substring(0, 10));
			if (!StringUtils.isEmpty(vo.getStartdate4()))
				vo.setStartdatestr4(sdf.format(vo.getStartdate4()).substring(0, 10));
			if (!StringUtils.isEmpty(vo.getEnddate1()))
				vo.setEnddatestr1(sdf.format(vo.getEnddate1()).substring(0, 10));
			if (!StringUtils.isEmpty(vo.getEnddate2()))
				vo.setEnddatestr2(sdf.format(vo.getEnddate2()).substring(0, 10));
			if (!StringUtils.isEmpty(vo.getEnddate3()))
				vo.setEnddatestr3(sdf.format(vo.getEnddate3()).substring(0, 10));
			if (!StringUtils.isEmpty(vo.getEnddate4()))
				vo.setEnddatestr4(sdf.format(vo.getEnddate4()).substring(0, 10));
		}
		
		// The transport options are the texts of the "JTGJ" codes, in the order findByPcode
		// returns them.
		CodeService codeService=this.securityMgr.codeService();
		List<Code> jtgjListOld = codeService.findByPcode("JTGJ");
		 ArrayList<String> jtgjList = new ArrayList<String>();
		 // Codes whose getValid is false are dropped.
		 for (Code code : jtgjListOld) {
			 if(code.getValid())
				 jtgjList.add(code.getText());
		 }		
		 ws.setJtgjList(jtgjList);	 
		ws.setGwccVo(vo);
		}catch(Exception e){
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
}
