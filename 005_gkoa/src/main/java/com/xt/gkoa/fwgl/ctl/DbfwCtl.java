/*
 * Web controller for outgoing documents that are waiting on the current user. It lists them,
 * creates and edits them, and moves each one through the "fw" workflow with submit, back,
 * final-step and delete actions. Who sees a record is decided by data-permission rows keyed by the
 * record id with dataType "fw". Each workflow call here is paired with creating or removing those
 * rows, and main lists only records that have a "ready", oper "1" row for the user. Other handlers
 * build the body text from a .doc template, number the document, record distribution to readers,
 * and archive body and attachment files into an external database over JDBC.
 */
package com.xt.gkoa.fwgl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.entity.BlobEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.fwff.entity.FwffEntity;
import com.xt.gkoa.fwff.service.FwffService;
import com.xt.gkoa.fwgl.entity.FwEntity;
import com.xt.gkoa.fwgl.service.FwService;
import com.xt.gkoa.fwgl.service.FwbhService;
import com.xt.gkoa.fwgl.vo.FwVo;
import com.xt.gkoa.grsw.dw.entity.DwEntity;
import com.xt.gkoa.grsw.dw.service.DwService;
import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.swgl.entity.GdlshEntity;
import com.xt.gkoa.swgl.service.GdlshService;
import com.xt.gkoa.swgl.service.SwService;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.code.entity.Code;
import com.dalvatia.core.code.service.CodeService;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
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

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

/**
 * 待办发文页面控制
 */
@Controller
@RequestMapping("/dbfw")
public class DbfwCtl extends BaseWebCtl {
	/**
	 * Gives access to code lists, users, organisations and the data-permission service, which
	 * decides what each user sees in main.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	/**
	 * Generic paged query service; it runs the JPA Specifications built in main and fjmain.
	 */
	@Autowired
	private QueryService query;
	/**
	 * Workflow engine client; every state change on a record (create, complete, end) goes through
	 * it, keyed by the record id as business key.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private FwService fwService;
	@Autowired
	private AccessoryService accessoryService; 
	@Autowired
	private OpinionService opinionService;
	@Autowired
	private DwService dwService;
	@Autowired
	private BltxService bltxService;
	@Autowired
	private SwService swService;
	@Autowired 
	private FwffService fwffService;
	/**
	 * Injected but not called in the shown handlers; document numbers are computed in edit through
	 * fwService.findMaxBh.
	 */
	@Autowired 
	private FwbhService fwbhService;
	/**
	 * Stores one serial-number row per archived file in gd.
	 */
	@Autowired
	private GdlshService gdlshService;
	
