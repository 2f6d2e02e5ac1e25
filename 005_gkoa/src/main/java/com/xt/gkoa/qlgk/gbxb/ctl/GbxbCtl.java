/*
 * Spring MVC controller for gbxb records that ties each record to a "gbxb" workflow process,
 * per-user DataPerm rows and two kinds of attached accessories, all keyed by the record id. The
 * list page shows only records for which the current user has a matching DataPerm row, and it
 * derives each row's status and isDone flag from workflow items and those rows. save must run
 * first for a new record: it creates the record, starts its process and writes the creator's
 * permission row. submit, back and isLastStep then complete workflow tasks and rewrite permission
 * rows. Accessories are uploaded on their own through saveFile and attached to a record by id in
 * save.
 */
package com.xt.gkoa.qlgk.gbxb.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.qlgk.gbxb.entity.GbxbEntity;
import com.xt.gkoa.qlgk.gbxb.service.GbxbService;
import com.xt.gkoa.qlgk.gbxb.vo.GbxbVo;
import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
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

@Controller
@RequestMapping("/gbxb")
public class GbxbCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	/**
	 * Inside the Specification built in main, the CriteriaQuery parameter named query shadows this
	 * field, so query.subquery there refers to the criteria query and not to this service.
	 */
	@Autowired
	private QueryService query;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private GbxbService gbxbService;
    @Autowired
    private JggkService jggkService;
	@Autowired
	private AccessoryService accessoryService;
	@Autowired
	private BltxService bltxService;
	
	@RequestMapping("/main")
	@RequiresPermissions("gbxbry:main")
	public String main(GbxbVo gbxbvo,SimplePageRequest page,final Model model, HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value="gstitle",required=false)String gstitle,
			@RequestParam(value="gszy",required=false)String gszy,
			@RequestParam(value="wjtitle",required=false)String wjtitle,
			@RequestParam(value="wjzy",required=false)String wjzy,
			@RequestParam(value="addTimeStart",required=false)String addTimeStart,
			@RequestParam(value="addTimeEnd",required=false)String addTimeEnd){
		// Made final so the anonymous Specification can capture it for the permission subquery
		// below.
		final String uid = SecUtils.getCurrUser().getId();
		
		Specification<GbxbEntity> spec = new Specification<GbxbEntity>(){
			@Override
			public Predicate toPredicate(Root<GbxbEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<>();
				
				// Each non-empty text filter becomes a case-insensitive contains match: the column
				// and the term are both upper-cased and the term is wrapped in %, so "ab" becomes
				// LIKE '%AB%'. gszy matches the gssum column and wjzy matches wjsum.
				if(!StringUtils.isEmpty(gstitle)){
					list.add(cb.like(cb.upper(root.get("gstitle").as(String.class)), 
							new StringBuilder("%").append(gstitle.toUpperCase()).append("%").toString()));
				}
				
				if(!StringUtils.isEmpty(gszy)){
					list.add(cb.like(cb.upper(root.get("gssum").as(String.class)), 
							new StringBuilder("%").append(gszy.toUpperCase()).append("%").toString()));
				}
				
				if(!StringUtils.isEmpty(wjtitle)){
					list.add(cb.like(cb.upper(root.get("wjtitle").as(String.class)), 
							new StringBuilder("%").append(wjtitle.toUpperCase()).append("%").toString()));
				}
				
				if(!StringUtils.isEmpty(wjzy)){
					list.add(cb.like(cb.upper(root.get("wjsum").as(String.class)), 
							new StringBuilder("%").append(wjzy.toUpperCase()).append("%").toString()));
				}
				
				// A new SimpleDateFormat is made on each call because SimpleDateFormat instances
				// are not thread-safe and so should not be shared.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A day value D is parsed as "D 00:00:00", which makes the lower bound the start
				// of that day. If parsing fails, cb.disjunction() (an always-false predicate) is
				// ANDed in, so the page matches no rows instead of silently dropping the filter.
				if(!StringUtils.isEmpty(addTimeStart)){
					try {
						list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class), 
								formatter.parse(new StringBuilder(addTimeStart+" 00:00:00 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				
				// The " 23:59:59" suffix makes the end day inclusive. A parse failure empties the
				// result here too.
				if(!StringUtils.isEmpty(addTimeEnd)){
					try {
						list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class), 
								formatter.parse(new StringBuilder(addTimeEnd + " 23:59:59 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				
				// The EXISTS subquery keeps only records that have a DataPermEntity row with
				// busskey equal to the record id, userId equal to the current user, text2 "ready"
				// and dataType "gbxb". These are the values written by save and by the
				// saveDataPerm calls.
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				
				List<Predicate> subQueryPredicates = new ArrayList<>();
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "gbxb"));
				subquery.where(subQueryPredicates.toArray(new Predicate[0]));
				list.add(cb.exists(subquery));
				

				// Even with no filters the list holds the EXISTS predicate, so the query is always
				// limited to the user's permitted records.
				return cb.and(list.toArray(new Predicate[0]));
			}
		};

		Page<GbxbEntity> list = query.findAll(spec,toPageRequest(page),GbxbEntity.class);
		List<GbxbVo> voList = new ArrayList<GbxbVo>();
		for (GbxbEntity entity : list) {
			GbxbVo vo = new GbxbVo();
			
			// Looks up workflow items by business key with no user filter. Only the first item is
			// used below.
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
			if(entity!=null){
				BeanUtils.copyProperties(entity, vo);
				
				// isDone is set from the user's permission rows for this record, and each row
				// overwrites the last, so the final row decides: oper "1" gives "1", anything else
				// gives "2". For example, rows with oper "2" and then "1" give "1".
				List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(entity.getId(), uid);
				if(alist!=null&&alist.size() >0){
					for (DataPerm dataPerm : alist) {
						if(dataPerm.getOper().equals("1")){
							vo.setIsDone("1");
						}else{
							vo.setIsDone("2");
						}
					}
				}
				// Status is the first work item's step name. If that item is assigned to the
				// current user, isDone is forced to "1" over the permission rows. With no work
				// item, status becomes "完成".
				if(wlist!=null&&wlist.size()>0){
					vo.setStatus(wlist.get(0).getStepName());
					if(wlist.get(0).getAssignee().equals(uid)){
						vo.setIsDone("1");
					}
				}else{
					vo.setStatus("完成");
				}
				voList.add(vo);
			}
		}
		model.addAttribute("list", voList);
		model.addAttribute("gstitle",gstitle);
		model.addAttribute("gszy",gszy);
		model.addAttribute("wjtitle",wjtitle);
		model.addAttribute("wjzy",wjzy);
		model.addAttribute("addTimeStart",addTimeStart);
		model.addAttribute("addTimeEnd",addTimeEnd);
		putPageInfo(model, page, list);
		// flag tells the page the current sort direction: 0 for "desc", 1 for any other order.
		if(page.getOrder().equals("desc")){
			model.addAttribute("flag",0);
		}else{
			model.addAttribute("flag",1);
		}
		model.addAttribute("gbxbvo",gbxbvo);
		getMenuPath(request, model, menuId);
		return "qlgk/gbxb/main";
	}
	
	/**
	 * Loads the record and both of its accessory lists for the detail template that add also uses.
	 * id is optional, so the template may receive no record.
	 */
	@RequestMapping("/edit")
	public String edit(
			@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value = "rflag", required = false) String rflag,
			Model model, HttpServletRequest request) {
		GbxbEntity gbxb = gbxbService.findOne(id);
		
		/*repqAcc*/
		List<AccessoryEntity> acc=accessoryService.queryBySsidAndSstype(id, "rqgbxb");
		model.addAttribute("acc", acc);
		/*rz*/
		List<AccessoryEntity> rzacc=accessoryService.queryBySsidAndSstype(id, "rzgbxb");
		model.addAttribute("rzacc", rzacc);
		
		model.addAttribute("gbxb", gbxb);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		getMenuPath(request, model, null);
		return "qlgk/gbxb/detail";
	}
	
	@RequestMapping("/view")
	public String view(@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value = "rflag", required = false) String rflag,
			Model model, HttpServletRequest request){
		// Unlike edit, view refuses a blank id before any lookup.
		Assert.notBlank(id,"收文主键不能为空！");
		
		GbxbEntity gbxb = gbxbService.findOne(id);
		User user = securityMgr.getCurrUser();
		
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, null);
		int opflag = 0;
		if (wfList.size() > 0) {
			WorkItem wr = wfList.get(0);
			model.addAttribute("taskId", wr.getTaskId());
			// Outside the "拟稿" step, flag is forced to "2" when rflag is "0" or when the current
			// user is the first item's assignee. Otherwise the caller's flag is kept, and at "拟稿"
			// it is always kept.
			if(!"拟稿".equals(wr.getStepName())){/*非拟稿状态，看过来的表单只能是详情页面，表单不能修改*/
				if("0".equals(rflag)){//走流程进来的表单切状态
					flag = "2";
				}else if(user.getId().equals(wfList.get(0).getAssignee())){
					flag = "2";
				}
			}
			// opflag 1 only at the "审核" step. The page can pass it to saveFile, where "1" selects
			// the rzgbxb accessory type.
			if("审核".equals(wr.getStepName())){
				opflag = 1;
			}
		}
		/*repqAcc*/
		List<AccessoryEntity> acc=accessoryService.queryBySsidAndSstype(id, "rqgbxb");
		model.addAttribute("acc", acc);
		/*rz*/
		List<AccessoryEntity> rzacc=accessoryService.queryBySsidAndSstype(id, "rzgbxb");
		model.addAttribute("rzacc", rzacc);
		
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("opflag", opflag);
		
		getMenuPath(request, model, null);
		model.addAttribute("gbxb", gbxb);
		return "qlgk/gbxb/view";
	}
	
	@RequestMapping("/add")
	@RequiresPermissions("gbxbry:add")
	public String add(Model model, HttpServletRequest request) {
		getMenuPath(request, model, null);
		return "qlgk/gbxb/detail";
	}
	
	/**
	 * 保存
	 * @param model
	 * @param rflag
	 * @param vo
	 * @param accid
	 * @return
	 * @throws ParseException
	 */
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(Model model, String rflag, GbxbEntity vo, String accid) throws ParseException {
		GbxbEntity entity = null;
		
		// Updating an existing record requires hasDataPerm on its id. Only the four title and
		// summary fields are copied onto the stored entity, so any other fields in the request are
		// ignored.
		if (!StringUtils.isEmpty(vo.getId())) {//修改
			if (!hasDataPerm(vo.getId())) {
				return error("无权修改该记录");
			}
			entity = gbxbService.findOne(vo.getId());
			
			entity.setGstitle(vo.getGstitle());
			entity.setGssum(vo.getGssum());
			
			entity.setWjsum(vo.getWjsum());
			entity.setWjtitle(vo.getWjtitle());
			
			entity = gbxbService.save(entity);
		} else {
			// A new record is saved first because its generated id is needed as the workflow
			// business key and as the permission busskey. The process is then started with key
			// "gbxb", and a DataPerm row is written for the creator with oper "1", text2 "ready"
			// and dataType "gbxb". That row is what makes the record appear in main for its
			// creator.
			entity=vo;
			entity = gbxbService.save(entity);
			WFStartInfo info = WebUtils.createWfStartInfo();
			info.setProcessDefinitionKey("gbxb");
			info.setBusinessKey(entity.getId());
			info.setBizName(entity.getGstitle() + "-干部选拔发起");
			wfClient.create(info);
			
			DataPerm dp = new DataPermEntity();//默认数据权限为个人权限
			dp.setBusskey(entity.getId());
			dp.setUserId(SecUtils.getCurrUser().getId());
			dp.setOper("1");
			dp.setDataType("gbxb");
			dp.setText1("ng");
			dp.setText2("ready");
			
			securityMgr.dataPermService().save(dp);
		}
		
		/*附件上传处理*/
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
		
		WebJsonResult wr = success();
		// Returns the record id so the client can reach the record it just created.
		wr.setAttr("id", entity.getId());
		wr.setAttr("rflag", rflag);
		return wr;
	}

	/**
	 * 删除
	 * @param ids
	 * @return
	 * @throws JsonProcessingException
	 */
	@RequestMapping("delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	@RequiresPermissions("gbxbry:delete")
	public WebJsonResult delete(@RequestParam("ids") String[] ids)throws JsonProcessingException {
		WebJsonResult wr = success();
		// Validation runs over all ids before anything is deleted. If any id has a work item whose
		// step is not "拟稿", nothing is deleted; for example, ids [x, y] with y at "审核" delete
		// neither. Ids with no work item pass the check.
		for (String str : ids) {//遍历所选中的ids判断是否可删
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(str, null);
			if(wlist!=null&&wlist.size()>0){
				if (!"拟稿".equals(wlist.get(0).getStepName())) {
					wr.setSuccess(false);
					wr.setMessage("流程中非拟稿环节不能删除");
				}
			}
		}
		
		if (wr.isSuccess()) {//校验通过ids无流程或是处与拟稿环节
			// For each id, in order: logical delete, removal of every DataPerm row with that
			// busskey, deletion of both accessory types, and then, if a work item still exists,
			// completion of its task with next step "_end".
			for (String str : ids) {//执行逻辑删除
				gbxbService.logicDelete(str);
				/*删除权限表*/
				List<DataPerm> list = securityMgr.dataPermService().findByBusskey(str);
				if(list.size() > 0&&list!=null){
					for (DataPerm dataPerm : list) {
						securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
					}
				}
				/*删除附件*/
				accessoryService.deleteBySsid(str,"rqgbxb");
				accessoryService.deleteBySsid(str,"rzgbxb");
				
				//删除流程（流程已结束时没有待办任务）
				List<WorkItem> wl=wfClient.queryWorkItemInfo(str, null);
				if(wl.size()>0){
					SubmitInfo info = WebUtils.createWfSubmitInfo();
					info.setTaskId(wl.get(0).getTaskId());
					info.setBizName("删除的干部选拔记录");
					info.setNextStep("_end");
					wfClient.complete(info);
				}
			}
			return wr;
		}
		return wr;
	}
	
	
	/*-----------------------------------------流程--------------------------------*/
	@RequestMapping("/submit")
	@ResponseBody
	public WebJsonResult submit(
			@RequestParam(value = "id", required = true) String id,
			@RequestParam(value = "step", required = true) String step,
			@RequestParam(value = "usersStr", required = true) String usersStr) throws UnsupportedEncodingException {
		User user = securityMgr.getCurrUser();
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		// Only a work item assigned to the current user can be completed. Without one the call
		// returns an error before anything is saved or changed.
		List<WorkItem> items = wfClient.queryWorkItemInfo(id, user.getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		GbxbEntity gbxb = gbxbService.findOne(id);
		
		info.setHandleRemark("");
		info.setHandleResult("通过");
		
		gbxbService.save(gbxb);
		
		// Writes the current user's permission row for this step first, then deletes each row that
		// the inherited getList returns for the same record, type and step.
		saveDataPerm(id,SecUtils.getCurrUser().getId(), true, "gbxb",step,"ready");// 默认个人权限
		List<DataPermEntity> list=getList(id, "gbxb", step, true);
		if(list!=null){
			for (DataPermEntity dataPermEntity : list) {
				securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
			}
		}
		List<String> users = new ArrayList<String>();
		// usersStr is URL-decoded as UTF-8 and then split on commas. For example, "u1%2Cu2"
		// becomes handlers u1 and u2, and each handler also gets a permission row with the false
		// flag.
		String[] strs=URLDecoder.decode(usersStr,"utf-8").split(",");
		for (String string : strs) {
			users.add(string);
			saveDataPerm(id,string, false, "gbxb",step,"ready");// 默认个人权限
		}
		// The task completed is the first of the current user's work items, routed to the chosen
		// step and handlers.
		info.setNextStep(step);
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());
		info.setBizName("审核过的干部选拔记录");
		wfClient.complete(info);
		return success();
	}
	
	// 打回所收到的数据
	@RequestMapping("/back")
	@ResponseBody
	public WebJsonResult back(
			String id, 
			@RequestParam(value = "step", required = true) String step,
			@RequestParam(value = "usersStr", required = true) String usersStr) throws UnsupportedEncodingException {
		// Same flow as submit but with result "退回". Here id is not a required parameter.
		List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		SubmitInfo info = WebUtils.createWfSubmitInfo();

		info.setHandleRemark("");
		info.setHandleResult("退回");
		
		// After the current user's row is written, every "gbxb" permission row on the record whose
		// oper is "1" is deleted, and then rows are written for the new handlers.
		saveDataPerm(id,SecUtils.getCurrUser().getId(), true, "gbxb",step,"ready");// 默认个人权限
		List<DataPerm> list=securityMgr.dataPermService().findByBusskeyAndDataType(id, "gbxb");
		if(list!=null&&list.size()>0){
			for (DataPerm dataPerm : list) {
				if(dataPerm.getOper().equals("1")){
					securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});	
				}
			}
		}
		
		String[] strs=URLDecoder.decode(usersStr,"utf-8").split(",");
		List<String> users = new ArrayList<String>();
		for (String string : strs) {
			users.add(string);
			saveDataPerm(id,string, false, "gbxb",step,"ready");// 默认个人权限
		}
		info.setNextStep(step);
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());
		info.setBizName("打回的干部选拔记录");
		wfClient.complete(info);
		return success();
	}

	/*-------------------------------------其它------------------------------------*/
	@RequestMapping("/isLastStep")
	@ResponseBody
	public WebJsonResult isLastStep(
			@RequestParam(value = "taskId", required = false) String taskId,
			@RequestParam(value = "wfid", required = false) String wfid,
			@RequestParam(value = "id", required = false) String id,
			Model model) {
		WebJsonResult wr = success();
		try {
			// Looks up the task's node and its workflow config; config type "2" ends the process,
			// a node whose getLastTask is true returns unchanged, and any other node is completed
			// onward. Both completing branches answer with success false; only the getLastTask
			// branch returns the initial success true.
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			// The cast reaches the wf config service. Any other SecurityMgr implementation throws
			// here, and the outer catch handles it.
			DefaultSecurityMgr dsm = (DefaultSecurityMgr)securityMgr;
			WfConfigEntity config =	dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
			
			if("2".equals(config.getType())){/*当前环节为结束环节时*/
				GbxbEntity gbxb = gbxbService.findOne(id);
				
				/* 最后一级，直接流程强制停止 */
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				info.setTaskId(taskId);
				info.setBizName("结束干部选拔的记录");
				info.setHandleRemark("");
				info.setHandleResult("通过");
				info.setNextStep("_end");
				
				wfClient.complete(info);
				wr.setSuccess(false);
				
				// After the process is ended with next step "_end", the current user's row is
				// written with null step and status, and the rows getList returns for this task
				// key are removed.
				saveDataPerm(id,SecUtils.getCurrUser().getId(),true,"gbxb",null,null);
				List<DataPermEntity> list=getList(id, "gbxb", config.getTaskKey(), false);
				if(list!=null){
					for (DataPermEntity dataPermEntity : list) {
						securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
					}
				}
				
				//保存监管数据
				try {
					if(gbxb != null){
						JggkEntity entity = new JggkEntity();
						entity.setTitle(gbxb.getGstitle());
						entity.setType(Constants.TYPE_GBXBRY);
						User user = securityMgr.userService().findById(gbxb.getAddUser());
						entity.setBm(user.getOrg());
						entity.setUserid(gbxb.getAddUser());
						entity.setBusskeyid(id);
						jggkService.save(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (node.getLastTask()) {
				return wr;
			} else {
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				// get(0) throws when the current user has no work item; the outer catch turns that
				// into a failure response.
				WorkItem wrs = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);
				GbxbEntity gbxb = gbxbService.findOne(id);
				
				info.setHandleRemark("");
				info.setHandleResult("通过");
				
				gbxbService.save(gbxb);
				
				saveDataPerm(id,SecUtils.getCurrUser().getId(), true, "gbxb",null,"ready");// 默认个人权限
				// An empty next step and null handlers are passed, which leaves the routing to the
				// workflow engine.
				info.setNextStep("");
				List<String> users =null;
				info.setHandlers(users);
				info.setTaskId(wrs.getTaskId());
				info.setBizName("审核过的干部选拔的记录");
				wfClient.complete(info);
				wr.setSuccess(false);
				wr.setMessage("审核成功");
			}
			return wr;
		} catch (Exception e) {
			// Any failure yields success false. The inherited isTaskGone picks the message:
			// "流程已退回！" when it is true and "操作失败！" otherwise.
			e.printStackTrace();
			wr.setSuccess(false);
			wr.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
			return wr;
		}
	}

	/*---------------------------------------附件-----------------------------------*/
	@RequestMapping("/saveFile")
	@ResponseBody
	public WebJsonResult saveFile(@RequestParam(value = "rqgbxb", required = false) String ssid,
			String opflag,
			@RequestParam("file") MultipartFile file,
			Model model){
		// The owning id comes from the request parameter named "rqgbxb". The type is "rqgbxb"
		// unless opflag is "1" (the view's "审核" step), in which case it is "rzgbxb". The saved
		// accessory is returned so the client can pass its id to save as accid.
		String type = "rqgbxb";
		if("1".equals(opflag)){
			type = "rzgbxb";
		}
		AccessoryEntity acc=accessoryService.saveFile(ssid, file, type);
		WebJsonResult wr = success();
		wr.setAttr("acc", acc);
		return wr;
	}
	
	@RequestMapping("/delFile")
	@ResponseBody
	public WebJsonResult delFile(@RequestParam(value="id",required=false)String id,Model model){
		AccessoryEntity acc = accessoryService.findOne(id);
		// Permission is checked only when the accessory is linked to a record that has at least
		// one DataPerm row. Unlinked accessories, records without such rows and unknown ids go
		// straight to logicDelete.
		if (acc != null && !StringUtils.isEmpty(acc.getSsid())) {
			List<DataPerm> owners = securityMgr.dataPermService().findByBusskey(acc.getSsid());
			if (owners != null && !owners.isEmpty() && !hasDataPerm(acc.getSsid())) {
				return error("无权删除该附件");
			}
		}
		accessoryService.logicDelete(id);
		
		WebJsonResult wr = success();
		return wr;
	}
}
