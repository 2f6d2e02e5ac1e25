/*
 * Serves the web pages and JSON endpoints for jsta records on the current user's pending list:
 * listing, creating and editing them, moving them through the workflow engine, deleting them, and
 * attaching a Word template as their body document. Each record is saved through JstaService, and
 * its id doubles as the workflow business key, so every wfClient lookup is made by record id.
 * Per-user visibility lives in DataPermEntity rows with dataType "jsta", and the list query
 * filters on those rows. save must run first, because it starts the process and grants the
 * creator's row. submit, back and isLastStep then complete tasks, append opinion HTML to a field
 * chosen by step name, and rewrite the data-perm rows. zw stores the body document under sstype
 * "jstazw", and iszwexist reads it back.
 */
package com.xt.gkoa.jsta.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.entity.BlobEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.dw.entity.DwEntity;
import com.xt.gkoa.grsw.dw.service.DwService;
import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.jsta.entity.JstaEntity;
import com.xt.gkoa.jsta.service.JstaService;
import com.xt.gkoa.jsta.vo.JstaVo;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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

import org.apache.poi.hwpf.HWPFDocument;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

/**
 * 待办拟稿Ctl
 *
 */
@Controller
@RequestMapping(value = "/dbjsta")
public class DbjstaCtl extends BaseWebCtl {

