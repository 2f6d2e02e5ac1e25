/*
 * Serves the web pages and JSON endpoints for business-trip requests: a paged list, a create/edit
 * form, view and print pages, saving, deleting, attachments, and the workflow actions submit, back
 * and isLastStep. A record becomes visible in the list only through data-permission rows with
 * dataType "gwcc" and text2 "ready"; save creates the first such row and starts a "gwcc" workflow
 * process keyed by the record id. From then on, the current work item from the workflow engine
 * decides which step-specific opinion field an action writes to and who may act. Each workflow
 * action appends a signed HTML opinion block to the record, saves it, rewrites data-permission
 * rows and then completes the engine task, so save must run before any of them.
 */
package com.xt.gkoa.qlgk.gwcc.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.qlgk.gwcc.entity.GwccEntity;
import com.xt.gkoa.qlgk.gwcc.service.GwccService;
import com.xt.gkoa.qlgk.gwcc.vo.GwccVo;
import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.code.entity.Code;
import com.dalvatia.core.code.service.CodeService;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WFStartInfo;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.data.entity.DataPermEntity;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.util.StringUtils;
import com.dalvatia.web.support.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.HtmlUtils;

@Controller
@RequestMapping("/gwcc")
public class GwccCtl extends BaseWebCtl {

	/**
	 * Supplies user lookup, code lists and the data-permission service; isLastStep casts it to
	 * DefaultSecurityMgr to reach the workflow configuration service.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	
	/**
	 * Runs the paged Specification query in main.
	 */
	@Autowired
	private QueryService query;
	
	/**
	 * Workflow engine client used to start processes, list pending work items for a record and
	 * complete tasks.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	
	/**
	 * Loads, saves and logically deletes the trip records.
	 */
	@Autowired
	private GwccService gwccService;
	
	/**
	 * Receives one JggkEntity per record when isLastStep ends the flow through a type "2" node.
	 */
	@Autowired
	private JggkService jggkService;
	
	/**
	 * Attachments are stored with sstype "gwcc" and tied to a record through their ssid.
	 */
	@Autowired
	private AccessoryService accessoryService;

	/**
	 * Stores the deadline reminder that submit creates at the "申请" step.
	 */
	@Autowired
	private BltxService bltxService;
	

	/**
	 * List page: returns only records the current user can reach through a ready "gwcc"
	 * data-permission row, then marks each row with its workflow step and whether the user still
	 * has something to do on it.
	 */
	@RequestMapping("/main")
	@RequiresPermissions("gwcc:main")
	public String main(final GwccVo gwccvo, SimplePageRequest page, Model model, @RequestParam(value = "menuId", required = false) String menuId,
			HttpServletRequest request) {
		
		// Read once outside the Specification so the anonymous class can capture it as a final
		// local.
		final String uid=SecUtils.getCurrUser().getId();

		Specification<GwccEntity> spec = new Specification<GwccEntity>() {
			@Override
			public Predicate toPredicate(Root<GwccEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				
				// EXISTS subquery over data-permission rows, correlated to the outer record below;
				// it decides visibility rather than returning data.
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
				
				// Created inside toPredicate, so each query build gets its own formatter instance.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				if (!StringUtils.isEmpty(gwccvo.getAddTimeStart())) {
					// The start day is widened to midnight; the trailing space is harmless because
					// DateFormat.parse(String) stops once the pattern is satisfied and does not
					// require the whole text to be consumed.
					String start =new StringBuilder().append(gwccvo.getAddTimeStart()).append(" 00:00:00 ").toString();
					try {
						Date data = formatter.parse(start);
						list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						// An unparseable start date adds an always-false disjunction, so the page
						// comes back empty instead of silently dropping the filter.
						list.add(cb.disjunction());
					}
				}
				if (!StringUtils.isEmpty(gwccvo.getAddTimeEnd())) {
					// The end day is widened to 23:59:59, making the whole end day inclusive.
					String end = new StringBuilder().append(gwccvo.getAddTimeEnd()).append(" 23:59:59 ").toString();
					try {
						Date data = formatter.parse(end);
						list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						// Same rule as the start date: bad input yields an empty result.
						list.add(cb.disjunction());
					}
				}
			

				// Correlates each permission row to the outer record through busskey.
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
				// Admins and the three fixed user ids that canModify also accepts skip the user
				// filter, so they see every record that has any ready "gwcc" permission row.
				if (!isAdmin(securityMgr.userService().findById(uid)) && !"402881e44e8a0bfe014e8a19b63e000c".equals(uid) && !"402881e44e86c26d014e86c9e6400009".equals(uid)&& !"402881e44e8a0bfe014e8a23cc3d000d".equals(uid))
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "gwcc"));
				
