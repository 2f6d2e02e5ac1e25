/*
 * Serves the screens and JSON actions for budget-execution records: a paged list, create and edit
 * forms, a view page, delete, attachment upload and removal, and workflow transitions. The record
 * id does triple duty. It is the workflow business key, the `busskey` of data-permission rows and
 * the `ssid` of attachments, so every action ties those three stores together by that id. A record
 * must be saved before any workflow step, because `save` is what starts process "yszx" and grants
 * the creator a permission row that makes the record visible in `main`. `submit`, `back` and
 * `isLastStep` each complete the current task. They append the handler's escaped remark, name and
 * date to one of four opinion fields chosen by step name, and they rewrite permission rows for the
 * next handlers.
 */
package com.xt.gkoa.qlgk.yszx.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
import com.xt.gkoa.qlgk.yszx.entity.YszxEntity;
import com.xt.gkoa.qlgk.yszx.service.YszxService;
import com.xt.gkoa.qlgk.yszx.vo.YszxVo;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.base.ctl.WebJsonResult;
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

/**
* 预算执行控制类
 */

@Controller
@RequestMapping("/yszx")
public class YszxCtl extends BaseWebCtl{
	/**
	 * Gives the current user, the data-permission service and the user service, and is cast to
	 * `DefaultSecurityMgr` in `isLastStep` to read workflow configuration.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	/**
	 * Runs the `Specification` built in `main` with paging.
	 */
	@Autowired
	private QueryService query;
	/**
	 * Workflow engine client, always addressed by record id as business key: `queryWorkItemInfo`
	 * lists open work items, optionally filtered to one assignee.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private YszxService yszxService;
	/**
	 * Receives a result entry when `isLastStep` ends the process directly.
	 */
	@Autowired
	private JggkService jggkService;
	/**
	 * Attachments are stored per record id with type "yszx".
	 */
	@Autowired
	private AccessoryService accessoryService;
	@Autowired
	private BltxService bltxService;
	//查询功能的实现
	@RequestMapping("/main")
	@RequiresPermissions("yszx:main")
	public String main(final YszxVo yszxvo,SimplePageRequest page,
			Model model,@RequestParam(value="menuId",required=false) String menuId,
			HttpServletRequest request){
		// Captured as final so the anonymous `Specification` below and the result loop both see
		// the same user id.
		final String uid=SecUtils.getCurrUser().getId();
		Specification<YszxEntity> spec = new Specification<YszxEntity>() {
			@Override
			public Predicate toPredicate(Root<YszxEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				// Every filter is ANDed at the end, so an empty search form leaves only the
				// permission `exists` check.
				List<Predicate> list = new ArrayList<Predicate>();
				// The permission subquery is always added, so a record is listed only when the
				// current user holds a matching permission row for it.
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				// A new formatter per `toPredicate` call avoids sharing a `SimpleDateFormat`,
				// which is not thread-safe.
				SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if(!StringUtils.isEmpty(yszxvo.getAddTimeStart())){
					// A date-only input is padded to the first second of that day; `parse` reads
					// from the start and ignores the trailing space.
					String start = yszxvo.getAddTimeStart()+" 00:00:00 ";
					Date  data;
					try {
						data = formatter1.parse(start);
						list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						// `disjunction()` is an empty OR and so always false: an unparseable start
						// date returns no rows instead of dropping the filter.
						list.add(cb.disjunction());
					}
				}
				if(!StringUtils.isEmpty(yszxvo.getAddTimeEnd())){
					// Padding to the last second makes the end day itself inclusive.
					String end = yszxvo.getAddTimeEnd()+" 23:59:59 ";
					Date  data;
					try {
						data = formatter1.parse(end);
						list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}
				if(!StringUtils.isEmpty(yszxvo.getTitle())){
					// Case-insensitive substring match: column and input are both upper-cased and
					// wrapped in `%`, so `%` or `_` typed by the user also act as wildcards.
					list.add(cb.like(cb.upper(root.get("title").as(String.class)),"%"+yszxvo.getTitle().toUpperCase()+"%"));
				}
				if(!StringUtils.isEmpty(yszxvo.getReason())){
					list.add(cb.like(cb.upper(root.get("reason").as(String.class)), "%"+yszxvo.getReason().toUpperCase()+"%"));
				}
				Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();  
		        // Correlates the subquery to the outer row. The permission `busskey` must equal
		        // the record id, for the current user, with `text2` "ready" and `dataType` "yszx",
		        // matching the row `save` creates for the creator.
		        subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));  
		        subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));   
		        subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
		        subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "yszx"));
		        subquery.where(subQueryPredicates.toArray(new Predicate[0]));
		        list.add(cb.exists(subquery));
		        
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		Page<YszxEntity> list = query.findAll(spec,toPageRequest(page),YszxEntity.class);
		List<YszxVo> voList = new ArrayList<>();
		for(YszxEntity entity:list){
			YszxVo vo = new YszxVo();
			// All open work items of the record, regardless of assignee; only the first one is
			// used for status and `isDone`.
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
				if(entity!=null){
					BeanUtils.copyProperties(entity, vo);
					// `isDone` is overwritten for each of this user's permission rows, so the last
					// row wins: `oper` "1" gives "1", anything else "2".
					List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(entity.getId(), uid);
					if(alist!=null&&alist.size()>0){
						for(DataPerm dataPerm:alist){
							if(dataPerm.getOper().equals("1")){
								vo.setIsDone("1");
							}else{
								vo.setIsDone("2");
							}
						}
					}
					// An open work item shows its step name and forces `isDone` "1" when the
					// current user is its assignee. No open item means the process has ended, and
					// the fixed finished label is shown.
					if(wlist!=null&&wlist.size()>0){
						vo.setStatus(wlist.get(0).getStepName());
						if(wlist.get(0).getAssignee().equals(uid)){
							vo.setIsDone("1");
						}
					}else {
						vo.setStatus("完成");
					}
					voList.add(vo);
				}
		}
		model.addAttribute("list",voList);
		putPageInfo(model,page,list);
		// `flag` is 0 for descending order and 1 otherwise; `page.getOrder()` must be non-null
		// here.
		if(page.getOrder().equals("desc")){
			model.addAttribute("flag",0);
		}else {
			model.addAttribute("flag",1);
		}
		getMenuPath(request,model,menuId);
		model.addAttribute("yszxvo",yszxvo);
		return "qlgk/yszx/main";
	}
	
	//新建功能的实现
	@RequestMapping("/add")
	@RequiresPermissions("yszx:add")
	public String add(Model model,String beginTimeStr,String endTimeStr,HttpServletRequest request){
		// Shows the detail form with no record loaded and `flag` 3.
		model.addAttribute("flag",3);
		getMenuPath(request, model, null);
		return "qlgk/yszx/detail";
	}
	
	// 查看功能的实现
	@RequestMapping("/view")
	public String view(@RequestParam(value="id", required=false) String id,
			@RequestParam(value="flag", required=false) String flag,
			@RequestParam(value="rflag", required=false) String rflag, Model model,HttpServletRequest request){
		// `id` is declared optional but is enforced here; a blank id fails before any lookup.
		Assert.notBlank(id,"预算执行主键不能为空！");
		YszxEntity ys = yszxService.findOne(id);
		User user = securityMgr.getCurrUser();
		WorkItem wr;
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, null);
		int opflag = 0;
		// With no open work item, `flag` passes through unchanged and `opflag` stays 0.
		if(wfList.size()>0){
			wr = wfList.get(0);
			model.addAttribute("taskId",wr.getTaskId());;
			// Outside the registration step, `flag` becomes "2" when `rflag` is "0" or when the
			// current user is the first item's assignee.
			if(!"登记".equals(wr.getStepName())){
				if("0".equals(rflag)){
					flag = "2";
				}else{
					if(user.getId().equals(wfList.get(0).getAssignee())){
						flag = "2";
					}
				}
			}
			// `opflag` 1 to 4 follows the same four step names that choose the opinion field in
			// `submit`, `back` and `isLastStep`; any other step gives 0.
			if("部门负责人审核".equals(wr.getStepName())) {
				opflag = 1;
			} else if("领导审批".equals(wr.getStepName())) {
				opflag = 2;
			} else if("厅务会议研究".equals(wr.getStepName())) {
				opflag = 3;
			} else if("拟文会同省发改委下过计划".equals(wr.getStepName())) {
				opflag = 4;
			}
		}
		List<AccessoryEntity> acc = accessoryService.queryBySsidAndSstype(id, "yszx");
		model.addAttribute("acc",acc);
		model.addAttribute("vo",ys);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("opflag", opflag);
		getMenuPath(request,model,null);
		return "qlgk/yszx/view";
	}
	
	// 保存的功能的实现
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(Model model,String rflag,YszxEntity vo,String accid) throws ParseException {
		YszxEntity entity = null;
		// Updating copies only title and reason onto the loaded entity, so other fields posted in
		// the request are ignored for existing records.
		if (!StringUtils.isEmpty(vo.getId())) {
			if (!hasDataPerm(vo.getId())) {
				return error("无权修改该记录");
			}
			entity = yszxService.findOne(vo.getId());
			entity.setTitle(vo.getTitle());
			entity.setReason(vo.getReason());
			entity = yszxService.save(entity);
		}else{
			// A new record is saved first so its generated id exists to serve as the workflow
			// business key and permission `busskey`.
			entity = vo;
			entity = yszxService.save(entity);
			WFStartInfo info = WebUtils.createWfStartInfo();
			info.setProcessDefinitionKey("yszx");
			//设置业务主键
			info.setBusinessKey(entity.getId());
			//设置流程名称
			info.setBizName(entity.getTitle()+"-预算执行发起");
			wfClient.create(info);
			// This row has `oper` "1", `dataType` "yszx" and `text2` "ready", exactly what
			// `main`'s subquery needs, so the creator sees the new record in the list.
			DataPerm dp=new DataPermEntity();
		    dp.setBusskey(entity.getId());
		    dp.setUserId(SecUtils.getCurrUser().getId());
		    dp.setOper("1");
		    dp.setDataType("yszx");
		    dp.setText1("dj");
		    dp.setText2("ready");
		    securityMgr.dataPermService().save(dp);
			
		}
		// `accid` is a comma-separated list of attachment ids. Each one is bound to this record
		// unless it already belongs to a different record. Ones with an empty `ssid`, or already
		// this id, are saved with `ssid` set to this record.
		if(!StringUtils.isEmpty(accid)){
			String[] ssids = accid.split(",");
			for (String ssid : ssids) {
				AccessoryEntity acc = accessoryService.findOne(ssid);
				if (!StringUtils.isEmpty(acc.getSsid()) && !acc.getSsid().equals(entity.getId())) {
					continue;
				}
				acc.setSsid(entity.getId());
				accessoryService.save(acc);
			}
		}
		// Returns the id so the page can keep working on a record that was just created, and
		// echoes `rflag` back.
		WebJsonResult wr = success();
		wr.setAttr("id", entity.getId());
		wr.setAttr("rflag", rflag);
		return wr;
	}
	
		
	// 修改功能的实现
	@RequestMapping("/edit")
	public String edit(@RequestParam(value="id", required=false) String id,
			@RequestParam(value="flag", required=false) String flag,
			@RequestParam(value="rflag", required=false) String rflag, Model model,HttpServletRequest request){
		// Loads the record and its attachments into the same detail template as `add`; there is no
		// blank-id check here.
		YszxEntity yg = yszxService.findOne(id);
		List<AccessoryEntity> acc = accessoryService.queryBySsidAndSstype(id, "yszx");
		model.addAttribute("acc",acc);
		model.addAttribute("vo", yg);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		getMenuPath(request,model,null);
		return "qlgk/yszx/detail";
	}

		
	// 删除功能的实现
	@RequestMapping("/delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
    @RequiresPermissions("yszx:delete")
	public WebJsonResult delete(@RequestParam("ids")String[] ids)throws JsonProcessingException {
		// First pass only validates: if any id has an open work item outside the registration
		// step, the whole request fails and nothing is deleted.
		WebJsonResult wr = success();
		for(String str:ids){
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(str, null);
			if( wlist!=null&&wlist.size()>0 && !"登记".equals(wlist.get(0).getStepName())){
				wr.setSuccess(false);
				wr.setMessage("流程中非登记环节不能删除");
			}
		}
		// Second pass, per id: logical delete, remove every permission row for the record, remove
		// its "yszx" attachments, then close any open task.
		if(wr.isSuccess()){
			for(String str:ids){
				yszxService.logicDelete(str);
				List<DataPerm> list = securityMgr.dataPermService().findByBusskey(str);
				if(list.size()>0&&list!=null){
					for(DataPerm dataPerm : list){
						securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
					}
				}
				accessoryService.deleteBySsid(str,"yszx");
				//流程已结束时没有待办任务
				List<WorkItem> wl=wfClient.queryWorkItemInfo(str, null);
				if(wl.size()>0){
					SubmitInfo info = WebUtils.createWfSubmitInfo();
					info.setTaskId(wl.get(0).getTaskId());
					info.setBizName("删除的因公出国记录");
					info.setNextStep("_end");
					wfClient.complete(info);
				}
			}
		}else{
			return wr;
		}
		return wr;	
	}
		
	//流程提交实现添加数据权限
	@ResponseBody
	@RequestMapping("/submit")
	public WebJsonResult submit(@RequestParam(value="id", required=true)String id, @RequestParam(value="opStr", required=true)String opStr,@RequestParam(value="step", required=true)String step, @RequestParam(value="usersStr",required=true)String usersStr) throws UnsupportedEncodingException{
		User user = securityMgr.getCurrUser();
		YszxEntity ys = yszxService.findOne(id);
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		// Only work items assigned to the current user count; with none, the request fails before
		// anything is saved.
		List<WorkItem> items = wfClient.queryWorkItemInfo(id,SecUtils.getCurrUser().getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		// The remark is URL-decoded as UTF-8, then HTML-escaped, then padded. For input "ok" from
		// user U, the workflow remark is "ok&nbsp;&nbsp;" and the opinion line becomes
		// "ok&nbsp;&nbsp;U&nbsp;&nbsp;" followed by the date, a space and "<br/>".
		if(!StringUtils.isEmpty(opStr)){
			opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
			opStr = opStr+"&nbsp;&nbsp;";
		}else{
			opStr = "";
		}
		info.setHandleRemark(opStr);
		info.setHandleResult("通过");
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		opStr = opStr+user.getName()+"&nbsp;&nbsp;"+formatter.format(currentTime)+"<br/>";
		// The step name picks which opinion field receives the line, and an existing value is
		// appended to, not replaced. A step outside these four records no opinion, but the record
		// is still saved.
		if("部门负责人审核".equals(wr.getStepName())) {
			if(StringUtils.isEmpty(ys.getBmopinion())) {
				ys.setBmopinion(opStr);
			} else {
				ys.setBmopinion(ys.getBmopinion()+opStr);
			}
		} else if("领导审批".equals(wr.getStepName())) {
			if(StringUtils.isEmpty(ys.getLdopinion())) {
				ys.setLdopinion(opStr);
			} else {
				ys.setLdopinion(ys.getLdopinion()+opStr);
			}
		} else if("厅务会议研究".equals(wr.getStepName())) {
			if(StringUtils.isEmpty(ys.getTwhopinion())) {
				ys.setTwhopinion(opStr);
			} else {
				ys.setTwhopinion(ys.getTwhopinion()+opStr);
			}
		} else if("拟文会同省发改委下过计划".equals(wr.getStepName())) {
			if(StringUtils.isEmpty(ys.getJhopinion())) {
				ys.setJhopinion(opStr);
			} else {
				ys.setJhopinion(ys.getJhopinion()+opStr);
			}
		}
		ys = yszxService.save(ys);
		// Permission rows are rewritten before completion: the current user's row is saved, then
		// the rows returned by `getList` for this step are deleted.
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true,"yszx", step,"ready");
		List<DataPermEntity> list = getList(id,"yszx",step,true);
		if(list!=null){
			for(DataPermEntity dataPermEntity:list){
				securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
			}
		}
		List<String> users=new ArrayList<String>();
		// `usersStr` is URL-decoded and split on commas. Each entry becomes a handler and gets its
		// own permission row, and an empty string yields one empty entry.
		for(String string : URLDecoder.decode(usersStr, "utf-8").split(",")) {
			users.add(string);
			saveDataPerm(id, string, false,"yszx", step,"ready");
		}
		// Completes the task toward the chosen step with the listed handlers and the escaped
		// remark, marked as passed.
		info.setNextStep(step);
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());
		info.setBizName("审核过的预算执行记录");
		wfClient.complete(info);		
		return success();
	}
		
	// 打回功能的实现
	@ResponseBody
	@RequestMapping("/back")
	public WebJsonResult back(String id, @RequestParam(value="opStr", required=true)String opStr,
							  @RequestParam(value="step", required=true)String step, String yj, @RequestParam(value="usersStr",required=true)String usersStr)
			throws UnsupportedEncodingException {
		User user = securityMgr.getCurrUser();
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		List<WorkItem> items = wfClient.queryWorkItemInfo(id,SecUtils.getCurrUser().getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		// Same remark and opinion handling as `submit`, but the result is marked as returned and
		// the remark padding is six non-breaking spaces instead of two.
		YszxEntity ys = yszxService.findOne(id);
		if(!StringUtils.isEmpty(opStr)){
			opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
			opStr = opStr+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
		}else{
			opStr = "";
		}
		info.setHandleRemark(opStr);
		info.setHandleResult("退回");
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		opStr = opStr+user.getName()+"&nbsp;&nbsp;"+formatter.format(currentTime)+"<br/>";
		if("部门负责人审核".equals(wr.getStepName())) {
			if(StringUtils.isEmpty(ys.getBmopinion())) {
				ys.setBmopinion(opStr);
			} else {
				ys.setBmopinion(ys.getBmopinion()+opStr);
			}
		} else if("领导审批".equals(wr.getStepName())) {
			if(StringUtils.isEmpty(ys.getLdopinion())) {
				ys.setLdopinion(opStr);
			} else {
				ys.setLdopinion(ys.getLdopinion()+opStr);
			}
		} else if("厅务会议研究".equals(wr.getStepName())) {
			if(StringUtils.isEmpty(ys.getTwhopinion())) {
				ys.setTwhopinion(opStr);
			} else {
				ys.setTwhopinion(ys.getTwhopinion()+opStr);
			}
		} else if("拟文会同省发改委下过计划".equals(wr.getStepName())) {
			if(StringUtils.isEmpty(ys.getJhopinion())) {
				ys.setJhopinion(opStr);
			} else {
				ys.setJhopinion(ys.getJhopinion()+opStr);
			}
		}
		ys = yszxService.save(ys);

		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "yszx", step, "ready");
		// Unlike `submit`, removes every "yszx" permission row of the record whose `oper` is "1",
		// whatever step it belongs to.
		List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "yszx");
		if(list!=null&&list.size()>0){
			for(DataPerm dataPerm:list){
				if(dataPerm.getOper().equals("1")){
					securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
				}
			}
		}
		// Handlers are parsed as in `submit`, and each gets a permission row for the step the
		// record is sent back to.
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
		List<String> users=new ArrayList<String>();
		for(String string : strs) {
			users.add(string);
			saveDataPerm(id, string, false,"yszx", step,"ready");
		}
		info.setNextStep(step);
		info.setTaskId(wr.getTaskId());
		info.setHandlers(users);
		info.setBizName("打回的预算执行记录");
		wfClient.complete(info);
		return success();
	}
		
	//结束流程的实现
	@ResponseBody
	@RequestMapping("/isLastStep")
	public WebJsonResult isLastStep(@RequestParam(value="taskId",required=false) String taskId,@RequestParam(value="wfid",required=false) String wfid,@RequestParam(value="id", required=false) String id,@RequestParam(value="opStr", required=true)String opStr,Model model) {
		WebJsonResult wr = success();
		try{
			// The task node supplies the process and task keys used to look up that step's
			// workflow configuration.
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			DefaultSecurityMgr dsm=(DefaultSecurityMgr)securityMgr;
		    WfConfigEntity config=dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(),node.getTaskKey());
		    // Configuration type "2" ends the process at this step directly, via next step "_end",
		    // instead of passing to a following step.
		    if("2".equals(config.getType())){
		    	// `get(0)` throws when the user has no open item. The outer catch then turns that
		    	// into a failure message.
		    	WorkItem wi = wfClient.queryWorkItemInfo(id,SecUtils.getCurrUser().getId()).get(0);
				YszxEntity ys = yszxService.findOne(id);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
				if(!StringUtils.isEmpty(opStr)){
					opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
					opStr = opStr+"&nbsp;&nbsp;";
				}else{
					opStr = "";
				}
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				info.setTaskId(taskId);
				info.setBizName("结束的预算执行记录");
				info.setHandleRemark(opStr);
				info.setHandleResult("通过");
				info.setNextStep("_end");
				// The workflow is completed before the opinion and permissions are saved, so a
				// later failure leaves the process already ended.
				wfClient.complete(info);
				wr.setSuccess(false);
				wr.setMessage("审核成功");
				Date currentTime = new Date();
				User user = securityMgr.getCurrUser();
				opStr = opStr+user.getName()+"&nbsp;&nbsp;"+formatter.format(currentTime)+"<br/>";
				if("部门负责人审核".equals(wi.getStepName())) {
					if(StringUtils.isEmpty(ys.getBmopinion())) {
						ys.setBmopinion(opStr);
					} else {
						ys.setBmopinion(ys.getBmopinion()+opStr);
					}
				} else if("领导审批".equals(wi.getStepName())) {
					if(StringUtils.isEmpty(ys.getLdopinion())) {
						ys.setLdopinion(opStr);
					} else {
						ys.setLdopinion(ys.getLdopinion()+opStr);
					}
				} else if("厅务会议研究".equals(wi.getStepName())) {
					if(StringUtils.isEmpty(ys.getTwhopinion())) {
						ys.setTwhopinion(opStr);
					} else {
						ys.setTwhopinion(ys.getTwhopinion()+opStr);
					}
				} else if("拟文会同省发改委下过计划".equals(wi.getStepName())) {
					if(StringUtils.isEmpty(ys.getJhopinion())) {
						ys.setJhopinion(opStr);
					} else {
						ys.setJhopinion(ys.getJhopinion()+opStr);
					}
				}
				ys = yszxService.save(ys);
				// The current user's row is saved with no step and no status, then the rows
				// `getList` returns for the configured task key are deleted.
				saveDataPerm(id, SecUtils.getCurrUser().getId(), true,"yszx", null,null);
				List<DataPermEntity> list = getList(id,"yszx",config.getTaskKey(),false);
				if(list!=null){
					for(DataPermEntity dataPermEntity:list){
						securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
					}
				}
				// Creating the result entry has its own try, so a failure there only prints a
				// stack trace and does not change the response.
				try {
					if(ys != null) {
						JggkEntity entity = new JggkEntity();
						entity.setTitle(ys.getTitle());
						entity.setType(Constants.TYPE_YSZX);
						// The result entry takes its organisation from the user who added the
						// record.
						User adduser = securityMgr.userService().findById(ys.getAddUser());
						entity.setBm(adduser.getOrg());
						entity.setUserid(ys.getAddUser());
						entity.setBusskeyid(id);
						jggkService.save(entity);
					} 
				}catch(Exception e){
					e.printStackTrace();
				}
		    	return wr;
		    }
		    // On a task node flagged as last, the method returns at once without completing the
		    // task or saving an opinion.
		    if(node.getLastTask()){
		    	return wr;
		    }
			
			// Otherwise the current user's task is completed with an empty next step and null
			// handlers, after appending the opinion as in `submit`.
			SubmitInfo info = WebUtils.createWfSubmitInfo();
			WorkItem wi = wfClient.queryWorkItemInfo(id,SecUtils.getCurrUser().getId()).get(0);
			YszxEntity ys = yszxService.findOne(id);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
			if(!StringUtils.isEmpty(opStr)){
				opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
				opStr = opStr+"&nbsp;&nbsp;";
			}else{
				opStr = "";
			}
			info.setHandleRemark(opStr);
			info.setHandleResult("通过");
			Date currentTime = new Date();
			User user = securityMgr.getCurrUser();
			opStr = opStr+user.getName()+"&nbsp;&nbsp;"+formatter.format(currentTime)+"<br/>";
			if("部门负责人审核".equals(wi.getStepName())) {
				if(StringUtils.isEmpty(ys.getBmopinion())) {
					ys.setBmopinion(opStr);
				} else {
					ys.setBmopinion(ys.getBmopinion()+opStr);
				}
			} else if("领导审批".equals(wi.getStepName())) {
				if(StringUtils.isEmpty(ys.getLdopinion())) {
					ys.setLdopinion(opStr);
				} else {
					ys.setLdopinion(ys.getLdopinion()+opStr);
				}
			} else if("厅务会议研究".equals(wi.getStepName())) {
				if(StringUtils.isEmpty(ys.getTwhopinion())) {
					ys.setTwhopinion(opStr);
				} else {
					ys.setTwhopinion(ys.getTwhopinion()+opStr);
				}
			} else if("拟文会同省发改委下过计划".equals(wi.getStepName())) {
				if(StringUtils.isEmpty(ys.getJhopinion())) {
					ys.setJhopinion(opStr);
				} else {
					ys.setJhopinion(ys.getJhopinion()+opStr);
				}
			}
			ys = yszxService.save(ys);			
			saveDataPerm(id, SecUtils.getCurrUser().getId(), true,"yszx", null,"ready");
			info.setNextStep("");
			List<String> users = null;
			info.setHandlers(users);
			info.setTaskId(wi.getTaskId());
			info.setBizName("审核过的预算执行记录");
			wfClient.complete(info);
			wr.setSuccess(false);
			wr.setMessage("审核成功");
			return wr;
		}catch (Exception e){
			wr.setSuccess(false);
			wr.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
			return wr;
		}
	}
	
	
	@ResponseBody
	@RequestMapping("/saveFile")
	public WebJsonResult saveFile(@RequestParam(value="yszx", required=false) String ssid, @RequestParam("file") MultipartFile file, Model model) {
		// `ssid` may be absent when the record is not yet saved; such an attachment can later be
		// bound by `save` through `accid`, which accepts an empty `ssid`.
		AccessoryEntity acc = accessoryService.saveFile(ssid, file, "yszx");
		WebJsonResult wr = success();
		wr.setAttr("acc", acc);
		return wr;
	}
	

	@ResponseBody
	@RequestMapping("/delFile")
	public WebJsonResult delFile(@RequestParam(value="id", required=false) String id, Model model) {
		AccessoryEntity acc = accessoryService.findOne(id);
		// The permission check applies only to attachments already bound to a record; an unbound
		// attachment, or an id that finds nothing, goes straight to logical delete.
		if (acc != null && !StringUtils.isEmpty(acc.getSsid()) && !hasDataPerm(acc.getSsid())) {
			return error("无权删除该附件");
		}
		accessoryService.logicDelete(id);
		WebJsonResult wr = success();
		return wr;
	}
}