	/**
	 * Supplies code lists, the current user and the data-perm service. isLastStep casts it to
	 * DefaultSecurityMgr, so the injected bean must be of that type.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	/**
	 * Runs Specification-based paged queries. Inside the anonymous toPredicate methods the
	 * parameter named query shadows this field and refers to the CriteriaQuery instead.
	 */
	@Autowired
	private QueryService query;
	/**
	 * Every call passes a record id as the business key. A null user id asks for the record's work
	 * items regardless of user, while a user id narrows them to that user's own items.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private JstaService jstaService;
	@Autowired
	private AccessoryService accessoryService;
	@Autowired
	private OpinionService opinionService;
	@Autowired
	private DwService dwService;
	@Autowired
	private BltxService bltxService;
	
	/**
	 * Builds the pending list: a filtered, paged query over records the current user may act on,
	 * each tagged with its current workflow step.
	 */
	@RequestMapping("/main")
	@RequiresPermissions("dbjsta:main")
	public String main(SimplePageRequest page , Model model,@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "no", required = false) final String no,
			@RequestParam(value = "title", required = false) final String title,
			@RequestParam(value = "start", required = false) final String start,
			@RequestParam(value = "stop", required = false) final String stop,
			HttpServletRequest request) throws JsonProcessingException {
		Specification<JstaEntity> spec = new Specification<JstaEntity>() {
			// Captured once when the Specification is created, so every predicate built from it
			// uses the user who made this request.
			final String uid = SecUtils.getCurrUser().getId();

			@Override
			public Predicate toPredicate(Root<JstaEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {

				List<Predicate> list = new ArrayList<>();
				// Case-insensitive contains match built by upper-casing both sides. For example,
				// no = "ab" becomes the pattern "%AB%", which is compared against upper(no).
				if (!StringUtils.isEmpty(no)) {
					list.add(cb.like(cb.upper(root.get("no").as(String.class)),
							new StringBuilder("%").append(no.toUpperCase())
									.append("%").toString()));
				}
				if (!StringUtils.isEmpty(title)) {
					list.add(cb.like(cb.upper(root.get("title")
							.as(String.class)), new StringBuilder("%")
							.append(title.toUpperCase()).append("%").toString()));
				}
				// Created per call because SimpleDateFormat is not thread-safe. A value that fails
				// to parse is reported as IllegalArgumentException carrying the raw input.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				if (!StringUtils.isEmpty(start)) {
					try {
						// Appending " 00:00:00 " widens the start day to its first second.
						// DateFormat.parse(String) reads only what the pattern needs, so the
						// trailing space is ignored.
						list.add(cb.greaterThanOrEqualTo(root.get("fwdate")
								.as(Date.class), formatter
								.parse(new StringBuilder().append(start)
										.append(" 00:00:00 ").toString())));
					} catch (Exception e) {
						throw new IllegalArgumentException("开始日期格式不正确：" + start, e);
					}
				}
				if (!StringUtils.isEmpty(stop)) {
					try {
						// Appending " 23:59:59 " makes the stop day inclusive up to its last
						// second.
						list.add(cb.lessThanOrEqualTo(root.get("fwdate")
								.as(Date.class), formatter
								.parse(new StringBuilder().append(stop)
										.append(" 23:59:59 ").toString())));
					} catch (Exception e) {
						throw new IllegalArgumentException("结束日期格式不正确：" + stop, e);
					}
				}
				
				// EXISTS subquery: a record appears only if some DataPermEntity row links its id
				// (busskey) to this user with text2 "ready", dataType "jsta" and oper "1". save()
				// creates exactly this kind of row for a new record's creator.
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				List<Predicate> subQueryPredicates = new ArrayList<>();
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "jsta"));
				subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
				subquery.where(subQueryPredicates.toArray(new Predicate[0]));
				
				list.add(cb.exists(subquery));
				// recordStatus is compared here as the string "9"; fjmain compares the accessory
				// status as the integer 9.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		// The request's own sort is overridden: the list is always ordered by fwdate, newest
		// first.
		page.setOrder("desc");
		page.setSort("fwdate");		
		Page<JstaEntity> list = query.findAll(spec, toPageRequest(page), JstaEntity.class);
		List<JstaVo> voList = new ArrayList<JstaVo>();
		for (JstaEntity entity : list) {
			JstaVo vo = new JstaVo();
			// Makes one workflow call per row. The first work item's step name replaces the copied
			// status, and rows without work items keep the status copied from the entity.
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);
				if (wlist != null && wlist.size() > 0) {
					vo.setStatus(wlist.get(0).getStepName());
				}
				voList.add(vo);
			}
		}
		model.addAttribute("list", voList);
		model.addAttribute("no", no);
		model.addAttribute("title", title);
		model.addAttribute("startdate", start);
		model.addAttribute("enddate", stop);
		putPageInfo(model, page, list);
		// flag tells the view which order is active. With the order set to "desc" above, this
		// branch yields 0.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		}else{
			model.addAttribute("flag", 1);
		}
		getMenuPath(request, model, menuId);
		return "jsta/dbjsta/main";
	}
	
	/**
	 * Saves form data as either an update or a new record, and returns the record id as "eid" so
	 * the client can continue with it.
	 */
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(JstaEntity vo) {
		
		if (!StringUtils.isEmpty(vo.getId())) {
			// Updates require the caller to hold a data permission or task on the record;
			// otherwise nothing is written.
			if (!hasDataPermOrTask(wfClient, vo.getId())) {
				return error("无权修改该记录");
			}
			// The bound form entity does not carry fwdate, addDate or addUser, so these are copied
			// from the stored row so the save does not overwrite them.
			JstaEntity temp = jstaService.findOne(vo.getId());
			vo.setFwdate(temp.getFwdate());
			vo.setAddDate(temp.getAddDate());
			vo.setAddUser(temp.getAddUser());
			vo = jstaService.save(vo);
		}else {
			// The record is saved before the process starts so that its generated id exists to
			// serve as the business key and the data-perm busskey.
			vo.setFwdate(new Date());
			vo = jstaService.save(vo);
					
			WFStartInfo info = WebUtils.createWfStartInfo();
			info.setProcessDefinitionKey("jsta");
			info.setBusinessKey(vo.getId());
			// String.valueOf turns a null title into the text "null" instead of throwing.
			info.setBizName(new StringBuilder(String.valueOf(vo.getTitle())).append("-建设提案发起").toString());
			wfClient.create(info);
			
			// Grants the creator a row with oper "1", dataType "jsta" and text2 "ready", which
			// matches main's EXISTS filter, so the new record shows in the creator's own pending
			// list.
			DataPerm dp = new DataPermEntity();
			dp.setBusskey(vo.getId());
			dp.setUserId(SecUtils.getCurrUser().getId());
			dp.setOper("1");
			dp.setDataType("jsta");
			dp.setText1("ng");
			dp.setText2("ready");
			securityMgr.dataPermService().save(dp);
		}			
		WebJsonResult wr = this.success();
		wr.setAttr("eid", vo.getId());
		return wr;
	}
	
	/**
	 * Prepares a blank detail form: the two code lists for its selects and the current user's org
	 * name as the default cbdw.
	 */
	@RequestMapping("/add")
	@BizLog(BizLog.LogType.ADD)
	public String add(Model model , HttpServletRequest request,@RequestParam(value = "menuId", required = false) String menuId) {
		CodeService codeService = securityMgr.codeService();
		List<Code> mjcodes = codeService.findByPcode("SFGK");
		List<Code> mmcodes = codeService.findByPcode("mm");
		model.addAttribute("mjlist", mjcodes);
		model.addAttribute("mmlist", mmcodes);
		User user = securityMgr.getCurrUser();
		model.addAttribute("cbdw", user.getOrgName());
		getMenuPath(request, model, menuId);
		return "jsta/dbjsta/detail";
	}
	
	/**
	 * Lists the DwEntity entries for the current user for the dw picker page.
	 */
	@RequestMapping("/dw")
	public String dw(Model model) {
		List<DwEntity> codes = dwService.findDwByuserid(securityMgr.getCurrUser().getId());
		model.addAttribute("dwlist", codes);
		return "jsta/dbjsta/dw";
	}
	
	/**
	 * Completes the current user's task and forwards the record to the given step and handlers,
	 * first appending the user's opinion to the record.
	 */
	@RequestMapping("/submit")
	@ResponseBody
	public WebJsonResult submit(String id ,@RequestParam(value = "step", required = true) String step,String yj,
			@RequestParam(value = "usersStr", required = true) String usersStr,
			@RequestParam(value = "days", required = false	) String days
	) throws UnsupportedEncodingException {
		
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		// Only the current user's own work items count. Without one, the request stops before
		// anything is written.
		List<WorkItem> wlist = wfClient.queryWorkItemInfo(id , SecUtils.getCurrUser().getId());
		if (wlist == null || wlist.isEmpty()) {
			return error("当前用户没有该记录的待办事项");
		}
		WorkItem wr = wlist.get(0);
		JstaEntity jsta = jstaService.findOne(id);
		
		// The pattern ends with a space, so the date printed under the signature carries a
		// trailing blank.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");  
		
		info.setHandleRemark(yj == null ? "":yj);
		info.setHandleResult("通过");
		
		// Only yj is HTML-escaped; the user name and date are inserted as-is. For example, yj
		// "a<b" gives a left-aligned div "a&lt;b" followed by a right-aligned div holding
		// name<br/>date. A null yj gives "", so no opinion text is added, but an empty yj still
		// adds a signature block.
		String html = yj == null ? "" : new StringBuilder("<div style = 'float:left;width:100%;text-align: left;'>").append(HtmlUtils.htmlEscape(yj)).append("</div>")
				.append("<div style = 'float:left;width:100%;text-align: right;'>").append(SecUtils.getCurrUser().getName()).append("<br/>").append(formatter.format(new Date())).append("</div>").toString();
		
		// The current step name selects which record field receives the opinion. New HTML is
		// appended, so earlier opinions at the same step stay. An unmatched step name leaves the
		// fields as they were, but the record is still saved.
		if ("拟稿".equals(wr.getStepName())) {
			jsta.setNgyj(jsta.getNgyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getNgyj()).append(html).toString());
		}else if ("部门核稿".equals(wr.getStepName())) {
			jsta.setBmhgyj(jsta.getBmhgyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getBmhgyj()).append(html).toString());
		}else if ("会签".equals(wr.getStepName())) {
			jsta.setHqyj(jsta.getHqyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getHqyj()).append(html).toString());
		}else if ("签发".equals(wr.getStepName())) {
			jsta.setQfyj(jsta.getQfyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getQfyj()).append(html).toString());
		}else if ("清稿校对".equals(wr.getStepName())) {
			jsta.setJdyj(jsta.getJdyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getJdyj()).append(html).toString());
		}else if ("综合科核稿".equals(wr.getStepName())) {
			jsta.setPbyj(jsta.getPbyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getPbyj()).append(html).toString());
		}else if ("印制".equals(wr.getStepName())) {
			jsta.setDyyj(jsta.getDyyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getDyyj()).append(html).toString());
		}else if ("分管领导审签".equals(wr.getStepName())) {
			jsta.setFgldyj(jsta.getFgldyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getFgldyj()).append(html).toString());
		}else if ("文书处理".equals(wr.getStepName())) {
			jsta.setWscl(jsta.getWscl() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getWscl()).append(html).toString());
		}else if ("编号".equals(wr.getStepName())) {
			jsta.setBh(jsta.getBh() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getBh()).append(html).toString());
		}else if ("排版".equals(wr.getStepName())) {
			jsta.setPb(jsta.getPb() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getPb()).append(html).toString());
		}else if ("监印".equals(wr.getStepName())) {
			jsta.setDzgz(jsta.getDzgz() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getDzgz()).append(html).toString());
		}else if ("归档".equals(wr.getStepName())) {
			jsta.setGd(jsta.getGd() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getGd()).append(html).toString());
		}
		jstaService.save(jsta);
		
		// Order matters here. The current user's row is updated first, then the rows getList
		// matches for this step are removed, and only afterwards are the next handlers granted, so
		// those fresh grants cannot be among the deleted rows.
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "jsta", step , "ready");
		List<DataPermEntity> list = getList(id, "jsta", step , true);
		if (list != null) {
			for (DataPermEntity dataPermEntity : list) {
				securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
			}
		}
		
		updateStatus(id, true, SecUtils.getCurrUser().getId());
		
		List<String> users = new ArrayList<>();
		// usersStr arrives URL-encoded. It is decoded as UTF-8 and split on commas, so "u1%2Cu2"
		// gives ["u1", "u2"]. An empty string yields one empty id, because "".split(",") returns
		// [""].
		for (String user : URLDecoder.decode(usersStr , "utf-8").split(",")) {
			users.add(user);
			saveDataPerm(id, user , false , "jsta",step ,"ready");
		}
		// Advances the first work item's task to the requested step, with the decoded users as its
		// handlers.
		info.setNextStep(step);
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());
		info.setBizName("审核过的建设提案记录");
		wfClient.complete(info);
		return success();
	}
	
	/**
	 * Called with the current task. It either ends the process, completes a final task without
	 * choosing a handler, or returns untouched so the client can pick the next step. In the JSON
	 * result, success=false means "finished here", and success=true means "continue".
	 */
	@RequestMapping("/isLastStep")
	@ResponseBody
	public WebJsonResult isLastStep(@RequestParam(value = "taskId", required = false) String taskId , @RequestParam(value = "wfid", required = false) String wfid,
			@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "yj", required = false) String yj
			,Model model){
		WebJsonResult wrs = this.success();
		try {
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			
			// The cast gives access to the workflow config service, which is keyed by the process
			// and task keys of this task node.
			DefaultSecurityMgr dsm = (DefaultSecurityMgr)securityMgr;
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
			
			// Config type "2" ends the process right away via next step "_end". It then removes
			// the rows getList matches for this task key, with the flag false, instead of granting
			// new ones.
			if ("2".equals(config.getType())) {
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				info.setTaskId(taskId);
				info.setBizName("结束的建议提案记录");
				info.setHandleRemark("");
				info.setHandleResult("通过");
				info.setNextStep("_end");
				wfClient.complete(info);
				
				wrs.setSuccess(false);//结束
				wrs.setMessage("审核成功");
				updateStatus(id, false, SecUtils.getCurrUser().getId());
				
				saveDataPerm(id,SecUtils.getCurrUser().getId(),true,"jsta",null,null);
				
				List<DataPermEntity> list = getList(id, "jsta", config.getTaskKey() , false);
				if (list != null) {
					for (DataPermEntity dataPermEntity : list) {
						securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
					}
				}
			} else {
				// On a last task nothing is changed, and the plain success result tells the client
				// to submit normally.
				if (node.getLastTask()) {
					return wrs;
				}else {
					SubmitInfo info = WebUtils.createWfSubmitInfo();
					// get(0) assumes the user still holds a work item on the record. If the list
					// is empty, the exception is reported through the catch block below.
					WorkItem wr = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);
					JstaEntity jsta = jstaService.findOne(id);
					
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");  
					
					// Unlike back, yj is used here exactly as received, without URL decoding.
					info.setHandleRemark(yj == null ? "":yj);
					info.setHandleResult("通过");
					
					String html = yj == null ? "" : new StringBuilder("<div style = 'float:left;width:100%;text-align: left;'>").append(HtmlUtils.htmlEscape(yj)).append("</div>")
							.append("<div style = 'float:left;width:100%;text-align: right;'>").append(SecUtils.getCurrUser().getName()).append("<br/>").append(formatter.format(new Date())).append("</div>").toString();
					
					if ("拟稿".equals(wr.getStepName())) {
						jsta.setNgyj(jsta.getNgyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getNgyj()).append(html).toString());
					}else if ("部门核稿".equals(wr.getStepName())) {
						jsta.setBmhgyj(jsta.getBmhgyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getBmhgyj()).append(html).toString());
					}else if ("会签".equals(wr.getStepName())) {
						jsta.setHqyj(jsta.getHqyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getHqyj()).append(html).toString());
					}else if ("签发".equals(wr.getStepName())) {
						jsta.setQfyj(jsta.getQfyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getQfyj()).append(html).toString());
					}else if ("清稿校对".equals(wr.getStepName())) {
						jsta.setJdyj(jsta.getJdyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getJdyj()).append(html).toString());
					}else if ("综合科核稿".equals(wr.getStepName())) {
						jsta.setPbyj(jsta.getPbyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getPbyj()).append(html).toString());
					}else if ("印制".equals(wr.getStepName())) {
						jsta.setDyyj(jsta.getDyyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getDyyj()).append(html).toString());
					}else if ("分管领导审签".equals(wr.getStepName())) {
						jsta.setFgldyj(jsta.getFgldyj() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getFgldyj()).append(html).toString());
					}else if ("文书处理".equals(wr.getStepName())) {
						jsta.setWscl(jsta.getWscl() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getWscl()).append(html).toString());
					}else if ("编号".equals(wr.getStepName())) {
						jsta.setBh(jsta.getBh() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getBh()).append(html).toString());
					}else if ("排版".equals(wr.getStepName())) {
						jsta.setPb(jsta.getPb() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getPb()).append(html).toString());
					}else if ("监印".equals(wr.getStepName())) {
						jsta.setDzgz(jsta.getDzgz() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getDzgz()).append(html).toString());
					}else if ("归档".equals(wr.getStepName())) {
						jsta.setGd(jsta.getGd() == null ? new StringBuilder().append(html).toString() : new StringBuilder(jsta.getGd()).append(html).toString());
					}
					jstaService.save(jsta);
					
					
					saveDataPerm(id,SecUtils.getCurrUser().getId(),true,"jsta",null,"ready");
					
					updateStatus(id, false, SecUtils.getCurrUser().getId());
					
					// An empty next step with no handlers lets the engine follow its own default
					// transition.
					info.setNextStep("");
					List<String> users = null;
					info.setHandlers(users);
					info.setTaskId(wr.getTaskId());
					info.setBizName("审核过的建议提案记录");
					wfClient.complete(info);
					
					wrs.setSuccess(false);//结束
					wrs.setMessage("审核成功");
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			wrs.setSuccess(false);
			// Any failure reports success=false. isTaskGone chooses between the "returned" message
			// and a generic failure message.
			wrs.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
		}
		return wrs;
	}
	
	/**
	 * Returns the record to an earlier step, with handling result "退回", and grants the chosen
	 * users new rows, mirroring submit but without appending an opinion.
	 */
	@RequestMapping("/back")
	@ResponseBody
	public WebJsonResult back(String id, @RequestParam(value = "step", required = true) String step, String yj,
			@RequestParam(value = "usersStr", required = true) String usersStr,
			@RequestParam(value = "days", required = false) String days) throws UnsupportedEncodingException {
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		
		List<WorkItem> wlist = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (wlist == null || wlist.isEmpty()) {
			return error("当前用户没有该记录的待办事项");
		}
		WorkItem wr = wlist.get(0);
		JstaEntity jsta = jstaService.findOne(id);
		
		// Here the opinion comes URL-encoded, so it is decoded only when non-empty. A null yj
		// becomes an empty remark.
		if (!StringUtils.isEmpty(yj)) {
			yj = URLDecoder.decode(yj , "utf-8");
		}
		info.setHandleRemark(yj == null ? "" : yj);
		info.setHandleResult("退回");
		jsta = jstaService.save(jsta);
		
		saveDataPerm(id,SecUtils.getCurrUser().getId(),true,"jsta",step,"ready");
		updateStatus(id, true, SecUtils.getCurrUser().getId());
		
		// Every data-perm row for this record with oper "1" is deleted, for all users. This drops
		// the record from all pending lists before the handlers below are granted again.
		List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "jsta");
		if (list != null && list.size() > 0) {
			for (DataPerm dataPerm : list ) {
				if (dataPerm.getOper().equals("1")) {
					securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
				}
			}
		}
		// Same decoding and splitting of usersStr as in submit.
		String[] strs = URLDecoder.decode(usersStr , "utf-8").split(",");
		List<String> users = new ArrayList<>();
		for (String user : strs) {
			users.add(user);
			saveDataPerm(id, user , false , "jsta",step ,"ready");			
		}
		info.setNextStep(step);
		info.setTaskId(wr.getTaskId());
		info.setHandlers(users);
		info.setBizName("打回的建设提案记录");
		wfClient.complete(info);
		return success();
	}
	
	/**
	 * Deletes a batch of records, but only if none of them has reached a step past "拟稿".
	 */
	@RequestMapping(value = "delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	public WebJsonResult delete( @RequestParam(value = "ids", required = true) String[] ids) throws JsonProcessingException {
		WebJsonResult wr = success();
		// First pass only validates. A single record whose first work item is at another step
		// marks the whole result failed, and nothing is deleted. Records without work items pass.
		for (String deleteId : ids) {
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(deleteId, null);
			if (wlist != null && wlist.size() > 0) {
				if (!"拟稿".equals(wlist.get(0).getStepName())) {
					wr.setSuccess(false);
					wr.setMessage("流程中非拟稿环节不能删除");
				}
			}
		}
		if (wr.isSuccess()) {
			for (String deleteId : ids) {
				//删除信息
				jstaService.logicDelete(deleteId);
				//删除附件
				accessoryService.deleteBySsid(deleteId, "jsta");
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				// The process is ended and the record's data-perm rows are removed only when the
				// current user holds a work item on it. Otherwise the workflow state and
				// permissions stay in place.
				if (wfClient.queryWorkItemInfo(deleteId, SecUtils.getCurrUser().getId()) != null && wfClient.queryWorkItemInfo(deleteId, SecUtils.getCurrUser().getId()).size() > 0) {
					info.setTaskId(wfClient.queryWorkItemInfo(deleteId, SecUtils.getCurrUser().getId()).get(0).getTaskId());
					info.setBizName("删除的建设提案记录");
					info.setNextStep("_end");
					wfClient.complete(info);
					
					List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(deleteId, "jsta");
					if (list != null && list.size() > 0) {
						for (DataPerm dataPerm : list ) {
							securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
						}
					}
				}
			}
			return wr;
		}
		return wr;
	}
	
	/**
	 * Pages the accessories of one record, oldest first. The record's current step name is passed
	 * to the page.
	 */
	@RequestMapping("/fjmain")
	public String fjmain(SimplePageRequest page , Model model ,String id,@RequestParam(value = "flag", required = false) String flag , HttpServletRequest request) throws JsonProcessingException {
		
		Assert.notBlank(id, "建议提案主键不能为空！");
		
		// The record must have at least one work item, or get(0) throws.
		WorkItem wt = wfClient.queryWorkItemInfo(id, null).get(0);
		model.addAttribute("stepname", wt.getStepName());
		
		Specification<AccessoryEntity> spec = new Specification<AccessoryEntity>() {
			@Override
			public Predicate toPredicate(Root<AccessoryEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<>();
				list.add(cb.equal(root.get("ssid").as(String.class),id));
				list.add(cb.equal(root.get("sstype").as(String.class), "jsta"));
				// Rows with status 9 are excluded; the status is compared as an Integer here.
				list.add(cb.notEqual(root.get("recordStatus").as(Integer.class), 9));
				
				return cb.and(list.toArray(new Predicate[] {}));
			}
		};
		List<AccessoryVo> voList = new ArrayList<AccessoryVo>();
		page.setSort("addDate");
		page.setOrder("asc");
		Page<AccessoryEntity> list = query.findAll(spec, toPageRequest(page), AccessoryEntity.class);
		for (AccessoryEntity accessoryEntity : list) {
			AccessoryVo vo = new AccessoryVo();
			
			BeanUtils.copyProperties(accessoryEntity, vo);
			// Integer division gives whole kilobytes. A length of 500 gives 0, shown as "<1", and
			// 3000 gives 2.
			vo.setWjdxKb(vo.getLength()/1024 <= 0 ? "<1" : new StringBuilder().append(vo.getLength()/1024).toString());
			voList.add(vo);
		}
		model.addAttribute("list", voList);
		model.addAttribute("jstaid",id);
		model.addAttribute("issy", flag);
		putPageInfo(model, page, list);
		getMenuPath(request,model,null);
		return "jsta/dbjsta/fjmain";
	}
	
	/**
	 * Opens the body-document page. It needs only the record id, the flag and the step name passed
	 * in the query.
	 */
	@RequestMapping("/zwview")
	public String zwview(Model model , String id,@RequestParam(value = "flag", required = false) String flag,@RequestParam(value = "stepname", required = false) String stepname , HttpServletRequest request) throws JsonProcessingException {		
		model.addAttribute("issy", flag);
		model.addAttribute("jstaid", id);
		if (!StringUtils.isEmpty(stepname)) {
			try {
				// Re-reads the characters as ISO-8859-1 bytes and decodes them as UTF-8. This
				// restores the text when the container decoded UTF-8 query bytes as Latin-1. A
				// null or empty step name becomes "".
				stepname = new String(stepname.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else {
			stepname = "";
		}
		model.addAttribute("stepname", stepname);
		getMenuPath(request,model,null);
		return "jsta/dbjsta/zw";
	}
	
	/**
	 * Edit form for an existing record. The id must be non-blank, and the record must have a work
	 * item for the step name lookup.
	 */
	@RequestMapping("/edit")
	public String edit(@RequestParam(value = "id", required = false) String id,Model model,@RequestParam(value = "flag", required = false) String flag ,HttpServletRequest request) {
		Assert.notBlank(id, "发文主键不能为空！");
		JstaEntity jsta = jstaService.findOne(id);
		CodeService codeService = securityMgr.codeService();
		List<Code> mjcodes = codeService.findByPcode("SFGK");
		model.addAttribute("mjlist", mjcodes);
		List<Code> mmcodes = codeService.findByPcode("mm");
		model.addAttribute("mmlist", mmcodes);
		model.addAttribute("record", jsta);
		model.addAttribute("issy", flag);
		WorkItem wt = wfClient.queryWorkItemInfo(jsta.getId(), null).get(0);
		model.addAttribute("stepname", wt.getStepName());
		getMenuPath(request,model,null);
		return "jsta/dbjsta/edit";
	}
	
	/**
	 * Read-only view with the task id, the current step, the user's saved opinions and a
	 * ready-made signature.
	 */
	@RequestMapping("/view")
	public String view(@RequestParam(value = "id", required = true) String id,@RequestParam(value = "flag", required = false) String flag,Model model , HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId) {
		Assert.notBlank(id, "发文主键不能为空！");
		User user = securityMgr.getCurrUser();
		JstaEntity jsta = jstaService.findOne(id);
		WorkItem wt = wfClient.queryWorkItemInfo(jsta.getId(), null).get(0);
		String taskid = wt.getTaskId();
		model.addAttribute("taskid", taskid);
		model.addAttribute("stepname", wt.getStepName());
		model.addAttribute("record", jsta);
		List<OpinionEntity> codes = opinionService.findOpinionByuserid(user.getId());
		model.addAttribute("codeList", codes);
		// The step name is trimmed before comparison. At "拟稿" the page receives flag 1.
		if ("拟稿".equals(wt.getStepName().trim())) {
			model.addAttribute("flag", 1);
		}
		model.addAttribute("issy", flag);
		// The signature "qm" is the user's name, a <br/> and the current time formatted with sdf2.
		// String.valueOf guards against a null name.
		model.addAttribute("qm", new StringBuilder(String.valueOf(securityMgr.getCurrUser().getName())).append("<br/>").append(sdf2.format(new Date())).toString());
		getMenuPath(request, model, menuId);
		return "jsta/dbjsta/view";
	}
	
	/**
	 * Builds the same model as view but renders the print page.
	 */
	@RequestMapping("/print")
	public String print(@RequestParam(value = "id", required = true) String id,@RequestParam(value = "flag", required = false) String flag,Model model , HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId) {
		Assert.notBlank(id, "发文主键不能为空！");
		User user = securityMgr.getCurrUser();
		JstaEntity jsta = jstaService.findOne(id);
		WorkItem wt = wfClient.queryWorkItemInfo(jsta.getId(), null).get(0);
		String taskid = wt.getTaskId();
		model.addAttribute("taskid", taskid);
		model.addAttribute("stepname", wt.getStepName());
		model.addAttribute("record", jsta);
		List<OpinionEntity> codes = opinionService.findOpinionByuserid(user.getId());
		model.addAttribute("codeList", codes);
		if ("拟稿".equals(wt.getStepName().trim())) {
			model.addAttribute("flag", 1);
		}
		model.addAttribute("issy", flag);
		model.addAttribute("qm", new StringBuilder(String.valueOf(securityMgr.getCurrUser().getName())).append("<br/>").append(sdf2.format(new Date())).toString());
		getMenuPath(request, model, menuId);
		return "jsta/dbjsta/print";
	}
	
	/**
	 * Replaces the record's body document with a fresh copy of a template chosen by tag, and
	 * returns the record fields the editor needs along with the new accessory id.
	 */
	@RequestMapping("/zw")
	@ResponseBody
	public WebJsonResult zw(@RequestParam(value = "id", required = true) String id,@RequestParam(value = "tag", required = false) String tag,Model model,HttpServletRequest request ) throws IOException {
		// Only the first existing "jstazw" accessory is deleted before the new one is stored.
		List<AccessoryEntity> list = accessoryService.queryBySsidAndSstype(id, "jstazw");
		if (list != null && list.size() > 0) {
			accessoryService.delete(list.get(0));
		}
		File f = null;
		String filename = "";
		String suc = "doc";
		// A null tag becomes "", so it falls to the final else branch. Any unlisted tag, such as
		// "10", also gets 17.doc.
		tag = tag == null ? "" : tag;
		if (tag.equals("01")) {
			// The path is built under the web root. File normalizes the doubled separators, so the
			// result is <root>/static/template/01.doc.
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "厅港口局发文模板（下行文、平行文）";
			suc = "doc";
		}else if (tag.equals("02")) {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "厅港口局发文模板（上行文）";
			suc = "doc";
		}else if (tag.equals("03")) {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "中共厅港口局党组发文模板";
			suc = "doc";
		}else if (tag.equals("04")) {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "中共厅港口局党组厅港口局联合发文模板（下行文）";
			suc = "doc";
		}else if (tag.equals("05")) {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "厅港口局发文模板（局务会议纪要）";
			suc = "doc";
		}else if (tag.equals("06")) {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "厅港口局发文模板（专题会议纪要）";
			suc = "doc";
		}else if (tag.equals("07")) {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "江苏省机关单位发电";
			suc = "doc";
		}else if (tag.equals("08")) {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "签报模板";
			suc = "doc";
		}else if (tag.equals("09")) {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "厅港口局便函";
			suc = "doc";
		}else if (tag.equals("13")) {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "请示模版";
			suc = "doc";
		}else if (tag.equals("14")) {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "通知模版";
			suc = "doc";
		}else if (tag.equals("15")) {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//").append(tag).append(".doc").toString());
			filename = "信函模版";
			suc = "doc";
		}else {
			f= new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("//static//template//17.doc").toString());
			filename = "建议提案厅内会办件模板";
			suc = "doc";
		}
		
		byte[] data = null;
		// data is filled only when the template file exists, and the length set below reads it, so
		// the file must be present. The file is copied in 1024-byte chunks until read returns -1.
		if (f.exists()) {
			FileInputStream stream = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = stream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			data = out.toByteArray();
			stream.close();
			out.close();
		}
		AccessoryEntity accessoryEntity = new AccessoryEntity();
		BlobEntity blob = new BlobEntity();
		blob.setValue(data);
		accessoryEntity.setContent(blob);
		accessoryEntity.setSstype("jstazw");
		accessoryEntity.setSsid(id);
		accessoryEntity.setLength(data.length);
		accessoryEntity.setName(filename);
		accessoryEntity.setSuffix(suc);
		accessoryEntity = accessoryService.save(accessoryEntity);
		WebJsonResult wr = this.success();
		JstaEntity jsta = jstaService.findOne(id);
		wr.setAttr("bh", jsta.getNo());
		wr.setAttr("title", jsta.getTitle());
		wr.setAttr("copyto", jsta.getCsdw());
		wr.setAttr("zsdw", jsta.getZsdw());
		wr.setAttr("fid", accessoryEntity.getId());
		wr.setAttr("filename", new StringBuilder(filename).append(".").append(suc).toString());
		wr.setAttr("suc", suc);
		return wr;
	}
	
	/**
	 * Loads a .doc from the classpath with POI's HWPFDocument and returns its re-serialized bytes.
	 * IO errors are printed rather than thrown.
	 */
	public byte[] tihuan(String filepath) {
		//获取文件输入流
		InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(filepath);;
		HWPFDocument doc = null;
		try {
			//创建一个word模型，可以获取word的所有内容
			doc = new HWPFDocument(inputStream);
			//获取范围
			doc.getRange();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			//将文档写入内存
			doc.write(outputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		//直接读取内存中的数据
		byte[] bytes = outputStream.toByteArray();
		return bytes;
	}
	
	/**
	 * Reports whether the record already has a body document. When it does, it also returns the
	 * title, number, copy and main recipients, the accessory id and the file name; when it does
	 * not, it returns success=false.
	 */
	@RequestMapping("/iszwexist")
	@ResponseBody
	public WebJsonResult iszwexist(@RequestParam(value = "id", required = true) String id ,Model model) {
		List<AccessoryEntity> list = accessoryService.queryBySsidAndSstype(id, "jstazw");
		WebJsonResult wr = this.success();
		if (list != null && list.size() > 0) {
			JstaEntity jsta = jstaService.findOne(id);
			List<WorkItem> list1 = wfClient.queryHistoryWorkItemInfo(id);
			if (list1 != null) {
				// ismark is "1" once the workflow history holds more than one work item, and "0"
				// otherwise, including when the history is null.
				if (list1.size() > 1) {
					wr.setAttr("ismark", "1");
				}else {
					wr.setAttr("ismark", "0");
				}
			}else {
				wr.setAttr("ismark", "0");
			}
			
			List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(id, SecUtils.getCurrUser().getId());
			if (alist != null && alist.size() > 0) {
				// isdone ends up "1" if any of the user's rows on this record has oper "1", and
				// "2" if rows exist but none does. With no rows, isdone is not set at all.
				for (DataPerm dataPerm : alist) {
					if (dataPerm.getOper().equals("1")) {
						wr.setAttr("isdone", "1");
						break;
					}else {
						wr.setAttr("isdone", "2");
					}
				}
			}
			
			wr.setAttr("title", jsta.getTitle());
			wr.setAttr("bh", jsta.getNo());
			wr.setAttr("copyto", jsta.getCsdw());
			wr.setAttr("zsdw", jsta.getZsdw());
			wr.setAttr("fid", list.get(0).getId());
			// String.valueOf keeps a null name from throwing. The result joins name and suffix,
			// for example "签报模板.doc".
			wr.setAttr("filename", new StringBuilder(String.valueOf(list.get(0).getName())).append(".").append(list.get(0).getSuffix()).toString());
			wr.setAttr("suc", list.get(0).getSuffix());
		}else {
			wr.setSuccess(false);
		}
		return wr;
	}
	
}