	/** 档案系统（LAMS）数据库的驱动、地址、用户、密码和归档文件目录，见application.properties */
	@Value("${lams.driver}")
	String driverName;
	/**
	 * Connection settings for the archive database used only by gd, which opens a fresh connection
	 * from them on each call.
	 */
	@Value("${lams.url}")
	String dbURL; //数据库名
	@Value("${lams.username}")
	String userName; //用户名
	@Value("${lams.password}")
	String userPwd;  //密码
	/**
	 * Used in gd as a plain string prefix, with the date folder appended directly, so the
	 * configured value must end with a path separator.
	 */
	@Value("${lams.fwgd}")
	String fwgdDir;
	/**
	 * 主页面
	 * 
	 * @param page
	 * @param model
	 * @return
	 * @throws JsonProcessingException
	 */
	@RequestMapping("/main")
	@RequiresPermissions("dbfw:main")
	public String main(SimplePageRequest page, Model model,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "no", required = false) final String no,
			@RequestParam(value = "title", required = false) final String title,
			@RequestParam(value = "start", required = false) final String start,
			@RequestParam(value = "stop", required = false) final String stop,
			HttpServletRequest request)
			throws JsonProcessingException {
		// Built per request; it captures the filter parameters as final locals and applies them
		// when the query runs.
		Specification<FwEntity> spec = new Specification<FwEntity>() {
			// Resolved once when the anonymous Specification is created, so the whole query uses
			// the user of the current request thread.
			final String uid = SecUtils.getCurrUser().getId();
			@Override
			public Predicate toPredicate(Root<FwEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// Case-insensitive substring match: both sides are upper-cased and wrapped in
				// wildcards, e.g. no "jg" becomes the pattern "%JG%" against UPPER(no).
				if (!StringUtils.isEmpty(no)) {
					list.add(cb.like(cb.upper(root.get("no").as(String.class)),
							new StringBuilder("%").append(no.toUpperCase())
									.append("%").toString()));
				}
				if (!StringUtils.isEmpty(title)) {
					list.add(cb.like(
							cb.upper(root.get("title").as(String.class)),
							new StringBuilder("%").append(title.toUpperCase())
									.append("%").toString()));
				}
				// Date filters compare fwdate against the start of the start day and the last
				// second of the stop day, so both ends of the range are inclusive.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// A start value that cannot be parsed adds an empty disjunction, which JPA
				// evaluates as false, so the list comes back empty instead of unfiltered.
				if (!StringUtils.isEmpty(start)) {
					try {
						list.add(cb.greaterThanOrEqualTo(
								root.get("fwdate").as(Date.class),
								formatter.parse(new StringBuilder(start)
										.append(" 00:00:00 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				// Same rule as start: an unparseable stop value forces an empty result.
				if (!StringUtils.isEmpty(stop)) {
					try {
						list.add(cb.lessThanOrEqualTo(
								root.get("fwdate").as(Date.class),
								formatter.parse(new StringBuilder(stop)
										.append(" 23:59:59 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				// EXISTS subquery on data permissions: a record is listed only if a row ties it
				// (busskey = id) to the current user with text2 "ready", dataType "fw" and oper
				// "1". These are the rows save and the workflow handlers create and delete.
				Subquery<DataPermEntity> subquery = query
						.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot = subquery
						.from(DataPermEntity.class);
				subquery.select(dpRoot);
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class),
						dpRoot.get("busskey").as(String.class)));
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(
						String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(
						String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(
						String.class), "fw"));
				subQueryPredicates.add(cb.equal(
						dpRoot.get("oper").as(String.class), "1"));
				subquery.where(subQueryPredicates.toArray(new Predicate[0]));
				list.add(cb.exists(subquery));
				// Records with status "9" are excluded whatever their permission rows say.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class),
						"9"));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		// Sorting is fixed to newest fwdate first, overriding any sort or order the client sent in
		// the page request.
		page.setOrder("desc");
		page.setSort("fwdate");
		Page<FwEntity> list = query.findAll(spec, toPageRequest(page),
				FwEntity.class);
		List<FwVo> voList = new ArrayList<FwVo>();
		// One workflow lookup per row on the page. The status shown is the step name of the first
		// work item; with no work items the status copied from the entity stays.
		for (FwEntity entity : list) {
			FwVo vo = new FwVo();
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(),
					null);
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
		// flag tells the view which sort direction is active: 0 for descending, 1 otherwise.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}

		getMenuPath(request, model, menuId);
		return "fwgl/dbfw/main";
	}

	/**
	 * 保存发文
	 * @param vo
	 * @return
	 */
	@RequestMapping("/save")
	public @ResponseBody WebJsonResult save(FwEntity vo) {
		// A non-empty id means an update. fwdate, addDate and addUser are taken from the stored
		// record so the submitted form cannot change them.
		if (!StringUtils.isEmpty(vo.getId())) {
			FwEntity temp = fwService.findOne(vo.getId());
			vo.setFwdate(temp.getFwdate());
			vo.setAddDate(temp.getAddDate());
			vo.setAddUser(temp.getAddUser());
			// bhflag is derived from the document number only once, while it is still empty. Later
			// saves keep the first derived value even if no changes.
			if(!StringUtils.isEmpty(vo.getNo()) ){
				if(StringUtils.isEmpty(vo.getBhflag())){//发文编号是否进行过编号
					String bh = vo.getNo();
					// A number starting with "2" is read as a meeting-minutes number like
					// "YYYY第5号": spaces go, "号" is dropped, "第" becomes "-", giving "会议-YYYY-5".
					// Otherwise "交港综〔YYYY〕12号" becomes "交港综-YYYY-12". Both match the prefix form
					// edit builds for findMaxBh.
					if(bh.indexOf("2") == 0){
						bh = bh.replaceAll(" ", "");
						bh = bh.replace("号", "");
						bh = bh.replace("第", "-");
						bh = "会议-"+bh;
					}else{
						bh = bh.replaceAll(" ", "");
						bh = bh.replace("〔", "-");
						bh = bh.replace("〕", "-");
						bh = bh.replace("号", "");
					}
					vo.setBhflag(bh);//标记为已编码
				}
			}
			vo = fwService.save(vo);
		} else {
			// New record: the issue date is set to now, and the drafter opinion starts as an HTML
			// signature block with the user name and date, the same markup add shows as a preview.
			vo.setFwdate(new Date());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
			String ngr = "</div><div style = 'float:left;width:100%;text-align: right;'>"+SecUtils.getCurrUser().getName()+"<br/>"+formatter.format(new Date())+"</div>";
			vo.setNgyj(ngr);
			vo = fwService.save(vo);
			// The record must be saved first so its generated id can serve as the workflow
			// business key.
			WFStartInfo info = WebUtils.createWfStartInfo();
			info.setProcessDefinitionKey("fw");
			info.setBusinessKey(vo.getId());
			info.setBizName(new StringBuilder(String.valueOf(vo.getTitle())).append("-发文发起")
					.toString());

			wfClient.create(info);
			// Gives the creator a "ready" permission row with oper "1" on the new record, which is
			// what makes it appear in this user's main list.
			DataPerm dp = new DataPermEntity();
			dp.setBusskey(vo.getId());
			dp.setUserId(SecUtils.getCurrUser().getId());
			dp.setOper("1");
			dp.setDataType("fw");
			dp.setText1("ng");
			dp.setText2("ready");
			securityMgr.dataPermService().save(dp);
		}
		// The record id is returned as eid so the page can switch from the add form to the saved
		// record.
		WebJsonResult wr = success();
		wr.setAttr("eid", vo.getId());
		return wr;
	}


	/**
	 * 页面跳转添加
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("/add")
	@BizLog(BizLog.LogType.ADD)
	public String add(Model model, HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId) {
		// The SFGK and mm code lists fill the form's drop-downs; the same lists are loaded in
		// edit.
		CodeService codeService = securityMgr.codeService();
		List<Code> mjcodes = codeService.findByPcode("SFGK");
		List<Code> mmcodes = codeService.findByPcode("mm");
		model.addAttribute("mjlist", mjcodes);
		model.addAttribute("mmlist", mmcodes);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		String ngr = "</div><div style = 'float:left;width:100%;text-align: right;'>"+SecUtils.getCurrUser().getName()+"<br/>"+formatter.format(new Date())+"</div>";
		User user = securityMgr.getCurrUser();
		model.addAttribute("cbdw", user.getOrgName());
		model.addAttribute("ngr", ngr);
		getMenuPath(request, model, menuId);
		return "fwgl/dbfw/detail";
	}

	/**
	 * 获取发送的单位
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/dw")
	public String dw(Model model) {
		// Lists the units linked to the current user, for choosing where the document is sent.
		List<DwEntity> codes = dwService.findDwByuserid(securityMgr
				.getCurrUser().getId());
		model.addAttribute("dwlist", codes);
		return "fwgl/dbfw/dw";
	}

	/**
	 * 审批中的流程提交
	 * 
	 * @param id
	 * @param step
	 * @param usersStr
	 * @param yj
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/submit")
	@ResponseBody
	public WebJsonResult submit(
			String id,
			@RequestParam(value = "step", required = true) String step,
			String yj,
			@RequestParam(value = "usersStr", required = true) String usersStr,
			@RequestParam(value = "days", required = false) String days)
			throws UnsupportedEncodingException {
		// Approval submit. It appends the user's opinion to the field for the current step, moves
		// permissions from this user to the chosen handlers, creates reminders, and completes the
		// work item toward step.
		com.dalvatia.core.wf.SubmitInfo info = WebUtils.createWfSubmitInfo();
		// The current user must hold a work item on this record; get(0) fails when the list is
		// empty.
		WorkItem wr = wfClient.queryWorkItemInfo(id,
				SecUtils.getCurrUser().getId()).get(0);
		FwEntity fw = fwService.findOne(id);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		info.setHandleRemark(yj == null ? "" : yj);
		info.setHandleResult("通过");
		// Opinion block: the comment is HTML-escaped on the left, and the signer's name and date
		// are on the right. Each step appends a new block to its field, so repeated passes build a
		// history.
		String str = "<div style = 'float:left;width:100%;text-align: left;'>"+HtmlUtils.htmlEscape(String.valueOf(yj))+"</div><div style = 'float:left;width:100%;text-align: right;'>"+SecUtils.getCurrUser().getName()+"<br/>"+formatter.format(new Date())+"</div>";
		// Step name picks the target field: e.g. "会签" appends to hqyj, and both "签发" and "主要领导签发"
		// append to qfyj. "拟稿" and any unlisted step leave every opinion field unchanged.
		if(!"拟稿".equals(wr.getStepName())){
			if("部门核稿".equals(wr.getStepName())){//部门核稿意见
				fw.setBmhgyj(fw.getBmhgyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getBmhgyj()).append(str).toString());
			}else if("会签".equals(wr.getStepName())){//会签意见
				fw.setHqyj(fw.getHqyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getHqyj()).append(str).toString());
			}else if("主要领导签发".equals(wr.getStepName()) ||  "签发".equals(wr.getStepName())){//签发意见
				fw.setQfyj(fw.getQfyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getQfyj()).append(str).toString());
			}else if("清稿校对".equals(wr.getStepName())){//校对意见
				fw.setJdyj(fw.getJdyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getJdyj()).append(str).toString());
			}else if("综合科核稿".equals(wr.getStepName())){//排版意见 ---
				fw.setPbyj(fw.getPbyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getPbyj()).append(str).toString());
			}else if("印制".equals(wr.getStepName())){//打印意见 ---
				fw.setDyyj(fw.getDyyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getDyyj()).append(str).toString());
			}else if("分管领导签发".equals(wr.getStepName()) || "分管领导审核".equals(wr.getStepName())){					
				//分管领导意见 -- 
				fw.setFgldyj(fw.getFgldyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getFgldyj()).append(str).toString());
			}else if("编号".equals(wr.getStepName())){//编号意见 --非审批环节
				fw.setBh(fw.getBh() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getBh()).append(str).toString());
			}else if("排版".equals(wr.getStepName())){//排版意见 --非审批环节
				fw.setPb(fw.getPb() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getPb()).append(str).toString());
			}else if("监印".equals(wr.getStepName())){//电子证章意见--非审批环节
				// "监印" writes the same block to two fields, dzgz and dyyj.
				fw.setDzgz(fw.getDzgz() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getDzgz()).append(str).toString());
				fw.setDyyj(fw.getDyyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getDyyj()).append(str).toString());
			}else if("归档".equals(wr.getStepName())){//归档意见 --非审批环节
				fw.setGd(fw.getGd() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getGd()).append(str).toString());
			}
		
		}
		fwService.save(fw);
		// Permission changes follow the opinion save. The current user's row for this step is
		// written first, then the rows getList returns for the step are deleted, then updateStatus
		// runs for this user.
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "fw",
				step, "ready");
		List<DataPermEntity> list = getList(id, "fw", step, true);
		if (list != null) {
			for (DataPermEntity dataPermEntity : list) {
				securityMgr.dataPermService().delete(
						new String[] { dataPermEntity.getId() });
			}
		}
		updateStatus(id, true, SecUtils.getCurrUser().getId());
		List<String> users = new ArrayList<String>();
		// usersStr is URL-encoded and comma-separated, e.g. "u1,u2" gives two handlers. Each gets
		// a "ready" permission row and a reminder built from the document title.
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
		for (String string : strs) {
			users.add(string);
			saveDataPerm(id, string, false, "fw", step, "ready");
			inserttx(
					days,
					string,
					step,
					new StringBuilder(
							"有一条待办发文需要处理，公文标题：").append(fw.getTitle())
							.append(",[点击查看|").append(Constants.SERVER_URL)
							.append("]").toString(),
					new StringBuilder(
							"您有一条待办发文已超出办理期限，请尽快办理！公文标题：")
							.append(fw.getTitle()).toString(), id,
					Constants.FAWEN);
		}
		// 计算待办提醒
		if ("拟稿".equals(wr.getStepName()) && !StringUtils.isEmpty(days)) {
			try {
				int daynum = Integer.parseInt(days.trim());
				bltxService.saveEntity(SecUtils.getCurrUser().getId(), "start",
						"", daynum, id, Constants.FAWEN);
			} catch (Exception e) {
				System.out
						.println("---------------------发文拟稿时限办提醒异常------------------------");
			}
		}
		// The workflow is completed last, after the record and permission changes, toward step
		// with the decoded user list as handlers.
		info.setNextStep(step);
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());
		info.setBizName("审核过的发文记录");
		wfClient.complete(info);
		return success();
	}

	
	/**
	 * 结束环节是否已经进入
	 * 
	 * @param taskId
	 * @param wfid
	 * @param id
	 * @param yj
	 * @return
	 */
	@RequestMapping("/isLastStep")
	@ResponseBody
	public WebJsonResult isLastStep(@RequestParam(value = "taskId", required = false) String taskId,
			@RequestParam(value = "wfid", required = false) String wfid,
			@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "yj", required = false) String yj,
			Model model) {
		// Returns success=true only through the early return for a last task. Both branches that
		// complete the workflow return success=false with the message "审核成功".
		WebJsonResult wrs = success();
		try {
			TaskNode node= wfClient.findTaskNodeByTaskId(taskId);
			DefaultSecurityMgr dsm = (DefaultSecurityMgr)securityMgr;
				// The step's configured type decides the path. Type "2" is treated as the archive
				// step and ends the process directly with "_end".
				WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
				if("2".equals(config.getType())){//归档环节
					com.dalvatia.core.wf.SubmitInfo info = WebUtils.createWfSubmitInfo();
					info.setTaskId(taskId);
					info.setBizName("结束的发文记录");
					info.setHandleRemark("");
					info.setHandleResult("通过");
					info.setNextStep("_end");
					wfClient.complete(info);
					wrs.setSuccess(false);
					wrs.setMessage("审核成功");
					updateStatus(id, false, SecUtils.getCurrUser().getId());
					// After ending the process, the current user's permission row is written with
					// null step and state. The rows getList finds for the step's task key are then
					// removed, and the archive opinion is appended when the task name is "归档".
					saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "fw",
							null, null);
					List<DataPermEntity> list = getList(id, "fw", config.getTaskKey(), false);
					if (list != null) {
						for (DataPermEntity dataPermEntity : list) {
							securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
						}
					}
					FwEntity fw = fwService.findOne(id);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
					String str = "<div style = 'float:left;width:100%;text-align: left;'>"+HtmlUtils.htmlEscape(String.valueOf(yj))+"</div><div style = 'float:left;width:100%;text-align: right;'>"+SecUtils.getCurrUser().getName()+"<br/>"+formatter.format(new Date())+"</div>";
					if("归档".equals(node.getTaskName())){//归档意见 --非审批环节
						fw.setGd(fw.getGd() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getGd()).append(str).toString());
					}
					fwService.save(fw);
					return wrs;
				}
			// On the process's last task nothing is completed or saved; the caller gets the plain
			// success result.
			if(node.getLastTask()){
				return wrs;
			}else{
				// Other steps are completed with an empty next step and no handlers, leaving the
				// engine to route. The opinion is appended the same way as in submit, except that
				// "监印" here writes only to dzgz.
				com.dalvatia.core.wf.SubmitInfo info = WebUtils.createWfSubmitInfo();
				WorkItem wr = wfClient.queryWorkItemInfo(id,
						SecUtils.getCurrUser().getId()).get(0);
				FwEntity fw = fwService.findOne(id);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
				info.setHandleRemark(yj == null ? "" : yj);
				info.setHandleResult("通过");
				String str = "<div style = 'float:left;width:100%;text-align: left;'>"+HtmlUtils.htmlEscape(String.valueOf(yj))+"</div><div style = 'float:left;width:100%;text-align: right;'>"+SecUtils.getCurrUser().getName()+"<br/>"+formatter.format(new Date())+"</div>";
				if(!"拟稿".equals(wr.getStepName())){
					if("部门核稿".equals(wr.getStepName())){//部门核稿意见
						fw.setBmhgyj(fw.getBmhgyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getBmhgyj()).append(str).toString());
					}else if("会签".equals(wr.getStepName())){//会签意见
						fw.setHqyj(fw.getHqyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getHqyj()).append(str).toString());
					}else if("主要领导签发".equals(wr.getStepName()) ||  "签发".equals(wr.getStepName())){//签发意见
						fw.setQfyj(fw.getQfyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getQfyj()).append(str).toString());
					}else if("清稿校对".equals(wr.getStepName())){//校对意见
						fw.setJdyj(fw.getJdyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getJdyj()).append(str).toString());
					}else if("综合科核稿".equals(wr.getStepName())){//排版意见 ---
						fw.setPbyj(fw.getPbyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getPbyj()).append(str).toString());
					}else if("印制".equals(wr.getStepName())){//打印意见 ---
						fw.setDyyj(fw.getDyyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getDyyj()).append(str).toString());
					}else if("分管领导签发".equals(wr.getStepName()) || "分管领导审核".equals(wr.getStepName())){					
						//分管领导意见 -- 
						fw.setFgldyj(fw.getFgldyj() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getFgldyj()).append(str).toString());
					}else if("编号".equals(wr.getStepName())){//编号意见 --非审批环节
						fw.setBh(fw.getBh() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getBh()).append(str).toString());
					}else if("排版".equals(wr.getStepName())){//排版意见 --非审批环节
						fw.setPb(fw.getPb() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getPb()).append(str).toString());
					}else if("监印".equals(wr.getStepName())){//电子证章意见--非审批环节
						fw.setDzgz(fw.getDzgz() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getDzgz()).append(str).toString());
					}else if("归档".equals(wr.getStepName())){//归档意见 --非审批环节
						fw.setGd(fw.getGd() == null ? new StringBuilder().append(str).toString() : new StringBuilder(fw.getGd()).append(str).toString());
					}
				
				}
				fwService.save(fw);
				saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "fw",
						null, "ready");
				updateStatus(id, false, SecUtils.getCurrUser().getId());

				info.setNextStep("");
				List<String> users = null;
				info.setHandlers(users);
				info.setTaskId(wr.getTaskId());
				info.setBizName("审核过的发文记录");
				wfClient.complete(info);
				wrs.setSuccess(false);
				wrs.setMessage("审核成功");
				return wrs;
			}
		} catch (Exception e) {
			e.printStackTrace();
			wrs.setSuccess(false);
			wrs.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
			return wrs;
		}
	}
	/**
	 * 打回操作
	 * 
	 * @param id
	 * @param step
	 * @param usersStr
	 * @param yj
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/back")
	@ResponseBody
	public WebJsonResult back(
			String id,
			@RequestParam(value = "step", required = true) String step,
			String yj,
			@RequestParam(value = "usersStr", required = true) String usersStr,
			@RequestParam(value = "days", required = false) String days)
			throws UnsupportedEncodingException {
		// Send-back action. It mirrors submit but records the result "退回", writes no opinion
		// field, and clears the oper "1" permission rows before granting the target users.
		com.dalvatia.core.wf.SubmitInfo info = WebUtils.createWfSubmitInfo();
		WorkItem wr = wfClient.queryWorkItemInfo(id,
				SecUtils.getCurrUser().getId()).get(0);
		FwEntity fw = fwService.findOne(id);
		// Only this handler URL-decodes the comment; submit passes yj through as received.
		if (!StringUtils.isEmpty(yj)) {
			yj = URLDecoder.decode(yj, "utf-8");
		}
		info.setHandleRemark(yj == null ? "" : yj);
		info.setHandleResult("退回");
		fw = fwService.save(fw);
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "fw",
				step, "ready");
		updateStatus(id, true, SecUtils.getCurrUser().getId());
		// Every permission row on this record whose oper is "1" is deleted, whichever user it
		// belongs to. This clears the record from all main lists before the chosen users are
		// re-granted below.
		List<DataPerm> list = securityMgr.dataPermService()
				.findByBusskeyAndDataType(id, "fw");
		if (list != null && list.size() > 0) {
			for (DataPerm dataPerm : list) {
				if (dataPerm.getOper().equals("1")) {
					securityMgr.dataPermService().delete(
							new String[] { dataPerm.getId() });
				}
			}
		}
		// The same recipient loop as submit: a "ready" permission row and a reminder for each
		// comma-separated user.
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
		List<String> users = new ArrayList<String>();
		for (String string : strs) {
			users.add(string);
			saveDataPerm(id, string, false, "fw", step, "ready");
			inserttx(
					days,
					string,
					step,
					new StringBuilder(
							"有一条待办发文需要处理，公文标题：").append(fw.getTitle())
							.append(",[点击查看|").append(Constants.SERVER_URL)
							.append("]").toString(),
					new StringBuilder(
							"您有一条待办发文已超出办理期限，请尽快办理！公文标题：")
							.append(fw.getTitle()).toString(), id,
					Constants.FAWEN);
		}
		info.setNextStep(step);
		info.setTaskId(wr.getTaskId());
		info.setHandlers(users);
		info.setBizName("打回的发文记录");
		wfClient.complete(info);
		return success();
	}

	/**
	 * 根据id删除
	 * @param ids
	 */
	@RequestMapping("delete")
	public @ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	WebJsonResult delete(@RequestParam("ids") String[] ids)
			throws JsonProcessingException {
		WebJsonResult wr = success();
		// First pass only checks. If any id is past the drafting step, the whole request fails and
		// nothing is deleted. Ids with no work items pass the check.
		for (String str : ids) {
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(str, null);
			if (wlist != null && wlist.size() > 0) {
				if (!"拟稿".equals(wlist.get(0).getStepName())) {
					wr.setSuccess(false);
					wr.setMessage("流程中非拟稿环节不能删除");
				}
			}
		}
		if (wr.isSuccess()) {// 全部处于拟稿环节才可以删除
			for (String str : ids) {
				com.dalvatia.core.wf.SubmitInfo info = WebUtils
						.createWfSubmitInfo();
				// The current user's task id is read before the record is marked deleted. The work
				// item is then completed to "_end", which closes the process.
				info.setTaskId(wfClient.queryWorkItemInfo(str,
						SecUtils.getCurrUser().getId()).get(0).getTaskId());
				fwService.logicDelete(str);
				// 删除附件
				accessoryService.deleteBySsid(str, "fw");
				info.setBizName("删除的发文记录");
				info.setNextStep("_end");
				wfClient.complete(info);
				// 结束流程之后删除数据权限
				List<DataPerm> list = securityMgr.dataPermService()
						.findByBusskeyAndDataType(str, "fw");
				// After the process ends, every permission row for the record is removed, whatever
				// its oper or state.
				if (list != null && list.size() > 0) {
					for (DataPerm dataPerm : list) {
						securityMgr.dataPermService().delete(
								new String[] { dataPerm.getId() });
					}
				}
			}
			return wr;
		} else {
			return wr;
		}
	}

	/**
	 * 附件列表
	 * 
	 * @param model
	 * @return
	 * @throws JsonProcessingException
	 */
	@RequestMapping("/fjmain")
	public String fjmain(SimplePageRequest page, Model model, String id,
			@RequestParam(value = "flag", required = false) String flag,
			HttpServletRequest request) throws JsonProcessingException {
		Assert.notBlank(id, "发文主键不能为空！");
		// The step name of the first work item is passed to the attachment page.
		WorkItem wt = wfClient.queryWorkItemInfo(id, null).get(0);
		model.addAttribute("stepname", wt.getStepName());
		Specification<AccessoryEntity> spec = new Specification<AccessoryEntity>() {

			@Override
			public Predicate toPredicate(Root<AccessoryEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// Only attachments of type "fw" belong to this list. Body text is stored
				// separately under type "fwzw" by zw.
				list.add(cb.equal(root.get("ssid").as(String.class), id));
				list.add(cb.equal(root.get("sstype").as(String.class),
						"fw"));
				list.add(cb.notEqual(
						root.get("recordStatus").as(Integer.class), 9));
				return cb.and(list.toArray(new Predicate[0]));
			}

		};
		List<AccessoryVo> voList = new ArrayList<AccessoryVo>();
		page.setSort("addDate");
		page.setOrder("asc");
		Page<AccessoryEntity> list = query.findAll(spec, toPageRequest(page),
				AccessoryEntity.class);
		for (AccessoryEntity accessoryEntity : list) {
			AccessoryVo vo = new AccessoryVo();
			BeanUtils.copyProperties(accessoryEntity, vo);
			// Size in whole kilobytes by integer division: 1500 bytes shows as "1", and anything
			// under 1024 bytes shows as "<1".
			vo.setWjdxKb(vo.getLength() / 1024 <= 0 ? "<1"
					: (vo.getLength() / 1024) + "");
			voList.add(vo);
		}
		model.addAttribute("list", voList);
		model.addAttribute("fwid", id);
		model.addAttribute("issy", flag);

		putPageInfo(model, page, list);
		getMenuPath(request, model, null);
		return "fwgl/dbfw/fjmain";
	}

	/**
	 * 正文查看
	 * 
	 * @param model
	 * @return
	 * @throws JsonProcessingException
	 */
 	@RequestMapping("/zwview")
	public String zwview(Model model, String id,
			@RequestParam(value = "flag", required = false) String flag,
				@RequestParam(value = "stepname", required = false) String stepname,
			HttpServletRequest request) throws JsonProcessingException {
		model.addAttribute("issy", flag);
		model.addAttribute("fwid", id);
		if (!StringUtils.isEmpty(stepname)) {
			try {
				// The parameter's characters are turned back into bytes as ISO-8859-1 and read
				// again as UTF-8. This recovers Chinese step names that the container decoded as
				// Latin-1. A missing name becomes an empty string.
				stepname = new String(stepname.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			stepname="";
		}
		model.addAttribute("stepname", stepname);
		getMenuPath(request, model, null);
		return "fwgl/dbfw/zw";
	}

		/**
		 * 页面跳转编辑
		 * 
		 * @param model
		 * @return
		 */
		@RequestMapping("/edit")
		public String edit(@RequestParam(value = "id", required = false) String id, Model model, @RequestParam(value = "flag", required = false) String flag,
				HttpServletRequest request) {
			Assert.notBlank(id, "发文主键不能为空！");
			FwEntity fw = fwService.findOne(id);
			CodeService codeService = securityMgr.codeService();
			List<Code> mjcodes = codeService.findByPcode("SFGK");
			model.addAttribute("mjlist", mjcodes);
			List<Code> mmcodes = codeService.findByPcode("mm");
			// Step name of the first work item drives automatic numbering and is also sent to the
			// page.
			WorkItem wt = wfClient.queryWorkItemInfo(fw.getId(), null).get(0);
			
			// A number is proposed only at the "编号" step and only while the record has none. The
			// prefix comes from the creator's organisation: each of the listed organisation ids
			// maps to a fixed prefix, and any other leaves it empty.
			if (wt != null && "编号".equals(wt.getStepName()) && StringUtils.isEmpty(fw.getNo())) {
				User user = securityMgr.userService().findById(fw.getAddUser());
				if(user != null){
					Org org = securityMgr.orgService().findOne(user.getOrg());
					String str = "";
					if(org != null){
						if("40289e0e4bc53c54014bc54941e90180".equals(org.getId())){
							str="交港综";
						}else if("40289e0e4bc53c54014bc5496376018d".equals(org.getId())){
							str="交港规";
						}else if("40289e0e4bc53c54014bc54986cf019a".equals(org.getId())){
							str="交港务";
						}else if("40289e0e4bc53c54014bc549a96501a7".equals(org.getId())){
							str="交港政";
						}else if("8a819eb251ebf9730151f6512ca00862".equals(org.getId())){
							str="交港调";
						}
					}
					// The body attachment's remark holds the template tag stored by zw, and the
					// tag adjusts the prefix. 01, 02 and 04 keep it, 09 adds "函", 07 replaces it
					// with "交港传", 05 and 06 use "会议", and any other tag clears it. No body
					// attachment means no number.
					List<AccessoryEntity> acclist = accessoryService.queryBySsidAndSstype(id, "fwzw");
					if(acclist != null && acclist.size() > 0){
						AccessoryEntity acc = acclist.get(0);
						if(acc != null){
							SimpleDateFormat data = new SimpleDateFormat("yyyy");
							String nf = data.format(new Date());
							if("01".equals(acc.getRemark()) || "02".equals(acc.getRemark()) || "04".equals(acc.getRemark())){
								str += "";
							}else if("07".equals(acc.getRemark())){
								str = "交港传";
							}else if("09".equals(acc.getRemark())){
								str += "函";
							}else if("05".equals(acc.getRemark()) || "06".equals(acc.getRemark())){
								str = "会议";
							}else{
								str = "";
							}
							// The search key has the same form as the bhflag save derives, e.g.
							// "交港综-YYYY-" with length 9. findMaxBh gets this key plus the
							// positions (10, 9) and, when it returns a value, that value is the
							// sequence number; otherwise it is "1".
							String bhflag = str+"-"+nf+"-";
							int bhlen = bhflag.length();
							String bh = "1";
							if(!StringUtils.isEmpty(str)){
					 			Object bhmax = fwService.findMaxBh(bhflag,(bhlen+1),bhlen);
					 			if(!StringUtils.isEmpty(bhmax)){
					 				bh = bhmax.toString();
					 			}
					 			// Final forms: "YYYY第3号" for meetings, or e.g. "交港综〔YYYY〕3号". An
					 			// empty prefix leaves the number empty.
					 			if("会议".equals(str)){
					 				str = nf+"第"+bh+"号";
					 			}else{
					 				str += "〔"+nf+"〕"+bh+"号";
					 			}
							}
						}else{
							str = "";
						}
					}else{
						str = "";
					}
					// The proposed number is set only on the record handed to the page; this
					// method does not save it.
					fw.setNo(str);
				}
			}
			model.addAttribute("mmlist", mmcodes);
			model.addAttribute("record", fw);
			model.addAttribute("issy", flag);
			model.addAttribute("stepname", wt.getStepName());
			getMenuPath(request, model, null);
			return "fwgl/dbfw/edit";
		}

		/**
		 * 查看发文的详细信息
		 * 
		 * @param id
		 * @param model
		 * @return
		 */
		@RequestMapping("/view")
		public String view(
				@RequestParam(value = "id", required = true) String id,
				@RequestParam(value = "flag", required = false) String flag,
				Model model, HttpServletRequest request,
				@RequestParam(value = "menuId", required = false) String menuId) {
			// Read-only view. Both the step name and the task id come from the first work item,
			// and flag 1 marks a record still at the drafting step.
			Assert.notBlank(id, "发文主键不能为空！");
			User user = securityMgr.getCurrUser();
			FwEntity fw = fwService.findOne(id);
			WorkItem wt = wfClient.queryWorkItemInfo(fw.getId(), null).get(0);
			String taskid = wt.getTaskId();
			model.addAttribute("taskid", taskid);
			model.addAttribute("stepname", wt.getStepName());
			model.addAttribute("record", fw);
			List<OpinionEntity> codes = opinionService
					.findOpinionByuserid(user.getId());
			model.addAttribute("codeList", codes);
			if ("拟稿".equals(wt.getStepName().trim())) {
				model.addAttribute("flag", 1);
			}
			model.addAttribute("issy", flag);
			// qm is the signature preview (current user name and date) that the page puts under a
			// new opinion. sdf2 is provided by the base controller.
			model.addAttribute(
					"qm",
					securityMgr.getCurrUser().getName() + "<br/>"
							+ sdf2.format(new Date()));
			getMenuPath(request, model, menuId);
			return "fwgl/dbfw/view";
		}

		/**
		 * 打印发文的详细信息
		 * 
		 * @param id
		 * @param model
		 * @return
		 */
		@RequestMapping("/print")
		public String print(
				@RequestParam(value = "id", required = true) String id,
				@RequestParam(value = "flag", required = false) String flag,
				Model model, HttpServletRequest request,
				@RequestParam(value = "menuId", required = false) String menuId) {
			// Same model as view, rendered with the print template.
			Assert.notBlank(id, "发文主键不能为空！");
			User user = securityMgr.getCurrUser();
			FwEntity fw = fwService.findOne(id);
			WorkItem wt = wfClient.queryWorkItemInfo(fw.getId(), null).get(0);
			String taskid = wt.getTaskId();
			model.addAttribute("taskid", taskid);
			model.addAttribute("stepname", wt.getStepName());
			model.addAttribute("record", fw);
			List<OpinionEntity> codes = opinionService
					.findOpinionByuserid(user.getId());
			model.addAttribute("codeList", codes);
			if ("拟稿".equals(wt.getStepName().trim())) {
				model.addAttribute("flag", 1);
			}
			model.addAttribute("issy", flag);
			model.addAttribute(
					"qm",
					securityMgr.getCurrUser().getName() + "<br/>"
							+ sdf2.format(new Date()));
			getMenuPath(request, model, menuId);
			return "fwgl/dbfw/print";
		}

		/**
		 * 按模板生成正文并返回正文信息
		 * 
		 * @param id
		 * @param model
		 * @return
		 * @throws IOException
		 */
		@RequestMapping("/zw")
		public @ResponseBody
		WebJsonResult zw(
				@RequestParam(value = "id", required = true) String id,
				@RequestParam(value = "tag", required = false) String tag,
				Model model, HttpServletRequest request) throws IOException {
			// Existing body attachments are deleted first, so each record keeps a single "fwzw"
			// attachment after this call.
			List<AccessoryEntity> list = accessoryService.queryBySsidAndSstype(
					id, "fwzw");
			if (list != null && list.size() > 0) {
				for (AccessoryEntity acc : list) {
					accessoryService.delete(acc);
				}
			}
			File f = null;
			String filename = "";
			String suc = "doc";
			if (tag == null) {
				tag = "";
			}
			// tag picks the template file static/template/<tag>.doc under the web root and the
			// name shown for it. A null or unknown tag falls back to template "01" and is stored
			// as "01".
			if (tag.equals("01")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "厅港口局发文模板（下行文、平行文）";
				suc = "doc";
			} else if (tag.equals("02")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "厅港口局发文模板（上行文）";
				suc = "doc";
			} else if (tag.equals("03")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "中共厅港口局党组发文模板";
				suc = "doc";
			} else if (tag.equals("04")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "中共厅港口局党组厅港口局联合发文模板（下行文）";
				suc = "doc";
			} else if (tag.equals("05")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "厅港口局发文模板（局务会议纪要）";
				suc = "doc";
			} else if (tag.equals("06")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "厅港口局发文模板（专题会议纪要）";
				suc = "doc";
			} else if (tag.equals("07")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "江苏省机关单位发电";
				suc = "doc";
			} else if (tag.equals("08")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "签报模板";
				suc = "doc";
			} else if (tag.equals("09")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "厅港口局便函";
				suc = "doc";
			} else if (tag.equals("13")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "请示模版";
				suc = "doc";
			} else if (tag.equals("14")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "通知模版";
				suc = "doc";
			} else if (tag.equals("15")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "信函模版";
				suc = "doc";
			} else if (tag.equals("16")) {
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//" + tag + ".doc");
				filename = "港口安全监管督办通知单";
				suc = "doc";
			} else {
				tag = "01";
				f = new File(request.getServletContext().getRealPath("/")
						+ "//static//template//01.doc");
				filename = "厅港口局发文模板（下行文、平行文）";
				suc = "doc";
			}
			byte[] data = null;
			// The template is read fully into memory in 1 KB chunks and stored unchanged as the
			// attachment content.
			if (f.exists()) {
				FileInputStream stream = new FileInputStream(f);
				ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
				byte[] b = new byte[1024];
				int n;
				while ((n = stream.read(b)) != -1) {
					out.write(b, 0, n);
				}
				data = out.toByteArray();
				stream.close();
				out.close();
			}
			AccessoryEntity accessoryEntity = new AccessoryEntity();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			BlobEntity blob = new BlobEntity();
			blob.setValue(data);
			// The tag is kept in remark because edit reads it later to choose the document-number
			// prefix.
			accessoryEntity.setRemark(tag);
			accessoryEntity.setContent(blob);
			accessoryEntity.setSstype("fwzw");
			accessoryEntity.setSsid(id);
			accessoryEntity.setLength(data.length);
			// Display name is the template name plus a yyyyMMddHHmmss timestamp, e.g. "签报模板"
			// followed by 14 digits. The suffix is always "doc".
			accessoryEntity.setName(filename
					+ formatter.format(new Date()));
			accessoryEntity.setSuffix(suc);
			accessoryEntity = accessoryService.save(accessoryEntity);
			WebJsonResult wr = success();
			FwEntity fwEntity = fwService.findOne(id);
			// Returns the record's title, number, copy-to and main recipient units with the new
			// attachment id, so the client can fill the document it opens.
			wr.setAttr("title", fwEntity.getTitle());
			wr.setAttr("bh", fwEntity.getNo());
			wr.setAttr("copyto", fwEntity.getCsdw());
			wr.setAttr("zsdw", fwEntity.getZsdw());
			wr.setAttr("fid", accessoryEntity.getId());
			wr.setAttr("filename", accessoryEntity.getName()+"."+suc);
			wr.setAttr("suc", suc);
			wr.setAttr("username", SecUtils.getCurrUser().getName());
			return wr;
		}

		/**
		 * 替换标题.
		 * */
		public byte[] tihuan(FileInputStream stream, String id) {
			// Opens the stream as a binary .doc (HWPF) and replaces the ${TITLE} and ${COPYTO}
			// placeholders with the record's title and csdw. The result is written to a byte
			// array. The caller owns and closes the stream.
			FwEntity fwEntity = fwService.findOne(id);
			InputStream inputStream = stream;
			HWPFDocument doc = null;
			try {
				doc = new HWPFDocument(inputStream);
				Range contentRange = doc.getRange();
				if (!StringUtils.isEmpty(fwEntity)) {
					contentRange.replaceText("${TITLE}", fwEntity.getTitle());
					contentRange.replaceText("${COPYTO}", fwEntity.getCsdw());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				doc.write(outputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] bytes = outputStream.toByteArray();
			return bytes;
		}
		/**
		 * 返回正文是否存在
		 * @param id
		 * @param model
		 * @return
		 */
		@RequestMapping("/iszwexist")
		public @ResponseBody
		WebJsonResult iszwexist(
				@RequestParam(value = "id", required = true) String id,
				Model model) {
			// With no body attachment the response has success=false; otherwise it carries the
			// attachment and record fields the editor page needs.
			List<AccessoryEntity> list = accessoryService.queryBySsidAndSstype(
					id, "fwzw");
			WebJsonResult wr = success();
			if (list != null && list.size() > 0) {
				FwEntity fwEntity = fwService.findOne(id);
				// isadmin is decided on the user reloaded by id from the user service, not on the
				// session copy.
				if(isAdmin(securityMgr.userService().findById(SecUtils.getCurrUser().getId()))){
					wr.setAttr("isadmin", "1");
				}else{
					wr.setAttr("isadmin", "0");
				}
				// ismark is "1" once the workflow history has more than one entry, i.e. the
				// process has moved past its first step.
				List<WorkItem> list1 = wfClient.queryHistoryWorkItemInfo(id);
				if(list1 != null){
					if(list1.size()>1){
						wr.setAttr("ismark", "1");//为标记正文无法保存
					}else{
						wr.setAttr("ismark", "0");
					}
				}else{
					wr.setAttr("ismark", "0");
				}
				wr.setAttr("bh", fwEntity.getNo());
				wr.setAttr("title", fwEntity.getTitle());
				wr.setAttr("copyto", fwEntity.getCsdw());
				wr.setAttr("zsdw", fwEntity.getZsdw());
				wr.setAttr("fid", list.get(0).getId());
				wr.setAttr("filename", list.get(0).getName()+"."+list.get(0).getSuffix());
				wr.setAttr("suc", list.get(0).getSuffix());
				wr.setAttr("username", SecUtils.getCurrUser().getName());
				
				//阅读状态设置
				List<FwffEntity> fwfflist = fwffService.findByBuskey(id);
				if (fwfflist != null && fwfflist.size() > 0) {
					for(FwffEntity fwff : fwfflist){
						if(fwff.getReceiveid().equals(SecUtils.getCurrUser().getId())){
							fwff.setRecordStatus(2);
							fwff.setReaddate(new Date());
							fwffService.save(fwff);
						}
					}
					return wr;
				}
				
			}else{
				wr.setSuccess(false);
			}
			return wr;
		}
		
		
		/**
		 * 发文分发功能
		 * @param ids
		 * @param userto
		 * @return
		 */
		@RequestMapping("/send")
		@ResponseBody
		public WebJsonResult send(
				@RequestParam(value = "ids", required = true) String ids,
				@RequestParam(value = "userto", required = true) String userto,
				Model model){
			WebJsonResult wr = success();
			if(!StringUtils.isEmpty(ids)){
				Assert.notBlank(ids, "分发失败！");
				// ids and userto are comma-separated lists. Ids and users that do not resolve are
				// skipped silently, so the request can succeed without sending anything.
				String[] fwids = ids.split(",");
				for(String id : fwids){
					Assert.notBlank(id, "该发文不存在！");
					FwEntity fw = fwService.findOne(id);
					if(!StringUtils.isEmpty(fw)){
						String[] usertos = userto.split(",");
						String receiveusernames = "";
						for(String userid : usertos){
							User user = securityMgr.userService().findById(userid);
							if(!StringUtils.isEmpty(user)){
								boolean flag = true;
								// Duplicate guard: a user who already has a distribution row for
								// this document is skipped, so sending twice to the same user
								// creates one row.
								List<FwffEntity> list = fwffService.findByBuskey(fw.getId());
								if (list != null && list.size() > 0) {
									for(FwffEntity fwff : list){
										if(fwff.getReceiveid().equals(user.getId())){
											flag = false;
											break;
										}
									}
								}
								if(flag){
									FwffEntity fwffEntity = new FwffEntity();
									fwffEntity.setBusinesskey(fw.getId());
									fwffEntity.setNo(fw.getNo());
									fwffEntity.setTitle(fw.getTitle());
									fwffEntity.setReceiveid(userid);
									fwffEntity.setReceivename(user.getName());
									fwffEntity.setSenddate(new Date());
									fwffEntity.setSenduserid(securityMgr.getCurrUser().getId());
									fwffEntity.setSendusername(securityMgr.getCurrUser().getName());
									fwffService.save(fwffEntity);
									// receiveusernames holds only the names added in this call for
									// this document, e.g. "A,B". It overwrites the record's
									// previous receiver list rather than adding to it.
									if(StringUtils.isEmpty(receiveusernames)){
										receiveusernames += user.getName();
									}else{
										receiveusernames += ","+user.getName();
									}
									//主表状态变更
									fw.setSendfwdate(new Date());
									// The record is saved once per new recipient, marking it as
									// sent with the sender's name and the time.
									fw.setSendfwstatus("1");
									fw.setSendusername(securityMgr.getCurrUser().getName());
									fw.setReceveusernames(receiveusernames);
									fwService.save(fw);
									//待办提醒
									inserttx("0", userid, "ysfw", new StringBuilder(
										"有一条已收发文需要阅收处理，公文标题：").append(fw.getTitle())
										.append(",[点击查看|").append(Constants.SERVER_URL)
										.append("]").toString(),
										new StringBuilder(
												"您有一条已收发文信息，请尽快阅收！公文标题：")
												.append(fw.getTitle()).toString(), id,
										Constants.FAWEN);
								}else{
									continue;
								}
							}else{
								continue;
							}
						}
					}else{
						continue;
					}
				}
			}else{
				wr.setSuccess(false);
				wr.setMessage("该发文不存在！");
				return wr;
			}
			return wr;
		}
		

		/**
		 * 归档网关
		 * @param businesskeys
		 * @return
		 */
		@RequestMapping("/gd")
		@ResponseBody
		public WebJsonResult gd(
				@RequestParam(value = "businesskeys", required = false) String businesskeys){
			WebJsonResult wr = success();
			// businesskeys is comma-separated. One archive-database connection serves all keys and
			// is closed in finally.
			String[] bks = businesskeys.split(",");
			Connection dbConn = null;
			Statement ste = null;
			try {
				Class.forName(driverName);
				dbConn = DriverManager.getConnection(dbURL, userName, userPwd); 
			    System.out.println("Connection Successful!");
			    ste = dbConn.createStatement();
				for(String businesskey : bks){
					FwEntity fw = fwService.findOne(businesskey);
					if(!StringUtils.isEmpty(fw)){
						//获取附件和正文信息列表=================================
						List<AccessoryEntity> fwList = accessoryService.queryBySsidAndSstype(businesskey, "fw");
						List<AccessoryEntity> fwzwList = accessoryService.queryBySsidAndSstype(businesskey, "fwzw");
							//执行归档操作==============================================
							List<AccessoryEntity> fwallList = new ArrayList<AccessoryEntity>();
							for (AccessoryEntity ac : fwzwList) { // 正文
								fwallList.add(ac);
							}
							for (AccessoryEntity ac : fwList) { // 附件
								fwallList.add(ac);
							}
							// 获取正文附件信息==========================================================
							if (fwallList.size() > 0) {
								try {
									Date currentTime = new Date();
									SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
									String urldate = new SimpleDateFormat("yyyyMMdd").format(currentTime);
									
									String cwrq = formatter.format(fw.getFwdate());
									String djrq = formatter.format(fw.getAddDate());
									// Files go to fwgdDir/<today yyyyMMdd>/<businesskey>/ and are
									// named <attachment id>.<suffix>. qwbs is stored in the
									// archive row as the file's location.
									String qwbsurl = fwgdDir + urldate + "/" + businesskey + "/";
									File file = null;
									file = new File(qwbsurl);
									if (!file.exists() && !file.isDirectory()) {
										file.mkdirs();
									}
									for (int i=0;i<fwallList.size();i++) {
										AccessoryEntity ac = fwallList.get(i);
										String qwbs = qwbsurl + ac.getId() + "." + ac.getSuffix();
										FileOutputStream outputStream = new FileOutputStream(qwbs);
										outputStream.write(ac.getContent().getValue());
										outputStream.close();
										// A new serial number from swService is drawn for each
										// archived file; the same value is written to the archive
										// row and to the GdlshEntity.
										String lsh = swService.queryLsh("F", "F");
										int pages = 0;
										// Page count by suffix. PDF uses GetPDFPages, whose -1
										// stops the whole request. doc and docx try the OOXML
										// reader first and the binary .doc reader on failure. Any
										// other type counts as one page.
										if("pdf".equals(ac.getSuffix().toLowerCase())){
											
											pages = GetPDFPages(qwbs);
											if (pages < 0) {
												wr.setSuccess(false);
												wr.setMessage("获取PDF文档页数异常！");
												return wr;
											}
										}else if("doc".equals(ac.getSuffix().toLowerCase()) || 
												"docx".equals(ac.getSuffix().toLowerCase())){
											try {
												pages = GetWordPages07(qwbs);
											} catch (Exception e) {
												try {
													pages = GetWordPages93(qwbs);
												} catch (Exception e1) {
													wr.setSuccess(false);
													wr.setMessage("获取Word文档页数异常！");
													e1.printStackTrace();
													return wr;
												}
											}
										}else{
											pages = 1;
										}
										String sql = "";
										String bz = "";
										String no = "";
										if(StringUtils.isEmpty(fw.getNo())){
											no = "";
										}else{
											no = fw.getNo();
										}
										String csdw = "";
										if(StringUtils.isEmpty(fw.getCsdw())){
											csdw = "";
										}else{
											csdw = fw.getCsdw();
										}
										// The insert statement is the same for body and
										// attachment; only the remark text bz differs by
										// attachment type.
										if("fwzw".equals(ac.getSstype().toLowerCase())){
											sql = "insert into wscl_fw(zrz,mj,zbjg,xbjg,cwrq,wh,tm,ztc,fs,ys,djrq,fwdw,csdw,ajh,bgqx,yh,bz,ljbz,lsh,qwbs,jbr) values('苏交港',?,?,'',?,?,?,'',?,?,?,?,?,'','',0,?,'',?,?,'')";
											bz = "发文正文-"+(i+1);
										}else if("fw".equals(ac.getSstype().toLowerCase())){
											sql = "insert into wscl_fw(zrz,mj,zbjg,xbjg,cwrq,wh,tm,ztc,fs,ys,djrq,fwdw,csdw,ajh,bgqx,yh,bz,ljbz,lsh,qwbs,jbr) values('苏交港',?,?,'',?,?,?,'',?,?,?,?,?,'','',0,?,'',?,?,'')";
											bz = "发文附件-"+(i+1);
										}
										// 参数化写入档案库
										PreparedStatement ps = dbConn.prepareStatement(sql);
										// Parameters follow the question marks in order: security
										// level, issuing unit, creation date, number, title,
										// copies, pages, registration date, main recipient units,
										// copy-to units, remark, serial number, file path.
										ps.setString(1, String.valueOf(fw.getMj()));
										ps.setString(2, String.valueOf(fw.getCbdw()));
										ps.setString(3, cwrq);
										ps.setString(4, no);
										ps.setString(5, String.valueOf(fw.getTitle()));
										ps.setObject(6, fw.getFs());
										ps.setString(7, String.valueOf(pages));
										ps.setString(8, djrq);
										ps.setString(9, String.valueOf(fw.getZsdw()));
										ps.setString(10, csdw);
										ps.setString(11, bz);
										ps.setString(12, lsh);
										ps.setString(13, qwbs);
										ps.executeUpdate();
										ps.close();
										// Archive flag and serial record are written per file
										// after its row is inserted, so if a later file fails, the
										// earlier ones stay archived.
										fw.setIsgd("1");
										fw = fwService.save(fw);
										GdlshEntity gd = new GdlshEntity();
										gd.setBusinesskey(businesskey);
										gd.setGdtype(ac.getSstype());
										gd.setLsh(lsh);
										gdlshService.save(gd);
									}
								} catch (SQLException e) {
									wr.setSuccess(false);
									wr.setMessage("归档失败！");
									e.printStackTrace();
								} catch (FileNotFoundException e2) {
									wr.setSuccess(false);
									wr.setMessage("归档失败！");
									e2.printStackTrace();
								} catch (IOException e2) {
									wr.setSuccess(false);
									wr.setMessage("生成文件异常！");
									e2.printStackTrace();
								}
							}
					}
				}
				ste.close();
			} catch (ClassNotFoundException e) {
				wr.setSuccess(false);
				wr.setMessage("归档失败！");
				e.printStackTrace();
			} catch (SQLException e) {
				wr.setSuccess(false);
				wr.setMessage("归档失败！");
				e.printStackTrace();
			}finally{
				try {
					if(ste!=null) ste.close();
					if(dbConn!=null) dbConn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return wr;
		}
		// 读取word2007 的页数：
        public static int GetWordPages07(String path) throws  Exception {
            // Reads the page count saved in the docx extended properties, which is the value the
            // authoring program last recorded. A binary .doc makes openPackage throw, which is the
            // fallback signal gd relies on.
            OPCPackage pkg = org.apache.poi.POIXMLDocument.openPackage(path);
            try {
            XWPFDocument docx = new XWPFDocument(pkg);
            int pages = docx.getProperties().getExtendedProperties()
                .getUnderlyingProperties().getPages();
            int wordCount = docx.getProperties().getExtendedProperties()
            .getUnderlyingProperties().getCharacters();
            System.out.println("pages=" + pages + " wordCount=" + wordCount);
            return pages;
            } finally {
                // revert closes the package without writing changes back to the file.
                pkg.revert();
            }
        }
        // 读取PDF 的页数：
        public static int GetPDFPages(String pdfpath) {
            // Returns -1 when the PDF cannot be loaded; gd treats any negative value as a failure.
            int pageCount = -1;
            PDDocument doc = null;
            try {
                doc = PDDocument.load(pdfpath);
                pageCount = doc.getNumberOfPages();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (doc != null) {
                    try {
                        doc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return pageCount;
        }
        
     // 读取word93 的页数：
        public static int GetWordPages93(String path) throws  Exception {
        	// Takes the page count from the .doc summary information, the value stored in the
        	// file; the stream is closed whether or not this succeeds.
        	FileInputStream in = new FileInputStream(path);
        	try {
        	WordExtractor doc = new WordExtractor(in);
            int pages = doc.getSummaryInformation().getPageCount();
            int wordCount = doc.getSummaryInformation().getWordCount();
            System.out.println("pages=" + pages + " wordCount=" + wordCount);
            return pages;
        	} finally {
        		in.close();
        	}
        }
}
