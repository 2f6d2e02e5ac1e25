/*
 * Serves the pages and JSON endpoints for YgcgEntity records. These cover listing, creating,
 * viewing, editing and deleting records, attaching files, and moving each record through a
 * workflow process started under the key "ygcg". Row visibility rests on DataPerm entries keyed by
 * the record id (busskey) with data type "ygcg": save creates the creator's entry, submit, back
 * and isLastStep rewrite entries for the next handlers, and main lists only records where the
 * current user holds a "ready" entry. Workflow state is read through wfClient.queryWorkItemInfo,
 * whose first work item supplies the current step name, assignee and task id. Approval opinions
 * are appended as HTML fragments to bmopinion or ldopinion, chosen by that step name, so a record
 * must be saved, which starts its process, before submit, back or isLastStep can act on it.
 */
package com.xt.gkoa.qlgk.ygcg.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
import com.xt.gkoa.qlgk.ygcg.entity.YgcgEntity;
import com.xt.gkoa.qlgk.ygcg.service.YgcgService;
import com.xt.gkoa.qlgk.ygcg.vo.YgcgVo;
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
 * 因公出国控制器
 */
@Controller
@RequestMapping("/ygcg")
public class YgcgCtl extends BaseWebCtl {
	/**
	 * Used for user lookups and the DataPerm service; isLastStep also casts it to
	 * DefaultSecurityMgr to reach the workflow configuration service.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	/**
	 * Workflow engine client: every handler reads step, assignee and task id from the first
	 * element of queryWorkItemInfo, and create and complete drive the process.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private YgcgService ygcgService;
	@Autowired
	private JggkService jggkService;
	@Autowired
	private AccessoryService accessoryService;
	@Autowired
	private BltxService bltxService;
	/**
	 * 查询（表格）
	 * 
	 * @param page
	 * @param model
	 * @return
	 */
	@RequestMapping("/main")
	@RequiresPermissions("ygcg:main")
	public String main(final YgcgVo ygcgvo,final SimplePageRequest page, Model model,
			@RequestParam(value = "menuId", required = false) String menuId, HttpServletRequest request) {
		// The user id is read once and used both inside the subquery and when marking rows as
		// done.
		String uid = SecUtils.getCurrUser().getId();

		// The result ANDs an optional date range on begintime with an EXISTS subquery over
		// DataPermEntity, so a record is listed only if a matching permission row exists for this
		// user.
		Specification<YgcgEntity> spec = new Specification<YgcgEntity>() {
			@Override
			public Predicate toPredicate(Root<YgcgEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// 1.子查询
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);// 设置子查询的select,
										// 一般查询from表关联字段，这里，先从简

				// 3.子查询中的where条件
				List<Predicate> subQueryPredicates = new ArrayList<>();
				// Day strings from the form are padded to full timestamps; parse(String) ignores
				// the trailing space, so a yyyy-MM-dd start becomes midnight of that day and an
				// end becomes 23:59:59.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String start = null;
				String end = null;
				Date data = null;
				if (!StringUtils.isEmpty(ygcgvo.getAddTimeStart())) {
					start = ygcgvo.getAddTimeStart()+" 00:00:00 ";
					try {
						data = formatter.parse(start);
						list.add(cb.greaterThanOrEqualTo(root.get("begintime").as(Date.class), data));
					} catch (ParseException e) {
						// disjunction() is an always-false predicate, so an unparsable start date
						// empties the result instead of silently dropping the filter.
						list.add(cb.disjunction());
					}
				}
				if (!StringUtils.isEmpty(ygcgvo.getAddTimeEnd())) {
					end = ygcgvo.getAddTimeEnd()+" 23:59:59 ";
					try {
						data = formatter.parse(end);
						list.add(cb.lessThanOrEqualTo(root.get("begintime").as(Date.class), data));
					} catch (ParseException e) {
						// Same rule for the end date: a bad value yields no rows.
						list.add(cb.disjunction());
					}
				}
				// Correlates the subquery to the outer row: the permission's busskey must equal
				// the record id.
				subQueryPredicates
						.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "ygcg"));
				subquery.where(subQueryPredicates.toArray(new Predicate[] {}));
				list.add(cb.exists(subquery));
				return cb.and(list.toArray(new Predicate[] {}));
			}
		};
		// Runs the paged query; each row is then enriched with workflow and permission data one
		// record at a time.
		Page<YgcgEntity> list = query.findAll(spec, toPageRequest(page), YgcgEntity.class);
		List<YgcgVo> voList = new ArrayList<>();
		for (YgcgEntity entity : list) {
			YgcgVo vo = new YgcgVo();
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);
				User user=securityMgr.userService().findById(entity.getAppuserid());
				vo.setAppusername(user.getName());
				// Every DataPerm entry of this user for the record is visited and each overwrites
				// isDone, so the last entry decides: oper "1" gives "1", anything else gives "2".
				List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(entity.getId(), uid);
				if (alist != null && alist.size() > 0) {
					for (DataPerm dataPerm : alist) {
						if (dataPerm.getOper().equals("1")) {
							vo.setIsDone("1");
						} else {
							vo.setIsDone("2");
						}
					}
				}
				// The current step name becomes the status, and being the assignee of the pending
				// item forces isDone to "1"; with no pending work items the record is shown as
				// finished ("完成").
				if (wlist != null && wlist.size() > 0) {
					vo.setStatus(wlist.get(0).getStepName());
					if (wlist.get(0).getAssignee().equals(uid)) {
						vo.setIsDone("1");
					}
				} else {
					vo.setStatus("完成");
				}
				voList.add(vo);
			}
		}
		model.addAttribute("list", voList);
		putPageInfo(model, page, list);
		// flag 0 is passed when the page is sorted descending and 1 otherwise, for the view's sort
		// toggle.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		model.addAttribute("ygcgvo", ygcgvo);
		getMenuPath(request, model, menuId);
		return "qlgk/ygcg/main";

	}

	/**
	 * 上报
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("/add")
	@RequiresPermissions("ygcg:add")
	public String add(Model model,String beginTimeStr,String endTimeStr,HttpServletRequest request) {
		// Prefills a new form with the current user's id, name and organisation name; flag 3 is
		// handed to the shared detail template used by edit.
		User user = securityMgr.getCurrUser();
		YgcgVo vo = new YgcgVo();
		vo.setAppuserid(user.getId());
		vo.setAppusername(user.getName());
		vo.setBm(user.getOrgName());
		model.addAttribute("vo", vo);
		model.addAttribute("flag", 3);
		getMenuPath(request, model, null);
		return "qlgk/ygcg/detail";
	}

	/**
	 * 查看详情
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("/view")
	public String view(@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value = "rflag", required = false) String rflag, Model model, HttpServletRequest request) {
		// An id is mandatory; the check stops the request before any lookup.
		Assert.notBlank(id, "收文主键不能为空！");
		YgcgEntity yg = ygcgService.findOne(id);
		YgcgVo vo = new YgcgVo();
		BeanUtils.copyProperties(yg, vo);

		User user = securityMgr.userService().findById(vo.getAppuserid());
		// flag can be overridden only when a work item is pending and its step is not "登记": rflag
		// "0" forces flag "2", and otherwise flag becomes "2" only when the current user is the
		// assignee.
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, null);
		int opflag = 0;//表示显示意见的标志
		if (wfList.size() > 0) {
			WorkItem wr = wfList.get(0);
			model.addAttribute("taskId", wr.getTaskId());
			if (!"登记".equals(wr.getStepName())) {
				if ("0".equals(rflag)) {
					flag = "2";
				} else {
					if (SecUtils.getCurrUser().getId().equals(wfList.get(0).getAssignee())) {
						flag = "2";
					}
				}
			}
			// 显示意见框
			if ("部门负责人审核".equals(wr.getStepName())) {
				opflag = 1;
			} else if ("局长审批".equals(wr.getStepName())) {
				opflag = 2;
			}
		}
		vo.setAppusername(user.getName());
		List<AccessoryEntity> acc = accessoryService.queryBySsidAndSstype(id, "ygcg");
		model.addAttribute("acc", acc);
		model.addAttribute("vo", vo);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("opflag", opflag);
		getMenuPath(request, model, null);
		return "qlgk/ygcg/view";
	}

	/**
	 * 保存
	 * 
	 * @param model
	 * @param vo
	 * @return
	 * @throws ParseException
	 */
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(Model model,String rflag, YgcgEntity vo,String beginTimeStr,String endTimeStr,String accid) throws ParseException {
		// An existing id updates the stored row; a blank id saves the posted entity as a new
		// record and starts its process.
		YgcgEntity entity=null;
		// Dates arrive as yyyy-MM-dd text; a value that fails to parse throws ParseException out
		// of the handler before anything is saved.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		if (!StringUtils.isEmpty(vo.getId())) {
			entity = ygcgService.findOne(vo.getId());
			// The permission check runs after loading but before any field is changed or saved.
			if (!hasDataPerm(vo.getId())) {
				return error("无权修改该记录");
			}
			// Only these five fields and the two dates are copied from the posted form; any other
			// posted field is ignored for existing records.
			entity.setColleague(vo.getColleague());
			entity.setReason(vo.getReason());
			entity.setNum(vo.getNum());
			entity.setTransportation(vo.getTransportation());
			entity.setLocation(vo.getLocation());
		
			if(!StringUtils.isEmpty(beginTimeStr)) {
				entity.setBegintime(sdf.parse(beginTimeStr));
			}
			if(!StringUtils.isEmpty(endTimeStr)) {
				entity.setEndtime(sdf.parse(endTimeStr));
			}
			entity = ygcgService.save(entity);
		} else {
			entity=vo;
			
			if(!StringUtils.isEmpty(beginTimeStr)) {
				entity.setBegintime(sdf.parse(beginTimeStr));
			}
			if(!StringUtils.isEmpty(endTimeStr)) {
				entity.setEndtime(sdf.parse(endTimeStr));
			}
			// The record is saved before the process starts because the business key of the new
			// process is the generated id.
			entity = ygcgService.save(entity);

			// 启动流程
			WFStartInfo info = WebUtils.createWfStartInfo();
			info.setProcessDefinitionKey("ygcg");
			info.setBusinessKey(entity.getId());
			info.setBizName(entity.getBm()+"-因公出国发起");
			wfClient.create(info);
			
			// Grants the creator a "ready" entry with oper "1" and text1 "dj", which is what makes
			// the new record appear in the creator's main list.
			DataPerm dp = new DataPermEntity();
			dp.setBusskey(entity.getId());
			dp.setUserId(SecUtils.getCurrUser().getId());
			dp.setOper("1");
			dp.setDataType("ygcg");
			dp.setText1("dj");
			dp.setText2("ready");
			securityMgr.dataPermService().save(dp);
		}
		
		// accid is a comma-separated list of accessory ids. Each one is linked to this record
		// unless it already belongs to a different record; for "a,b" where b is linked elsewhere,
		// only a is linked.
		if(!StringUtils.isEmpty(accid)) {
			String[] ssids=accid.split(",");
			for(String ssid:ssids) {
				AccessoryEntity acc=accessoryService.findOne(ssid);
				if(!StringUtils.isEmpty(acc.getSsid())&&!acc.getSsid().equals(entity.getId())) {
					continue;
				}
				acc.setSsid(entity.getId());
				accessoryService.save(acc);
			}
		}
		WebJsonResult wr = success();
		wr.setAttr("id", entity.getId());
		wr.setAttr("rflag", rflag);
		return wr;
	}

	/**
	 * 修改
	 * 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping("/edit")
	public String edit(@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value = "rflag", required = false) String rflag, Model model, HttpServletRequest request) {
		// Loads the record into the same detail template as add, passing flag and rflag through
		// unchanged and adding the stored attachments.
		YgcgEntity yg = ygcgService.findOne(id);
		YgcgVo vo = new YgcgVo();
		BeanUtils.copyProperties(yg, vo);
		User user = securityMgr.userService().findById(vo.getAppuserid());
		vo.setAppusername(user.getName());
		List<AccessoryEntity> acc = accessoryService.queryBySsidAndSstype(id, "ygcg");

		model.addAttribute("acc", acc);
		model.addAttribute("vo", vo);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		getMenuPath(request, model, null);
		return "qlgk/ygcg/detail";
	}

	/**
	 * 删除
	 * 
	 * @param ids
	 *            数据ID
	 * @return
	 * @throws JsonProcessingException
	 */
	@RequestMapping(value = "/delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	@RequiresPermissions("ygcg:delete")
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
		// Two passes over the ids. The first rejects the whole batch if any record has a pending
		// work item at a step other than "登记", so nothing is deleted. Records with no pending item
		// pass the check.
		WebJsonResult wr = success();
		for (String str : ids) {
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(str, null);
			if (wlist != null && wlist.size() > 0) {
				if (!"登记".equals(wlist.get(0).getStepName())) {
					wr.setSuccess(false);
					wr.setMessage("流程中非登记环节不能删除");
				}
			}
		}
		if (wr.isSuccess()) {
			// For each id: logical delete, removal of every DataPerm entry and attachment of the
			// record, then ending any pending task.
			for (String str : ids) {
				ygcgService.logicDelete(str);
				List<DataPerm> list = securityMgr.dataPermService().findByBusskey(str);
				if (list.size() > 0 && list != null) {
					for (DataPerm dataPerm : list) {
						securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
					}
				}
				accessoryService.deleteBySsid(str, "ygcg");
				// 提交流程（流程已结束时没有待办任务）
				List<WorkItem> wl = wfClient.queryWorkItemInfo(str, null);
				if (wl.size() > 0) {
					SubmitInfo info = WebUtils.createWfSubmitInfo();
					info.setTaskId(wl.get(0).getTaskId());
					info.setBizName("删除的因公出国记录");
					// "_end" as next step closes the process, so the deleted record leaves no open
					// task in anyone's queue.
					info.setNextStep("_end");
					wfClient.complete(info);
				}
			}
			return wr;
		} else {
			return wr;
		}
	}

	/**
	 * 提交
	 * 
	 * @param id
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/submit")
	@ResponseBody
	public WebJsonResult submit(@RequestParam(value = "id", required = true) String id,
			@RequestParam(value = "opStr", required = true) String opStr,
			@RequestParam(value = "step", required = true) String step,
			@RequestParam(value = "usersStr", required = true) String usersStr) throws UnsupportedEncodingException {

		YgcgEntity yg=ygcgService.findOne(id);
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		// Only work items assigned to the current user count here, so a user without a pending
		// task gets an error and nothing is changed.
		List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		// The opinion is URL-decoded and then HTML-escaped before any markup is added around it;
		// an empty opinion becomes "" and only the signature block remains.
		if (!StringUtils.isEmpty(opStr)) {
			opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
			opStr += "&nbsp;&nbsp;";
		} else {
			opStr = "";
		}
		info.setHandleRemark(opStr);
		info.setHandleResult("通过");
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		// The escaped remark goes to the workflow as-is, while the record stores it wrapped in
		// divs with the user's name and the date, right-aligned under the text.
		opStr = "<div style = 'float:left;width:100%;text-align: left;'>" + opStr
				+ "</div><div style = 'float:left;width:100%;text-align: right;'>"
				+ SecUtils.getCurrUser().getName() + "<br/>"
				+ formatter.format(new Date()) + "</div>";

		// Opinions accumulate: the fragment is appended to bmopinion at the department review step
		// or to ldopinion at the director approval step; any other step stores nothing on the
		// record.
		if("部门负责人审核".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(yg.getBmopinion())) {
				yg.setBmopinion(opStr);
			} else {
				yg.setBmopinion(yg.getBmopinion() + opStr);
			}
		}else if("局长审批".equals(wr.getStepName())){
			if (StringUtils.isEmpty(yg.getLdopinion())) {
				yg.setLdopinion(opStr);
			} else {
				yg.setLdopinion(yg.getLdopinion() + opStr);
			}
		}
		yg=ygcgService.save(yg);
		
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "ygcg", step, "ready");

		// Removes the DataPerm entries that getList returns for this record and target step before
		// the new handlers are granted theirs.
		List<DataPermEntity> list = getList(id, "ygcg", step, true);
		if (list != null) {
			for (DataPermEntity dataPermEntity : list) {
				securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
			}
		}

		// 设置到时间线的代办人
		List<String> users = new ArrayList<>();
		// usersStr is URL-decoded and split on commas; each id becomes a workflow handler and gets
		// its own DataPerm entry, so "u1,u2" yields two handlers and two entries.
		String strs[] = URLDecoder.decode(usersStr, "utf-8").split(",");
		for (String string : strs) {
			users.add(string);
			saveDataPerm(id, string, false, "ygcg", step, "ready");
		}
		info.setNextStep(step);
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());
		info.setBizName("审核过的因公出国记录");
		wfClient.complete(info);
		return success();
	}

	/**
	 * 打回
	 * 
	 * @param id
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/back")
	@ResponseBody
	public WebJsonResult back(String id,
			@RequestParam(value = "opStr", required = true) String opStr,
			@RequestParam(value = "step", required = true) String step, String yj,
			@RequestParam(value = "usersStr", required = true) String usersStr) throws UnsupportedEncodingException {
		User user = securityMgr.getCurrUser();
		SubmitInfo info = WebUtils.createWfSubmitInfo();		
		List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		YgcgEntity yg=ygcgService.findOne(id);
		if (!StringUtils.isEmpty(opStr)) {
			// Same decoding and escaping as submit, but the stored fragment is flat text followed
			// by name, date and a line break, without the div wrapper.
			opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
			opStr = opStr + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
		} else {
			opStr = "";
		}
		info.setHandleRemark(opStr);
		// The workflow records this completion as returned ("退回") rather than passed.
		info.setHandleResult("退回");
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		opStr = opStr + user.getName() + "&nbsp;&nbsp;" + formatter.format(currentTime) + "<br/>";
		if("部门负责人审核".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(yg.getBmopinion())) {
				yg.setBmopinion(opStr);
			} else {
				yg.setBmopinion(yg.getBmopinion() + opStr);
			}
		}else if("局长审批".equals(wr.getStepName())){
			if (StringUtils.isEmpty(yg.getLdopinion())) {
				yg.setLdopinion(opStr);
			} else {
				yg.setLdopinion(yg.getLdopinion() + opStr);
			}
		}
		yg=ygcgService.save(yg);
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "ygcg", step, "ready");

		// Unlike submit, every "ygcg" entry of the record with oper "1" is removed here before the
		// new handlers are granted.
		List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "ygcg");
		if (list != null && list.size() > 0) {
			for (DataPerm dataPerm : list) {
				if (dataPerm.getOper().equals("1")) {
					securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
				}

			}
		}
		String strs[] = URLDecoder.decode(usersStr, "utf-8").split(",");
		List<String> users = new ArrayList<>();
		for (String string : strs) {
			users.add(string);
			saveDataPerm(id, string, false, "ygcg", step, "ready");
		}
		info.setNextStep(step);
		info.setTaskId(wr.getTaskId());
		info.setHandlers(users);
		info.setBizName("打回的因公出国记录");
		wfClient.complete(info);
		return success();
	}

	/**
	 * 判断当前走的最后一步
	 * 
	 * @param taskId
	 * @return
	 */
	@RequestMapping("/isLastStep")
	@ResponseBody
	public WebJsonResult isLastStep(@RequestParam(value = "taskId", required = false) String taskId,
			@RequestParam(value = "wfid", required = false) String wfid,
			@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "opStr", required = true) String opStr, Model model) {
		// 判断是否最后环节
		WebJsonResult wr = success();
		try {
			// The task's process key and task key select the WfConfigEntity whose type decides the
			// branch.
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			DefaultSecurityMgr dsm = ((DefaultSecurityMgr) securityMgr);
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(),
					node.getTaskKey());

			if ("2".equals(config.getType())) {// 结束
				YgcgEntity yg=ygcgService.findOne(id);
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				info.setTaskId(taskId);
				info.setBizName("结束的因公出国记录");
				info.setHandleRemark("");
				info.setHandleResult("通过");
				info.setNextStep("_end");
				// Closes the process first; the DataPerm and Jggk updates below run only after the
				// completion call returns.
				wfClient.complete(info);
				
				// Both completing branches return success false with the message "审核成功"; the plain
				// success result at the end means no task was completed.
				wr.setSuccess(false);
				wr.setMessage("审核成功");
				
				saveDataPerm(id, SecUtils.getCurrUser().getId(), true,"ygcg", null,null);
				List<DataPermEntity> list = getList(id, "ygcg", config.getTaskKey(), false);
				if (list != null) {
					for (DataPermEntity dataPermEntity : list) {
						securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
					}
				}
				// Creates a JggkEntity copying transportation as title and the adding user's org.
				// Any failure here is printed and swallowed, so the finished process is kept.
				try {
					if(yg!=null) {
						JggkEntity entity=new JggkEntity();
						entity.setTitle(yg.getTransportation());
						entity.setType(Constants.TYPE_YGCG);
						User user=securityMgr.userService().findById(yg.getAddUser());
						entity.setBm(user.getOrg());
						entity.setUserid(yg.getAddUser());
						entity.setBusskeyid(id);
						jggkService.save(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return wr;
			} else {
				// A task flagged as the last one that is not configured as type "2" falls through
				// untouched and returns the plain success result.
				if (!node.getLastTask()) {
					// 提交流程
					SubmitInfo info = WebUtils.createWfSubmitInfo();		
					YgcgEntity yg=ygcgService.findOne(id);			
					// Throws if the current user has no pending item; the outer catch then reports
					// the failure.
					WorkItem wi=wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
					if (!StringUtils.isEmpty(opStr)) {
						opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
						opStr += "&nbsp;&nbsp;";
					} else {
						opStr = "";
					}
					info.setHandleRemark(opStr);
					info.setHandleResult("通过");
					Date currentTime = new Date();
					User user = securityMgr.getCurrUser();
					opStr = opStr + user.getName() + "&nbsp;&nbsp;" + formatter.format(currentTime) + "<br/>";
					if ("部门负责人审核".equals(wi.getStepName())) {
						if (StringUtils.isEmpty(yg.getBmopinion())) {
							yg.setBmopinion(opStr);
						} else {
							yg.setBmopinion(yg.getBmopinion() + opStr);
						}
					} else if("局长审批".equals(wi.getStepName())){
						if (StringUtils.isEmpty(yg.getLdopinion())) {
							yg.setLdopinion(opStr);
						} else {
							yg.setLdopinion(yg.getLdopinion() + opStr);
						}
					}
					yg=ygcgService.save(yg);
					saveDataPerm(id, SecUtils.getCurrUser().getId(),true, "ygcg", null, "ready");

					// Completes with an empty next step and no handlers, and grants no new
					// DataPerm entries, unlike submit.
					info.setNextStep("");
					List<String> users=null;
					info.setHandlers(users);
					info.setTaskId(wi.getTaskId());
					info.setBizName("审核过的因公出国记录");
					wfClient.complete(info);

					wr.setSuccess(false);
					wr.setMessage("审核成功");
				}
			}
		} catch (Exception e) {
			// Any exception yields success false, and isTaskGone chooses between the "returned"
			// and generic failure messages.
			wr.setSuccess(false);
			wr.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");

		}

		return wr;
	}

	/**
	 * 文件上传保存方法
	 * 
	 * @param ssid
	 * @param file
	 * @param model
	 * @return
	 */
	@RequestMapping("/saveFile")
	@ResponseBody
	public WebJsonResult saveFile(@RequestParam(value = "ygcg", required = false) String ssid, @RequestParam("file") MultipartFile file, Model model) {
		// The request parameter named "ygcg" is bound to ssid and may be absent; an accessory
		// saved without an owner is linked later through save's accid list.
		AccessoryEntity acc=accessoryService.saveFile(ssid, file, "ygcg");
		WebJsonResult wr = success();
		wr.setAttr("acc", acc);
		return wr;
	}

    /** 删除文件
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping("/delFile")
	@ResponseBody
	public WebJsonResult delFile(@RequestParam(value = "id", required = false) String id, Model model) {
		AccessoryEntity acc = accessoryService.findOne(id);
		// Deletion is refused only when the accessory exists, is linked to a record that has
		// DataPerm entries, and hasDataPerm denies the user; missing or unlinked accessories go
		// straight to the logical delete.
		if (acc != null && !StringUtils.isEmpty(acc.getSsid()) && !securityMgr.dataPermService().findByBusskey(acc.getSsid()).isEmpty()
				&& !hasDataPerm(acc.getSsid())) {
			return error("无权删除该附件");
		}
		accessoryService.logicDelete(id);
		WebJsonResult wr = success();
		return wr;
	}
}