				subquery.where(subQueryPredicates.toArray(new Predicate[]{}));
				list.add(cb.exists(subquery));
				// Records whose recordStatus is "9" are left out of the list.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				
				return cb.and(list.toArray(new Predicate[]{}));
			}
		};
		// The Specification only filters; paging and sort come from the request through
		// toPageRequest.
		Page<GwccEntity> data = query.findAll(spec, toPageRequest(page), GwccEntity.class);
		List<GwccVo> list = new ArrayList<GwccVo>();
		
		for (GwccEntity gwccEntity : data) {
			GwccVo vo=new GwccVo();
			// A null user asks for every pending work item on the record, not just the current
			// user's.
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(gwccEntity.getId(), null);
			if (gwccEntity != null) {
				BeanUtils.copyProperties(gwccEntity, vo);
				// When the user holds several permission rows on a record, the last row decides:
				// oper "1" gives isDone "1", any other value gives "2".
				List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(gwccEntity.getId(), uid);
				if(alist!=null&&alist.size()>0){
					for (DataPerm dataPerm : alist) {
						if (dataPerm.getOper().equals("1")) {
							vo.setIsDone("1");
						} else {
							vo.setIsDone("2");
						}
					}
				}
				// The first pending work item supplies the displayed step, and being its assignee
				// overrides isDone to "1"; no pending item means the flow has finished and the
				// status shows "完成".
				if (wlist != null && wlist.size() > 0) {
					vo.setStatus(wlist.get(0).getStepName());
					 if(wlist.get(0).getAssignee().equals(uid))
					vo.setIsDone("1");
				} else {
					vo.setStatus("完成");
				}
				list.add(vo);
			}
		}

		model.addAttribute("list", list);
		putPageInfo(model, page, data);
		
		// flag tells the page the current sort direction: 0 for "desc", 1 for anything else.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		model.addAttribute("gwccvo", gwccvo);
		
		getMenuPath(request, model, menuId);
		return "qlgk/gwcc/main";
	}
	

	/**
	 * New-request form: prefills applicant and department from the current user, loads the TY_SF
	 * and JTGJ code lists and today's date as yyyy-MM-dd, and sets flag 3 before reusing the
	 * detail view that edit also renders.
	 */
	@RequestMapping("/add")
	@RequiresPermissions("gwcc:add")
	public String add(Model model,HttpServletRequest request) {
		User user = securityMgr.getCurrUser();
		
		GwccVo vo = new GwccVo();
		vo.setSqrid(user.getId());
		vo.setSqrname(user.getName());
		vo.setSqbm(user.getOrg());
		vo.setSqbmname(user.getOrgName());

		CodeService codeService = securityMgr.codeService();
		List<Code> sfList = codeService.findByPcode("TY_SF");
		List<Code> jtgjList = codeService.findByPcode("JTGJ");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String sqdate= sdf.format(new Date());
		
		model.addAttribute("sqdate", sqdate);
		model.addAttribute("sfList", sfList);
		model.addAttribute("jtgjList", jtgjList);
		model.addAttribute("vo", vo);
		model.addAttribute("flag", 3);
		
		getMenuPath(request, model, null);
		return "qlgk/gwcc/detail";
	}
	
	
	/**
	 * Read-only page whose flag and opflag decide what the view offers, based on the record's
	 * first pending work item.
	 */
	@RequestMapping("/view")
	public String view(@RequestParam(value = "id", required = false) String id,@RequestParam(value = "flag", required = false) String flag, @RequestParam(value = "rflag", required = false) String rflag,
			Model model,HttpServletRequest request) {
		Assert.notBlank(id, "收文主键不能为空！");
		GwccEntity gwcc = gwccService.findOne(id);
		GwccVo vo = new GwccVo();
		BeanUtils.copyProperties(gwcc, vo);
		// Unlike main, the list is used without a null check, so this relies on the client
		// returning an empty list when no task is pending.
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, null);
		int opflag=0;
		if(wfList.size() > 0) {
			WorkItem wr = wfList.get(0);
			model.addAttribute("taskId", wr.getTaskId());
			model.addAttribute("stepname", wr.getStepName());
			
			// Outside the "申请" step, rflag "0" always forces flag "2"; otherwise flag becomes "2"
			// only when the current user is the assignee. At "申请", or with no pending item, the
			// caller's flag passes through unchanged.
			if(!"申请".equals(wr.getStepName())) {
				if("0".equals(rflag)) {
					flag="2";
				}
				else {
					if(securityMgr.getCurrUser().getId().equals(wfList.get(0).getAssignee()))
					flag="2";
				}
			}
			// opflag is 1 for the five review and confirmation steps, and stays 0 at "申请" or when
			// no task is pending.
			if("部门审核".equals(wr.getStepName())) {
				opflag=1;
			}
			else if ("综合科审核".equals(wr.getStepName())) {
				opflag=1;
			}
			else if ("分管领导审批".equals(wr.getStepName())) {
				opflag=1;
			}
			else if ("主要领导审批".equals(wr.getStepName())) {
				opflag=1;
			}
			else if ("申请人确定".equals(wr.getStepName())) {
				opflag=1;
			}
		}
		
		List<AccessoryEntity> acc=accessoryService.queryBySsidAndSstype(id, "gwcc");

		model.addAttribute("acc", acc);
		model.addAttribute("vo", vo);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("opflag", opflag);
		
		// qm is the viewer's name followed by a timestamp inside a hidden span, formatted with the
		// inherited sdf2.
		model.addAttribute("qm", new StringBuilder().append(securityMgr.getCurrUser().getName()).append("<span style='display:none'>").append(sdf2.format(new Date())).append("</span>").toString());
		
		getMenuPath(request, model, null);
		return "qlgk/gwcc/view";
	}
	
	/**
	 * Print page: the same record and attachment data as view, but without the workflow lookup or
	 * flags.
	 */
	@RequestMapping("/print")
	public String print(@RequestParam(value = "id", required = false) String id,Model model,HttpServletRequest request) {
		Assert.notBlank(id, "收文主键不能为空！");
		GwccEntity gwcc = gwccService.findOne(id);
		GwccVo vo = new GwccVo();
		BeanUtils.copyProperties(gwcc, vo);
		
		List<AccessoryEntity> acc=accessoryService.queryBySsidAndSstype(id, "gwcc");
		model.addAttribute("acc", acc);
		model.addAttribute("vo", vo);
		
		model.addAttribute("qm", new StringBuilder().append(securityMgr.getCurrUser().getName()).append("<span style='display:none'>").append(sdf2.format(new Date())).append("</span>").toString());
		
		getMenuPath(request, model, null);
		return "qlgk/gwcc/print";
	}
	
	/**
	 * Creates or updates a record. The branch depends on whether the bound entity carries an id,
	 * and afterwards the attachments listed in accid are linked to the saved record.
	 */
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(Model model, String rflag,GwccEntity vo,String accid,
			@RequestParam(value = "sqdate1", required = false) String sqdate,
			@RequestParam(value = "startdate11", required = false) String startdate1,
			@RequestParam(value = "enddate11", required = false) String enddate1,
			@RequestParam(value = "startdate22", required = false) String startdate2,
			@RequestParam(value = "enddate22", required = false) String enddate2,
			@RequestParam(value = "startdate33", required = false) String startdate3,
			@RequestParam(value = "enddate33", required = false) String enddate3,
			@RequestParam(value = "startdate44", required = false) String startdate4,
			@RequestParam(value = "enddate44", required = false) String enddate4) throws ParseException {
		
		// Date inputs arrive as separately named yyyy-MM-dd strings because the entity fields hold
		// Date values; a malformed value throws ParseException out of the handler.
		GwccEntity entity=null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if(!StringUtils.isEmpty(vo.getId())) {
			// Updating an existing record needs a data-permission row, admin rights or one of the
			// three fixed user ids.
			if(!canModify(vo.getId())) {
				return error("无权修改该记录");
			}
			// Only these six text fields are copied from the request; any other bound field,
			// sqdate included, keeps its stored value.
			entity=gwccService.findOne(vo.getId());
			entity.setTxry(vo.getTxry());
			entity.setSqreason(vo.getSqreason());
			entity.setCcrs(vo.getCcrs());
			entity.setJtgj(vo.getJtgj());
			entity.setQtbc(vo.getQtbc());
			entity.setSfdwpc(vo.getSfdwpc());
			
			// An empty date parameter leaves the stored date unchanged rather than clearing it.
			if(!StringUtils.isEmpty(startdate1))
			entity.setStartdate1(sdf.parse(startdate1));
			if(!StringUtils.isEmpty(startdate2))
			entity.setStartdate2(sdf.parse(startdate2));
			if(!StringUtils.isEmpty(startdate3))
			entity.setStartdate3(sdf.parse(startdate3));
			if(!StringUtils.isEmpty(startdate4))
			entity.setStartdate4(sdf.parse(startdate4));
			if(!StringUtils.isEmpty(enddate1))
			entity.setEnddate1(sdf.parse(enddate1));
			if(!StringUtils.isEmpty(enddate2))
			entity.setEnddate2(sdf.parse(enddate2));
			if(!StringUtils.isEmpty(enddate3))
			entity.setEnddate3(sdf.parse(enddate3));
			if(!StringUtils.isEmpty(enddate4))
			entity.setEnddate4(sdf.parse(enddate4));

		
			entity=gwccService.save(entity);
		}else {
			// A new record is saved exactly as bound from the request, with sqdate and the eight
			// period dates parsed in.
			entity=vo;
			if(!StringUtils.isEmpty(sqdate))
			entity.setSqdate(sdf.parse(sqdate));
			if(!StringUtils.isEmpty(startdate1))
			entity.setStartdate1(sdf.parse(startdate1));
			if(!StringUtils.isEmpty(startdate2))
			entity.setStartdate2(sdf.parse(startdate2));
			if(!StringUtils.isEmpty(startdate3))
			entity.setStartdate3(sdf.parse(startdate3));
			if(!StringUtils.isEmpty(startdate4))
			entity.setStartdate4(sdf.parse(startdate4));
			if(!StringUtils.isEmpty(enddate1))
			entity.setEnddate1(sdf.parse(enddate1));
			if(!StringUtils.isEmpty(enddate2))
			entity.setEnddate2(sdf.parse(enddate2));
			if(!StringUtils.isEmpty(enddate3))
			entity.setEnddate3(sdf.parse(enddate3));
			if(!StringUtils.isEmpty(enddate4))
			entity.setEnddate4(sdf.parse(enddate4));
		
		// Saved first so the generated id exists before it becomes the workflow business key and
		// the permission busskey.
		entity=gwccService.save(entity);
		
			// Starts a "gwcc" process keyed by the record id, named after the applicant.
			WFStartInfo info = WebUtils.createWfStartInfo();
			info.setProcessDefinitionKey("gwcc");
			info.setBusinessKey(entity.getId());
			info.setBizName(new StringBuilder().append(entity.getSqrname()).append("-公务出差发起").toString());
			wfClient.create(info);		
			// Gives the creator an oper "1", text2 "ready" permission row; without it the record
			// would not pass main's EXISTS filter for an ordinary user.
			DataPerm dp = new DataPermEntity();
			dp.setBusskey(entity.getId());
			dp.setUserId(SecUtils.getCurrUser().getId());
			dp.setOper("1");
			dp.setDataType("gwcc");
			dp.setText1("sq");
			dp.setText2("ready");
			securityMgr.dataPermService().save(dp);
		}
		// accid is a comma list of attachment ids uploaded through saveFile.
		if(!StringUtils.isEmpty(accid)){
			String[] ssids= accid.split(",");
		for(String ssid:ssids){
			AccessoryEntity acc=accessoryService.findOne(ssid);
			// An attachment already bound to a different record is skipped; unbound ones, or ones
			// already on this record, are bound here. For example, with accid "a,b" where b
			// belongs to another record, only a is linked.
			if(!StringUtils.isEmpty(acc.getSsid())&&!acc.getSsid().equals(entity.getId())){
				continue;
			}
			acc.setSsid(entity.getId());
			accessoryService.save(acc);
		}
		}
		
		// Returns the saved id and echoes rflag so the page can continue, for example into submit.
		WebJsonResult wr =success();
		wr.setAttr("id", entity.getId());
		wr.setAttr("rflag", rflag);
		
		return wr;
	}
	
	
	
	/**
	 * Edit form: the same detail view and code lists as add, filled from the stored record and its
	 * attachments, with flag and rflag passed through.
	 */
	@RequestMapping("/edit")
	public String edit(@RequestParam(value = "id", required = false) String id,@RequestParam(value = "flag", required = false) String flag, @RequestParam(value = "rflag", required = false) String rflag,
			Model model,HttpServletRequest request) {
		GwccEntity yg = gwccService.findOne(id);
		GwccVo vo = new GwccVo();
		BeanUtils.copyProperties(yg, vo);

		List<AccessoryEntity> acc=accessoryService.queryBySsidAndSstype(id, "gwcc");
		
		CodeService codeService = securityMgr.codeService();
		List<Code> sfList = codeService.findByPcode("TY_SF");
		List<Code> jtgjList = codeService.findByPcode("JTGJ");
		model.addAttribute("sfList", sfList);
		model.addAttribute("jtgjList", jtgjList);
		
		model.addAttribute("acc", acc);
		model.addAttribute("vo", vo);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
	
		getMenuPath(request, model, null);
		return "qlgk/gwcc/detail";
	}
	
	/**
	 * Batch logical delete that is all-or-nothing at the validation stage.
	 */
	@RequestMapping("/delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	@RequiresPermissions("gwcc:delete")
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
		WebJsonResult wr =success();
		// Every id is checked first; if any record has a pending task past "申请", none of them is
		// deleted. The loop does not stop early, so the message stays the same however many ids
		// fail.
		for(String id:ids) {
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(id, null);
			if(wlist!=null && wlist.size()>0&&!"申请".equals(wlist.get(0).getStepName())) {
				wr.setSuccess(false);
				wr.setMessage("流程中非申请环节不能删除");
			}
		}
		if(wr.isSuccess()) {
			for(String id:ids) {
				
					// For each record, its permission rows and attachments are removed as well, so
					// it disappears from main for every user.
					gwccService.logicDelete(id);
					List<DataPerm> list  = securityMgr.dataPermService().findByBusskey(id);
					if(list!=null && list.size() >0) {
						for (DataPerm dataPerm : list) {
							securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
						}
					}
					accessoryService.deleteBySsid(id, "gwcc");
					// A still-running process is closed by completing its task with next step
					// "_end".
					List<WorkItem> wl = wfClient.queryWorkItemInfo(id, null);
					if (wl.size() > 0) {// 流程已结束时没有待办任务
						SubmitInfo info =  WebUtils.createWfSubmitInfo();
						info.setTaskId(wl.get(0).getTaskId());
						info.setBizName("删除的公务出差记录");
						info.setNextStep("_end");
						wfClient.complete(info);
					}
			}
		}
		
		return wr;
	}
	

	

	/**
	 * 提交审核的数据
	 *
	 * @param opStr
	 *            页面填写的处理信息
	 * @param step
	 *            下一流程节点
	 * @param id
	 *            条件id
	 * @param usersStr
	 *            下一步操作人id组合字符串
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping("/submit")
	@ResponseBody
	public WebJsonResult submit(@RequestParam(value = "id", required = true) String id,
			@RequestParam(value = "opStr", required = true) String opStr, @RequestParam(value = "step", required = true) String step,
			@RequestParam(value = "days", required = false) String days,
			@RequestParam(value = "usersStr", required = true) String usersStr) throws UnsupportedEncodingException {
		
		// The record is loaded before the task check, and the task must belong to the current
		// user: the first of the user's pending items is the one completed.
		GwccEntity gwcc = gwccService.findOne(id);
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		if (!StringUtils.isEmpty(opStr)) {
			// The opinion arrives URL-encoded; it is decoded and then HTML-escaped before being
			// embedded in the HTML stored on the record. An empty opinion becomes "".
			opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
			opStr = new StringBuilder().append(opStr).append("&nbsp;&nbsp;").toString();
		}
		else {
			opStr = "";
		}
		// The engine receives the escaped text with two trailing spaces, while the record stores
		// the wrapped HTML block built next.
		info.setHandleRemark(opStr);
		info.setHandleResult("通过");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		// Wraps the opinion in a left-aligned block followed by a right-aligned signature with the
		// date in a hidden span; the date format carries a trailing space.
		opStr = new StringBuilder().append("<div style = 'float:left;width:100%;text-align: left;'>").append(opStr)
				.append("</div><div style = 'float:left;width:100%;text-align: right;'>").append(SecUtils.getCurrUser().getName())
				.append("<span style='display:none'>").append(formatter.format(new Date())).append("</span></div>")
				.toString();
		// The step name selects which opinion field receives the block, and existing text is
		// appended to, so repeated passes through a step accumulate. An unrecognised step changes
		// no field, but the record is still saved.
		if ("申请".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getSq())) {
				gwcc.setSq(opStr);
			} else {
				gwcc.setSq(new StringBuilder().append(gwcc.getSq()).append(opStr).toString());
			}
		} else if ("部门审核".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getBmsh())) {
				gwcc.setBmsh(opStr);
			} else {
				gwcc.setBmsh(new StringBuilder().append(gwcc.getBmsh()).append(opStr).toString());
			}
		} else if ("综合科审核".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getZhksh())) {
				gwcc.setZhksh(opStr);
			} else {
				gwcc.setZhksh(new StringBuilder().append(gwcc.getZhksh()).append(opStr).toString());
			}
		} else if ("分管领导审批".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getFgldsp())) {
				gwcc.setFgldsp(opStr);
			} else {
				gwcc.setFgldsp(new StringBuilder().append(gwcc.getFgldsp()).append(opStr).toString());
			}
		} 
		else if ("主要领导审批".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getZyldsp())) {
				gwcc.setZyldsp(opStr);
			} else {
				gwcc.setZyldsp(new StringBuilder().append(gwcc.getZyldsp()).append(opStr).toString());
			}
		} 
		else if ("申请人确定".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getSqrqr())) {
				gwcc.setSqrqr(opStr);
			} else {
				gwcc.setSqrqr(new StringBuilder().append(gwcc.getSqrqr()).append(opStr).toString());
			}
		} 

		gwcc = gwccService.save(gwcc);

		// 修改流程状态
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "gwcc", step, "ready");

		// Rows that the inherited getList returns for this record and step are removed one at a
		// time.
		List<DataPermEntity> list = getList(id, "gwcc", step, true);
		if (list != null) {
			for (DataPermEntity dataPermEntity : list) {
				securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
			}
		}
		List<String> users = new ArrayList<String>();
		// usersStr is URL-decoded and split on commas into the next handlers. An empty string
		// gives a single empty id, and duplicate ids produce duplicate permission rows and
		// reminders.
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
		for (String userId : strs) {
			users.add(userId);
			// Each next handler gets a ready permission row, so the record shows in that handler's
			// list, plus a to-do message with an overdue text, using the days value.
			saveDataPerm(id, userId, false, "gwcc", step, "ready");

			inserttx(days, userId, step, new StringBuilder().append("有一条待办公务出差审批需要处理，申请人：").append(gwcc.getSqrname()).append(",[点击查看|").append(Constants.SERVER_URL).append("]").toString(),
					new StringBuilder().append("您有一条待办公务出差审批已超出办理期限，请尽快办理！申请人：").append(gwcc.getSqrname()).toString(), id, "gwcc", SecUtils.getCurrUser().getId());
		}
		
		//保存须办事项提醒
		if ("申请".equals(wr.getStepName()) && !StringUtils.isEmpty(days)) {
			// The reminder only applies at "申请"; days is trimmed first, so " 3 " becomes 3. A
			// non-numeric value is caught and logged, and the workflow still advances.
			try {
				int daynum=Integer.parseInt(days.trim());
				bltxService.saveEntity(SecUtils.getCurrUser().getId(), "start","", daynum, id, "gwcc");
			} catch (Exception e) {
				System.out.println("---------------------公务出差申请时限办提醒异常------------------------");
			}
		}
		

		// The engine task is completed last, after the record and permission changes above have
		// been saved.
		info.setNextStep(step);
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());
		info.setBizName("审核过的公务出差记录");
		wfClient.complete(info);

		return success();
	}

	/**
	 * 退回流程
	 *
	 * @param id
	 * @param opStr
	 * @param step
	 * @param yj
	 * @param usersStr
	 * @return
	 */
	@RequestMapping("/back")
	@ResponseBody
	public WebJsonResult back(String id, @RequestParam(value = "opStr", required = true) String opStr, @RequestParam(value = "step", required = true) String step, String yj,
			@RequestParam(value = "usersStr", required = true) String usersStr) throws UnsupportedEncodingException {
		
		// Returns the request to an earlier step chosen by the caller; it mirrors submit but
		// records the result "退回" and uses a different permission clean-up.
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		GwccEntity gwcc = gwccService.findOne(id);
		if (!StringUtils.isEmpty(opStr)) {
			opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
			// Six padding spaces are appended here instead of submit's two.
			opStr = new StringBuilder().append(opStr).append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").toString();
		}
		else {
			opStr = "";
		}
		info.setHandleRemark(opStr);
		info.setHandleResult("退回");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		opStr = new StringBuilder().append("<div style = 'float:left;width:100%;text-align: left;'>").append(opStr)
				.append("</div><div style = 'float:left;width:100%;text-align: right;'>").append(SecUtils.getCurrUser().getName())
				.append("<span style='display:none'>").append(formatter.format(new Date())).append("</span></div>")
				.toString();

		if ("申请".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getSq())) {
				gwcc.setSq(opStr);
			} else {
				gwcc.setSq(new StringBuilder().append(gwcc.getSq()).append(opStr).toString());
			}
		} else if ("部门审核".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getBmsh())) {
				gwcc.setBmsh(opStr);
			} else {
				gwcc.setBmsh(new StringBuilder().append(gwcc.getBmsh()).append(opStr).toString());
			}
		} else if ("综合科审核".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getZhksh())) {
				gwcc.setZhksh(opStr);
			} else {
				gwcc.setZhksh(new StringBuilder().append(gwcc.getZhksh()).append(opStr).toString());
			}
		} else if ("分管领导审批".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getFgldsp())) {
				gwcc.setFgldsp(opStr);
			} else {
				gwcc.setFgldsp(new StringBuilder().append(gwcc.getFgldsp()).append(opStr).toString());
			}
		} 
		else if ("主要领导审批".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getZyldsp())) {
				gwcc.setZyldsp(opStr);
			} else {
				gwcc.setZyldsp(new StringBuilder().append(gwcc.getZyldsp()).append(opStr).toString());
			}
		} 
		else if ("申请人确定".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(gwcc.getSqrqr())) {
				gwcc.setSqrqr(opStr);
			} else {
				gwcc.setSqrqr(new StringBuilder().append(gwcc.getSqrqr()).append(opStr).toString());
			}
		} 
	

		gwcc = gwccService.save(gwcc);
		// 修改流程状态
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "gwcc", step, "ready");

		// Removes every oper "1" permission row on the record whatever the user, so their holders
		// no longer see it as done.
		List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "gwcc");
		if (list != null && list.size() > 0) {
			for (DataPerm dataPerm : list) {
				if (dataPerm.getOper().equals("1")) {
					securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
				}
			}
		}
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
		List<String> users = new ArrayList<String>();
		for (String userId : strs) {
			users.add(userId);
			saveDataPerm(id, userId, false, "gwcc", step, "ready");
			// Handlers on a returned task get no deadline, because days is passed as null.
			inserttx(null, userId, step, new StringBuilder().append("有一条待办公务出差审批需要处理，申请人：").append(gwcc.getSqrname()).append(",[点击查看|").append(Constants.SERVER_URL).append("]").toString(),
					new StringBuilder().append("您有一条待办公务出差审批已超出办理期限，请尽快办理！申请人：").append(gwcc.getSqrname()).toString(), id, "gwcc", SecUtils.getCurrUser().getId());
		}
		
		info.setNextStep(step);
		info.setTaskId(wr.getTaskId());
		info.setHandlers(users);
		info.setBizName("打回的公务出差记录");
		wfClient.complete(info);

		return success();
	}
	
	/**
	 * 判断当前环节工作间的下一环节是否是所配置的结束节点
	 * 
	 * @param taskId
	 * @param wfid
	 * @param id
	 * @param opStr
	 * @param model
	 * @return
	 */
	@RequestMapping("/isLastStep")
	@ResponseBody
	public WebJsonResult isLastStep(@RequestParam(value = "taskId", required = false) String taskId,@RequestParam(value = "wfid", required = false) String wfid,
			@RequestParam(value = "id", required = false) String id, @RequestParam(value = "opStr", required = true) String opStr, Model model) {
		// The result encodes what happened: success stays true only when the task is the last one
		// and nothing was done here; success false with "审核成功" means this method already completed
		// the task.
		WebJsonResult wr = success();
		try {
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			DefaultSecurityMgr dsm = (DefaultSecurityMgr)securityMgr;
			// The workflow configuration for the current task node decides whether this step ends
			// the whole flow.
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
			
			// Type "2" nodes are ended directly: the task is completed with next step "_end"
			// before the record is updated.
			if ("2".equals(config.getType())) {// 基础流程结束节点判断
				GwccEntity gwcc = gwccService.findOne(id);

				SubmitInfo si = WebUtils.createWfSubmitInfo();
				si.setTaskId(taskId);
				si.setBizName("结束的公务出差记录");
				si.setHandleRemark("");
				si.setHandleResult("通过");
				si.setNextStep("_end");
				wfClient.complete(si);
				wr.setSuccess(false);
				wr.setMessage("审核成功");

				// 修改流程状态
				saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "gwcc", null, null);

				// Passing false to getList selects the permission rows to drop once the flow has
				// ended.
				List<DataPermEntity> list = getList(id, "gwcc", config.getTaskKey(), false);
				if (list != null) {
					for (DataPermEntity dataPermEntity : list) {
						securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
					}
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
				// Here opStr is HTML-escaped without URL decoding, unlike the non-final branch
				// below, and the block is stored only when the task name is "申请人确定".
				opStr = new StringBuilder().append("<div style = 'float:left;width:100%;text-align: left;'>").append(HtmlUtils.htmlEscape(opStr))
						.append("</div><div style = 'float:left;width:100%;text-align: right;'>").append(SecUtils.getCurrUser().getName())
						.append("<span style='display:none'>").append(formatter.format(new Date())).append("</span></div>")
						.toString();

				if("申请人确定".equals(node.getTaskName())) {
					if (StringUtils.isEmpty(gwcc.getSqrqr())) {
						gwcc.setSqrqr(opStr);
					} else {
						gwcc.setSqrqr(new StringBuilder().append(gwcc.getSqrqr()).append(opStr).toString());
					}
				}

				gwcc = gwccService.save(gwcc);

				// User "00" notifies only itself; anyone else triggers a notice to the three fixed
				// user ids that canModify also accepts.
				if ("00".equals(SecUtils.getCurrUser().getId())) {
					inserttx(null,"00", "gwccend", new StringBuilder().append("有一条公务出差审批单已审批通过，请您知晓!申请人：").append(gwcc.getSqrname()).append(",[点击查看|").append(Constants.SERVER_URL).append("]").toString(), null, id,
							"gwcc", SecUtils.getCurrUser().getId());
				}
				else{
					inserttx(null,"402881e44e8a0bfe014e8a19b63e000c", "gwccend", new StringBuilder().append("有一条公务出差审批单已审批通过，请您知晓!申请人：").append(gwcc.getSqrname()).append(",[点击查看|").append(Constants.SERVER_URL).append("]").toString(), null, id,
							"gwcc", SecUtils.getCurrUser().getId());
					inserttx(null,"402881e44e86c26d014e86c9e6400009", "gwccend", new StringBuilder().append("有一条公务出差审批单已审批通过，请您知晓!申请人：").append(gwcc.getSqrname()).append(",[点击查看|").append(Constants.SERVER_URL).append("]").toString(), null, id,
							"gwcc", SecUtils.getCurrUser().getId());
					inserttx(null,"402881e44e8a0bfe014e8a23cc3d000d", "gwccend", new StringBuilder().append("有一条公务出差审批单已审批通过，请您知晓!申请人：").append(gwcc.getSqrname()).append(",[点击查看|").append(Constants.SERVER_URL).append("]").toString(), null, id,
							"gwcc", SecUtils.getCurrUser().getId());
				}
				
				// Failures while creating the JggkEntity are printed and swallowed, so the
				// completed flow and the saved record stand.
				try {
					if(gwcc!=null){
					JggkEntity entity=new JggkEntity();
					entity.setTitle(gwcc.getSqreason());
					entity.setType("gwcc");
					User user = securityMgr.userService().findById(gwcc.getAddUser());
					
					entity.setBm(user.getOrg());
					entity.setUserid(gwcc.getAddUser());
					entity.setBusskeyid(id);
					jggkService.save(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return wr;
			} else {
				// 判断是否当前环节为最末环节
				if (!node.getLastTask()) {
					SubmitInfo info = WebUtils.createWfSubmitInfo();
					GwccEntity gwcc = gwccService.findOne(id);
					// Throws if the current user has no pending item; the outer catch turns that
					// into a failure message.
					WorkItem wi = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
					
					if (!StringUtils.isEmpty(opStr)) {
						opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
						opStr = new StringBuilder().append(opStr).append("&nbsp;&nbsp;").toString();
					}
					else {
						opStr = "";
					}
					info.setHandleRemark(opStr);
					info.setHandleResult("通过");		
					opStr = new StringBuilder().append("<div style = 'float:left;width:100%;text-align: left;'>").append(opStr)
							.append("</div><div style = 'float:left;width:100%;text-align: right;'>").append(SecUtils.getCurrUser().getName())
							.append("<span style='display:none'>").append(formatter.format(new Date())).append("</span></div>")
							.toString();
					if ("申请".equals(wi.getStepName())) {
						if (StringUtils.isEmpty(gwcc.getSq())) {
							gwcc.setSq(opStr);
						} else {
							gwcc.setSq(new StringBuilder().append(gwcc.getSq()).append(opStr).toString());
						}
					} else if ("部门审核".equals(wi.getStepName())) {
						if (StringUtils.isEmpty(gwcc.getBmsh())) {
							gwcc.setBmsh(opStr);
						} else {
							gwcc.setBmsh(new StringBuilder().append(gwcc.getBmsh()).append(opStr).toString());
						}
					} else if ("综合科审核".equals(wi.getStepName())) {
						if (StringUtils.isEmpty(gwcc.getZhksh())) {
							gwcc.setZhksh(opStr);
						} else {
							gwcc.setZhksh(new StringBuilder().append(gwcc.getZhksh()).append(opStr).toString());
						}
					} else if ("分管领导审批".equals(wi.getStepName())) {
						if (StringUtils.isEmpty(gwcc.getFgldsp())) {
							gwcc.setFgldsp(opStr);
						} else {
							gwcc.setFgldsp(new StringBuilder().append(gwcc.getFgldsp()).append(opStr).toString());
						}
					} 
					else if ("主要领导审批".equals(wi.getStepName())) {
						if (StringUtils.isEmpty(gwcc.getZyldsp())) {
							gwcc.setZyldsp(opStr);
						} else {
							gwcc.setZyldsp(new StringBuilder().append(gwcc.getZyldsp()).append(opStr).toString());
						}
					} 
					else if ("申请人确定".equals(wi.getStepName())) {
						if (StringUtils.isEmpty(gwcc.getSqrqr())) {
							gwcc.setSqrqr(opStr);
						} else {
							gwcc.setSqrqr(new StringBuilder().append(gwcc.getSqrqr()).append(opStr).toString());
						}
					} 

					gwcc = gwccService.save(gwcc);
					// 修改流程状态
					saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "gwcc", null, "ready");

					info.setNextStep("");
					List<String> users = null;
					info.setHandlers(users);
					info.setTaskId(wi.getTaskId());
					info.setBizName("审核过的公务出差记录");
					wfClient.complete(info);
					wr.setSuccess(false);
					wr.setMessage("审核成功");
					return wr;
				} else {
					return wr;
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing config or node, is reported as "流程已退回！" when
			// isTaskGone says the task no longer exists, and otherwise as "操作失败！".
			e.printStackTrace();
			wr.setSuccess(false);
			wr.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
			return wr;
		}
	}

	/**
	 * Uploads one file; the owner id arrives in a parameter named "gwcc" and may be absent, which
	 * leaves the attachment unbound until save links it through accid.
	 */
	@RequestMapping("/saveFile")
	@ResponseBody
	public WebJsonResult saveFile(@RequestParam(value = "gwcc", required = false) String ssid, @RequestParam("file") MultipartFile file, Model model) {
		AccessoryEntity acc = accessoryService.saveFile(ssid, file, "gwcc");
		WebJsonResult wr = success();
		wr.setAttr("acc", acc);
		return wr;
	}

	@RequestMapping("/delFile")
	@ResponseBody
	public WebJsonResult delFile(@RequestParam(value = "id", required = false) String id, Model model) {
		AccessoryEntity acc = accessoryService.findOne(id);
		// Permission is checked only for attachments bound to a record; unbound or missing
		// attachments go straight to logicDelete.
		if (acc != null && !StringUtils.isEmpty(acc.getSsid()) && !canModify(acc.getSsid())) {
			return error("无权删除该附件");
		}
		accessoryService.logicDelete(id);
		WebJsonResult wr = success();
		return wr;
	}
	
	/**
	 * The write check shared by save and delFile, accepting the same three fixed user ids that
	 * main's filter exempts. hasDataPerm runs first, so the user lookup for isAdmin happens only
	 * when it fails.
	 */
	private boolean canModify(String busskey) {
		String uid = SecUtils.getCurrUser().getId();
		return hasDataPerm(busskey) || isAdmin(securityMgr.userService().findById(uid)) || "402881e44e8a0bfe014e8a19b63e000c".equals(uid)
				|| "402881e44e86c26d014e86c9e6400009".equals(uid) || "402881e44e8a0bfe014e8a23cc3d000d".equals(uid);
	}
	
}
