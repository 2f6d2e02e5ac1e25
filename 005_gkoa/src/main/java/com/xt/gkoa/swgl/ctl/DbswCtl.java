/*
 * Serves the incoming-document ("sw") screens under /dbsw: a per-user pending list, registration,
 * editing, viewing, printing, attachment upload and archiving. A record lives as an SwEntity while
 * the workflow engine (wfClient) tracks its current step. Visibility is driven by DataPerm rows
 * keyed by the record id with dataType "sw": save creates the first one, and main only lists
 * records that have a matching row for the caller. submit, back, isLastStep and delete complete
 * the workflow task and rewrite those rows together, so the list and the engine stay in step.
 * Files are stored through AccessoryService under sstype "sw" (original), "swfj" (attachments) or
 * "swzw" (body built from a template). gd copies original and attachment files to a dated
 * directory and inserts one row per file into an external database over plain JDBC.
 */
package com.xt.gkoa.swgl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.entity.BlobEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.GlobalData;
import com.xt.gkoa.grsw.dw.entity.DwEntity;
import com.xt.gkoa.grsw.dw.service.DwService;
import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.swgl.entity.GdlshEntity;
import com.xt.gkoa.swgl.entity.SwEntity;
import com.xt.gkoa.swgl.service.GdlshService;
import com.xt.gkoa.swgl.service.SwService;
import com.xt.gkoa.swgl.vo.SwVo;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.wf.NextTask;
import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WFStartInfo;
import com.dalvatia.core.wf.WfResult;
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
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.poi.POIXMLDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.openxml4j.opc.OPCPackage;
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
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.HtmlUtils;

@Controller
@RequestMapping("/dbsw")
public class DbswCtl extends BaseWebCtl {
	/**
	 * Used for the current user, role lookups and DataPerm reads and writes; isLastStep also casts
	 * it to DefaultSecurityMgr to reach the workflow configuration service.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	
	/**
	 * Runs the JPA Specification page queries in main, yedit and fujianedit.
	 */
	@Autowired
	private QueryService query;
	
	/**
	 * Workflow engine client: queryWorkItemInfo reads work items, create starts a process, and
	 * complete finishes a task and routes it to the next step.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	
	/**
	 * Loads and saves SwEntity records, and also hands out the next suggested swnum and the
	 * archive lsh numbers.
	 */
	@Autowired
	private SwService swService;
	/**
	 * Stores files as AccessoryEntity rows keyed by ssid (the record id) and sstype.
	 */
	@Autowired
	private AccessoryService accessoryService;
	
	/**
	 * Provides the current user's stored opinion phrases for the view and print pages.
	 */
	@Autowired
	private OpinionService opinionService;
	
	/**
	 * Provides the unit list shown on the edit page.
	 */
	@Autowired
	private DwService dwService;
	
	/**
	 * Registers deadline reminders when a record leaves the 登记 step.
	 */
	@Autowired
	private BltxService bltxService;
	
    /**
     * Records the lsh assigned to each file archived by gd.
     */
    @Autowired
    private GdlshService gdlshService;
	
	/**
	 * 主页面
	 * 
	 * @param page
	 * @param model
	 * @param menuId
	 * @param request
	 * @return
	 */
	@RequestMapping("/main")
	@RequiresPermissions("dbsw:main")
	public String main(SimplePageRequest page, Model model,
			@RequestParam(value = "menuId", required = false) String menuId,
			HttpServletRequest request, final SwVo sw) {
		

		
		// The user id is read once, when the Specification is built, so the EXISTS subquery below
		// always filters on the requesting user.
		Specification<SwEntity> spec = new Specification<SwEntity>() {
			final String uid = SecUtils.getCurrUser().getId();

			public Predicate toPredicate(Root<SwEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();

				// Filters on no, company and title are case-insensitive "contains" matches: input
				// "ab" becomes upper(no) LIKE '%AB%'. An empty field adds no condition.
				if (!StringUtils.isEmpty(sw.getNo())) {
					list.add(cb.like(
							cb.upper(root.get("no").as(String.class)),
							new StringBuilder("%").append(
									sw.getNo().toUpperCase()).append("%")
									.toString()));
				}
				if (!StringUtils.isEmpty(sw.getCompany())) {
					list.add(cb.like(
							cb.upper(root.get("company").as(String.class)),
							new StringBuilder("%").append(
									sw.getCompany().toUpperCase()).append("%")
									.toString()));
				}
				if (!StringUtils.isEmpty(sw.getTitle())) {
					list.add(cb.like(
							cb.upper(root.get("title").as(String.class)),
							new StringBuilder("%").append(
									sw.getTitle().toUpperCase()).append("%")
									.toString()));
				}
				// 时间区间查询
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A day string gets " 00:00:00 " appended before parsing. SimpleDateFormat.parse
				// stops once the pattern is consumed and ignores the trailing space. This equality
				// therefore matches only records whose swdate is exactly midnight of that day.
				if (!StringUtils.isEmpty(sw.getSwdate())) {
					String swdate=new  StringBuilder(sw.getSwdate()).append(" 00:00:00 ").toString();
					try {
						Date data=formatter.parse(swdate);
						
						list.add(cb.equal(
								root.get("swdate").as(Date.class), data));
					} catch (ParseException e) {
						// cb.disjunction() is an empty OR, which is always false. A date that
						// fails to parse therefore returns no rows instead of silently dropping
						// the filter.
						list.add(cb.disjunction());
					}
				}
				// The start bound is inclusive from midnight of the given day.
				if (!StringUtils.isEmpty(sw.getAddTimeStart())) {
					String swdate=new  StringBuilder(sw.getAddTimeStart()).append(" 00:00:00 ").toString();
					try {
						Date data=formatter.parse(swdate);
						
						list.add(cb.greaterThanOrEqualTo(
								root.get("swdate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}
				if (!StringUtils.isEmpty(sw.getAddTimeEnd())) {
					// The end bound uses 23:59:59, so records stamped at any time on the end day
					// still fall inside the range.
					String swdate=new  StringBuilder(sw.getAddTimeEnd()).append(" 23:59:59 ").toString();
					try {
						Date data=formatter.parse(swdate);
						
						list.add(cb.lessThanOrEqualTo(
								root.get("swdate").as(Date.class),data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}
				
				// Correlated EXISTS: a record is listed only if a DataPerm row links its id
				// (busskey) to this user with text2 "ready", dataType "sw" and oper "1". This is
				// the same shape of row that save writes for the creator, and it is what makes
				// this a personal pending list.
				Subquery<DataPermEntity> subquery=query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot=subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));		
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "sw"));
				subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
				subquery.where(subQueryPredicates.toArray(new Predicate[0]));
				list.add(cb.exists(subquery));
				// Rows whose recordStatus is "9" are always excluded, whatever other filters are
				// set.
				list.add(cb.notEqual(
						root.get("recordStatus").as(String.class), "9"));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		// Sort and order are fixed here and override whatever the request sent. Because order is
		// always "desc", the flag check at the end of this method always yields 0.
		page.setOrder("desc");
		page.setSort("addDate");
		Page<SwEntity> list = this.query.findAll(spec,
		this.toPageRequest(page),SwEntity.class);
		List<SwVo> voList = new ArrayList<SwVo>();
		for (SwEntity entity : list) {
			SwVo vo = new SwVo();
			// One engine call per listed row. The first work item's step name becomes the
			// displayed status, and the status stays unset when the user has no work item.
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), SecUtils.getCurrUser().getId());
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);
				if(wlist!=null&&wlist.size()>0){
					vo.setStatus(wlist.get(0).getStepName());
				}
				// The entity holds swdate as a Date while SwVo holds a String, so copyProperties
				// leaves it out and it is converted here with toString().
				if(!StringUtils.isEmpty(entity.getSwdate())){
					
					vo.setSwdate(entity.getSwdate().toString());
				}
				//收文显示管理页面缩短显示
				if(entity.getSwnum().length()>16){
					vo.setCxswnum(entity.getSwnum().substring(0, 16)+"...");
				}else{
					vo.setCxswnum(entity.getSwnum());
				}
				// no may be empty; in that case it is passed through unchanged instead of being
				// measured.
				if(!StringUtils.isEmpty(entity.getNo())){
				if(entity.getNo().length()>16){
					vo.setCxno(entity.getNo().substring(0, 16)+"...");
				}else{
					vo.setCxno(entity.getNo());
				}
				}else{
					vo.setCxno(entity.getNo());
				}
				// Title and company use a shorter limit of 10 characters before "..." is added.
				if(entity.getTitle().length()>10){
					vo.setCxtitle(entity.getTitle().substring(0, 10)+"...");
				}else{
					vo.setCxtitle(entity.getTitle());
				}
				if(entity.getCompany().length()>10){
					vo.setCxcompany(entity.getCompany().substring(0, 10)+"...");
				}else{
					vo.setCxcompany(entity.getCompany());
				}
			
						
			voList.add(vo);
			}
			
		}
		// The filter VO is put back into the model so the search form keeps what the user typed.
		model.addAttribute("sw", sw);
		model.addAttribute("list", voList);
		this.putPageInfo(model, page, list);
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		// Menu breadcrumb data is resolved from menuId before the list page renders.
		this.getMenuPath(request, model, menuId);
		return "swgl/dbsw/main";
	}

	/**
	 * 新建
	 * 
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping("/add")
	@RequiresPermissions("dbsw:add")
	public String add(Model model, HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId) {

		// 获取当前时间
	    Date currentTime = new Date();
	    //时间格式化
	    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd hh:mm:ss ");
	    // Pre-fills the registration date with the current time as text, using the pattern above.
	    String swdate = formatter.format(currentTime);
	    SwVo vo = new SwVo();
	    vo.setSwdate(swdate);
		// Suggests the next receipt number, which the form can show as the default swnum.
		String swnum = swService.querySwnum();

		model.addAttribute("swnum", swnum);

		model.addAttribute("sw", vo);
		// flag 3 and morenswnum 1 mark the shared detail form as a new registration; edit sends
		// morenswnum 0 for the same view.
		model.addAttribute("flag", 3);
		model.addAttribute("morenswnum", 1);

		getMenuPath(request, model, menuId);

		return "swgl/dbsw/detail";
	}

	/**
	 * 保存发起单
	 * 
	 * @return
	 * @throws ParseException 
	 */
	@RequestMapping("/save")
	@ResponseBody
	@BizLog(BizLog.LogType.ADD)
	public WebJsonResult save(SwEntity vo, Model model,
			@RequestParam(value = "swdatestr", required = true) String swdatestr,
			@RequestParam(value = "rflag", required = true) String rflag)
			throws ParseException {
		// With an id present this updates an existing record. Without one it inserts, starts the
		// workflow and grants the creator visibility.
		SwEntity sw = null;
		WebJsonResult wr = success();
		if (!StringUtils.isEmpty(vo.getId())) {
			sw = swService.findOne(vo.getId());
			// Receipt-number uniqueness is checked only on the update path and only when the
			// number changed. A clash returns failure before anything is saved.
			if (StringUtils.isNotEmpty(vo.getSwnum())) {
				if (!vo.getSwnum().equals(sw.getSwnum())) {
					SwEntity entity = swService.findByswsum(vo.getSwnum());
					if (entity != null) {
						wr.setSuccess(false);
						wr.setMessage("收文编号已存在，请重新填写收文编号！！！");
						return wr;
					}
				}

			}
			// swdatestr must be yyyy-MM-dd. A malformed value throws ParseException out of the
			// handler before the save.
			if (!StringUtils.isEmpty(swdatestr)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date data = sdf.parse(swdatestr);
				sw.setSwdate(data);
				
			}
			
			// Only these five fields and the date are copied onto the stored entity; every other
			// stored field (opinions, status and so on) is kept as it was.
			sw.setCompany(vo.getCompany());
			sw.setNo(vo.getNo());
			sw.setSwnum(vo.getSwnum());
			sw.setTitle(vo.getTitle());
			sw.setSwtype(vo.getSwtype());
			sw=swService.save(sw);
		} else {
			// A new record is saved as bound from the request, so its id exists before the process
			// is started with it as business key.
			sw = vo;
			if (!StringUtils.isEmpty(swdatestr)) {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date data = sdf.parse(swdatestr);
				sw.setSwdate(data);
			}

			sw = swService.save(sw);

			WFStartInfo info = WebUtils.createWfStartInfo();

			// Starts process "sw" keyed by the saved id; the engine task name is the title
			// followed by "-收文发起".
			info.setProcessDefinitionKey("sw");
			info.setBusinessKey(sw.getId());

			info.setBizName(new StringBuilder(String.valueOf(sw.getTitle())).append(
					"-收文发起").toString());
			wfClient.create(info);
			
			// This row has exactly the values main's subquery checks (oper "1", dataType "sw",
			// text2 "ready"), so the new record appears in the creator's pending list. Without it
			// the record would exist but stay hidden from the list.
			DataPerm dp = new DataPermEntity();
			dp.setBusskey(sw.getId());
			dp.setUserId(SecUtils.getCurrUser().getId());
			dp.setOper("1");
			dp.setDataType("sw");
			dp.setText1("dj");
			dp.setText2("ready");
			securityMgr.dataPermService().save(dp);
		}
		
		   
		// Both paths read the caller's first work item, which must exist, since get(0) throws on
		// an empty list. Its parallel flag is returned as cltype, and rflag is echoed back to the
		// client.
		WorkItem workItem = wfClient.queryWorkItemInfo(sw.getId(), SecUtils.getCurrUser().getId()).get(0);
		wr.setAttr("cltype", workItem.isParallel());
		wr.setAttr("id", sw.getId());		
		wr.setAttr("rflag", rflag);
		return wr;
	}

	/**
	 * 提交收文
	 * 
	 * @param id
	 * @param opStr
	 * @param step
	 * @param usersStr
	 * @param taskId
	 * @param days
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/submit")
	@ResponseBody
	public WebJsonResult submit(
			@RequestParam(value = "id", required = true) String id,
			@RequestParam(value = "opStr", required = true) String opStr,
			@RequestParam(value = "step", required = true) String step,
			@RequestParam(value = "usersStr", required = true) String usersStr,
			@RequestParam(value = "taskId", required = true) String taskId,
			@RequestParam(value = "days", required = false) String days)
			throws UnsupportedEncodingException {
		
		// Completes the caller's task on a record: it appends the caller's opinion to a field
		// picked by step and role, updates visibility rows, sets reminders and hands the task to
		// the chosen users.
		SwEntity sw = swService.findOne(id);
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		
		// Picks the caller's work item whose taskId matches the request, and the last match wins.
		// If none matches, wr stays an empty WorkItem: its step name is null, no opinion branch
		// runs, and isParallel stays false.
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, SecUtils
				.getCurrUser().getId());
		boolean isParallel = false;
		WorkItem wr = new WorkItem();
		for (WorkItem workItem : wfList) {
			if (taskId.equals(workItem.getTaskId())) {
				isParallel = workItem.isParallel();
				wr=workItem;
			}
		}
		// The URL-decoded opinion is HTML-escaped before it is embedded in markup, and two
		// non-breaking spaces are added. An empty opinion becomes "".
		if (!StringUtils.isEmpty(opStr)) {
			opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"))+ "&nbsp;&nbsp;";
		} else {
			opStr = "";
		}
		// The engine receives the escaped text, while the record receives the wrapped block built
		// next.
		info.setHandleRemark(opStr);
		info.setHandleResult("通过");
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd ");
		// Wraps the opinion as two full-width divs: the text on the left, then the user's name and
		// the date ("yyyy-MM-dd ") on the right. Each submission appends one such block, so a
		// field collects opinions in submission order.
		opStr="<div style = 'float:left;width:100%;text-align: left;'>"+opStr+"</div>"+
				"<div style = 'float:left;width:100%;text-align: right;'>"+SecUtils.getCurrUser().getName()+"<br/>"+formatter.format(new Date())+"</div>";
		if("拟办".equals(wr.getStepName())){
			if(StringUtils.isEmpty(sw.getYbopinion())){
				sw.setYbopinion(opStr);
			}else{
				sw.setYbopinion(sw.getYbopinion()+opStr);
			}
		}else if("部门办理".equals(wr.getStepName())){
			List<Role> roleList = securityMgr.roleService().findByUserId(SecUtils.getCurrUser().getId());
			Role role = opinionRole(roleList);
			if (role != null) {
				if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getBmopinion())){
							sw.setBmopinion(opStr);
						}else{
							sw.setBmopinion(sw.getBmopinion()+opStr);
						}
					}else if("科员".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getBlopinion())){
							sw.setBlopinion(opStr);
						}else{
							sw.setBlopinion(sw.getBlopinion()+opStr);
						}
					}else if("分管领导".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getFgldinstructions())){
							sw.setFgldinstructions(opStr);
						}else{
							sw.setFgldinstructions(sw.getFgldinstructions()+opStr);
						}
					}else if("局领导".equals(role.getName()) && "402881e44e86c26d014e86c8062b0004".equals(SecUtils.getCurrUser().getId())){
						if(StringUtils.isEmpty(sw.getLdinstructions())){
							sw.setLdinstructions(opStr);
						}else{
							sw.setLdinstructions(sw.getLdinstructions()+opStr);
						}
					}else{
						if(StringUtils.isEmpty(sw.getBlopinion())){
							sw.setBlopinion(opStr);
						}else{
							sw.setBlopinion(sw.getBlopinion()+opStr);
						}
					}
			}
			
			
		}else if("分管领导批示".equals(wr.getStepName())){
			if(StringUtils.isEmpty(sw.getFgldinstructions())){
				sw.setFgldinstructions(opStr);
			}else{
				sw.setFgldinstructions(sw.getFgldinstructions()+opStr);
			}
		}else if("领导批示".equals(wr.getStepName())){
			if(StringUtils.isEmpty(sw.getLdinstructions())){
				sw.setLdinstructions(opStr);
			}else{
				sw.setLdinstructions(sw.getLdinstructions()+opStr);
			}
		}else if("会办".equals(wr.getStepName())||"承办".equals(wr.getStepName())){
			if(StringUtils.isEmpty(sw.getOpinion())){
				sw.setOpinion(opStr);
			}else{
				sw.setOpinion(sw.getOpinion()+opStr);
			}
		}else if("文书处理".equals(wr.getStepName())){
			if(StringUtils.isEmpty(sw.getRemarks())){
				sw.setRemarks(opStr);
			}else{
				sw.setRemarks(sw.getRemarks()+opStr);
			}
		}else if("办理".equals(wr.getStepName())){
			List<Role> roleList = securityMgr.roleService().findByUserId(SecUtils.getCurrUser().getId());
			Role role = opinionRole(roleList);
			if (role != null) {
				if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getBmopinion())){
							sw.setBmopinion(opStr);
						}else{
							sw.setBmopinion(sw.getBmopinion()+opStr);
						}
					}else if("科员".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getBlopinion())){
							sw.setBlopinion(opStr);
						}else{
							sw.setBlopinion(sw.getBlopinion()+opStr);
						}
					}else if("分管领导".equals(role.getName())){
						if(StringUtils.isEmpty(sw.getFgldinstructions())){
							sw.setFgldinstructions(opStr);
						}else{
							sw.setFgldinstructions(sw.getFgldinstructions()+opStr);
						}
					}else if("局领导".equals(role.getName()) && "402881e44e86c26d014e86c8062b0004".equals(SecUtils.getCurrUser().getId())){
						if(StringUtils.isEmpty(sw.getLdinstructions())){
							sw.setLdinstructions(opStr);
						}else{
							sw.setLdinstructions(sw.getLdinstructions()+opStr);
						}
					}else{
						if(StringUtils.isEmpty(sw.getBlopinion())){
							sw.setBlopinion(opStr);
						}else{
							sw.setBlopinion(sw.getBlopinion()+opStr);
						}
					}
			}
			
			
		}
		// The record is saved before the engine call, so the appended opinion is stored even
		// though the task is completed later.
		sw = swService.save(sw);
		// Both branches record the caller's row the same way. Only the non-parallel case, and 领导批示
		// even when parallel, also removes the rows that getList returns for this step. This keeps
		// those rows while parallel branches are still open.
		if (isParallel&&!"领导批示".equals(wr.getStepName())) {
			saveDataPerm(id, SecUtils.getCurrUser().getId(),
					true, "sw", step, "ready");
		} else {
			saveDataPerm(id, SecUtils.getCurrUser().getId(),
					true, "sw", step, "ready");
			List<DataPermEntity> list = getList(id,
					"sw", step, true);
			if (list != null) {
				for (DataPermEntity dataPermEntity : list) {
					securityMgr.dataPermService().delete(
							new String[] { dataPermEntity.getId() });
				}
			}
		}
		// Leaving 登记 with a day count starts a deadline reminder. Any failure, including a
		// non-numeric days value, is only printed, and the submission goes on.
		if ("登记".equals(wr.getStepName())) {// 设置登记提醒
			if (!StringUtils.isEmpty(days)) {
				try {
					int daynum = Integer.parseInt(days.trim());// 处理天数		
					bltxService.saveEntity(SecUtils.getCurrUser().getId(), "start", 
							"", daynum, id,Constants.SHOUWEN);//start  表示起用提醒
				} catch (Exception e) {
					System.out.println("---------------------登记时限办提醒异常------------------------");
				}
			}
		}
		updateStatus(id, false, SecUtils.getCurrUser().getId());
		List<String> users = new ArrayList<String>();// 提交节点办理人员
		// usersStr is URL-decoded and split on commas. Each handler gets a visibility row and a
		// reminder whose text carries the title and Constants.SERVER_URL. An empty string still
		// yields one empty user entry.
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
		for (String user : strs) {
			users.add(user);
			saveDataPerm(id, user, false, "sw",
					step, "ready");
			inserttx(
					days,
					user,
					step,
					new StringBuilder("有一条待办收文需要处理，来文标题：")
							.append(sw.getTitle()).append(",[点击查看|")
							.append(
									Constants.SERVER_URL)
							.append("]").toString(),
					new StringBuilder("您有一条待办收文已超出办理期限，请尽快办理！来文标题：")
							.append(sw.getTitle()).toString(), id,
					Constants.SHOUWEN);
		}

		// The engine is told the next step, the handler list and the matched task id; if no work
		// item matched, the task id is null.
		info.setNextStep(step);
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());

		info.setBizName("审核过的收文记录");
		wfClient.complete(info);

		return success();
	}

	/**
	 * 打回收文
	 * 
	 * @param id
	 * @param opStr
	 * @param step
	 * @param usersStr
	 * @param days
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/back")
	@ResponseBody
	public WebJsonResult back(
			@RequestParam(value = "id", required = true) String id,
			@RequestParam(value = "opStr", required = true) String opStr,
			@RequestParam(value = "step", required = true) String step,
			@RequestParam(value = "usersStr", required = true) String usersStr,
			@RequestParam(value = "days", required = false) String days)
			throws UnsupportedEncodingException {
		// Returns a record to the step chosen by the user. It always takes the caller's first work
		// item, which must exist.
		WorkItem wr = wfClient.queryWorkItemInfo(id,
				securityMgr.getCurrUser().getId()).get(0);
        SwEntity sw=swService.findOne(id);
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		// The opinion is only URL-decoded here and is not written into any record field; it
		// travels only as the engine's handle remark, with result "退回".
		if (!StringUtils.isEmpty(opStr)) {
			opStr = URLDecoder.decode(opStr, "utf-8");
		}
		info.setHandleRemark(opStr);
		info.setHandleResult("退回");

		sw = swService.save(sw);

		// Records the caller's row and marks the status with the returning flag set to true,
		// unlike submit.
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true,
				"sw", step, "ready");
		updateStatus(id, true, SecUtils.getCurrUser().getId());

        // Removes every oper "1" row for this record across all users, which takes it off
        // everyone's pending list. This runs before the loop below, so only rows existing at this
        // point are affected.
        List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "sw");
        if(list!=null&&list.size()>0){
            for (DataPerm dataPerm : list) {
                if (dataPerm.getOper().equals("1")) {
                    securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
                }
            }
        }
		// Each target user named in usersStr gets a fresh row, then the task is completed toward
		// the chosen step with those users as handlers.
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");

		List<String> users = new ArrayList<String>();// 提交节点办理人员

		for (String user : strs) {
			users.add(user);
			saveDataPerm(id, user, false, "sw",
					step, "ready");

		}
		info.setNextStep(step);
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());
		info.setBizName("打回的收文记录");
		wfClient.complete(info);

		return success();
	}

	/**
	 * 编辑收文
	 * 
	 * @param id
	 * @param flag
	 * @param rflag
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping("/edit")
	public String edit(
			@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value = "rflag", required = false) String rflag,
			Model model, HttpServletRequest request) {

		// A blank id fails the assertion before any lookup runs.
		Assert.notBlank(id, "收文主键不能为空！");
		SwEntity sw = swService.findOne(id);
		
		// Only the first of the caller's work items supplies taskId and stepname to the form.
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id,
				SecUtils.getCurrUser().getId());
		if (wfList.size() > 0) {
			model.addAttribute("taskId", wfList.get(0).getTaskId());
			model.addAttribute("stepname", wfList.get(0).getStepName());
		}
		List<AccessoryEntity> acList = accessoryService.queryBySsidAndSstype(id,
		"sw");
		// acvo is set only when exactly one original file exists; acsize lets the page tell zero
		// from several.
		if(acList.size()==1){
			model.addAttribute("acvo", acList.get(0));
		}
		model.addAttribute("acsize", acList.size());
		List<DwEntity> codes = dwService.findDwByuserid(securityMgr.getCurrUser().getId());
		model.addAttribute("codeList", codes);

		// The raw entity goes to the model, unlike view, which passes a converted SwVo.
		model.addAttribute("sw", sw);

		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("morenswnum", 0);
		
		model.addAttribute("ty_sf", getComboxCodes("TY_SF"));
		// 获取菜单路径
		getMenuPath(request, model, null);
		return "swgl/dbsw/detail";
	}

	/**
	 * 查看收文
	 * 
	 * @param id
	 * @param flag
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping("/view")
	public String view(
			@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value = "rflag", required = false) String rflag,
			Model model, HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "cltype", required = false) String cltype) {

		// Shows a record with its opinion box. flag and yjflag tell the page what may be edited
		// and which opinion field the caller's text belongs to.
		Assert.notBlank(id, "收文主键不能为空！");
		User user = securityMgr.getCurrUser();
		SwEntity sw = swService.findOne(id);
		
		// The opinion box flag is always 1 here; print computes its own value per step.
		int opflag = 1;// 显示填写意见框
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, user.getId());
		if (wfList.size() > 0) {
			 WorkItem wr = wfList.get(0);
			
			
			model.addAttribute("stepname", wr.getStepName());
			model.addAttribute("taskId", wr.getTaskId());
			// Outside 登记, flag becomes "2" when rflag is "0" or when the caller is the assignee of
			// the first work item. Otherwise the requested flag is kept.
			if (!"登记".equals(wr.getStepName())) {
				if("0".equals(rflag)){
					flag="2";
				}else{
					if(user.getId().equals(wfList.get(0).getAssignee())){
						flag="2";
					}
				}
			}
			
			// yjflag names the opinion field the page should target: "1" for bmopinion, "2" for
			// blopinion, "3" for fgldinstructions and "4" for ldinstructions. It follows the same
			// role mapping that submit uses to write.
			String yjflag="";
			if("部门办理".equals(wr.getStepName())){
				List<Role> roleList = securityMgr.roleService().findByUserId(SecUtils.getCurrUser().getId());
				// Every role is checked in turn and each one overwrites yjflag, so the user's last
				// listed role decides. submit instead uses the role chosen by opinionRole.
				for (Role role : roleList) {
					if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
							yjflag="1";
						}else if("科员".equals(role.getName())){
							yjflag="2";
						}else if("分管领导".equals(role.getName())){
							yjflag="3";
						}else if("局领导".equals(role.getName()) && "402881e44e86c26d014e86c8062b0004".equals(SecUtils.getCurrUser().getId())){
							yjflag="4";
						}else{
							yjflag="2";
						}
				}
				
				
			}else if("办理".equals(wr.getStepName())){
				List<Role> roleList = securityMgr.roleService().findByUserId(SecUtils.getCurrUser().getId());
				for (Role role : roleList) {
					if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
							yjflag="1";
						}else if("科员".equals(role.getName())){
							yjflag="2";
						}else if("分管领导".equals(role.getName())){
							yjflag="3";
						}else if("局领导".equals(role.getName()) && "402881e44e86c26d014e86c8062b0004".equals(SecUtils.getCurrUser().getId())){
							yjflag="4";
						}else{
							yjflag="2";
						}
				}
				
				
			}else if("分管领导批示".equals(wr.getStepName())){
				yjflag="3";
			}else if("领导批示".equals(wr.getStepName())){
				yjflag="4";
			}
			model.addAttribute("yjflag", yjflag);
		}
		List<OpinionEntity> codes = opinionService.findOpinionByuserid(user.getId());
		SwVo vo = new SwVo();
		if (sw != null) {
			BeanUtils.copyProperties(sw, vo);
			vo.setSwdate(sw.getSwdate() == null ? null : sdf2.format(sw.getSwdate()));// 日期类型不同，不随copyProperties复制
		}
		List<AccessoryEntity> acList = accessoryService.queryBySsidAndSstype(id,
		"sw");
		if(acList.size()==1){
			model.addAttribute("acvo", acList.get(0));
		}
		model.addAttribute("acsize", acList.size());
		model.addAttribute("sw", vo);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("opflag", opflag);
		model.addAttribute("codeList", codes);
		model.addAttribute("cltype", cltype);
		model.addAttribute("ty_sf", getComboxCodes("TY_SF"));
		// 获取菜单路径
		getMenuPath(request, model, menuId);
		// qm previews the signature block (name, line break, date) that will go under a new
		// opinion.
		model.addAttribute("qm",securityMgr.getCurrUser().getName()+"<br/>"+sdf2.format(new Date()));
		return "swgl/dbsw/view";
	}
	
    /**
     * 收文打印页面
     * @param id
     * @param flag
     * @param rflag
     * @param model
     * @param request
     * @param menuId
     * @return
     */
    @RequestMapping("/print")
    public String print(@RequestParam(value = "id", required = false) String id,
                        @RequestParam(value = "flag", required = false) String flag,
                        @RequestParam(value = "rflag", required = false) String rflag,
                        Model model, HttpServletRequest request,
                        @RequestParam(value = "menuId", required = false) String menuId) {


        // Print view of a record. Unlike view, it reads work items without a user id and only
        // opens the opinion area on known steps.
        Assert.notBlank(id, "收文主键不能为空！");
        User user = securityMgr.getCurrUser();
        SwEntity sw = swService.findOne(id);

        int opflag = 0;
        List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, null);
        if (wfList.size() > 0) {
            WorkItem wr = wfList.get(0);
            model.addAttribute("stepname", wr.getStepName());
            model.addAttribute("taskId", wr.getTaskId());
            if (!"登记".equals(wr.getStepName())) {
                if ("0".equals(rflag)) {
                    flag = "2";
                } else {
                    if (user.getId().equals(wfList.get(0).getAssignee())) {
                        flag = "2";
                    }
                }
            }
            // opflag becomes 1 only for these seven step names. 登记 and unknown steps keep 0, and
            // so does a record with no work items.
            if ("拟办".equals(wr.getStepName())) {
                opflag = 1;
            } else if ("部门办理".equals(wr.getStepName())) {
                opflag = 1;
            } else if ("分管领导批示".equals(wr.getStepName())) {
                opflag = 1;
            } else if ("领导批示".equals(wr.getStepName())) {
                opflag = 1;
            } else if ("会办".equals(wr.getStepName())) {
                opflag = 1;
            } else if ("文书处理".equals(wr.getStepName())) {
                opflag = 1;
            } else if ("办理".equals(wr.getStepName())) {
                opflag = 1;
            }

        }

        List<OpinionEntity> codes = opinionService.findOpinionByuserid(user.getId());
        model.addAttribute("sw", sw);
        model.addAttribute("flag", flag);
        model.addAttribute("rflag", rflag);
        model.addAttribute("opflag", opflag);
        model.addAttribute("codeList", codes);

        model.addAttribute("ty_sf", getComboxCodes("TY_SF"));
        // 获取菜单路径
        getMenuPath(request, model, menuId);
        model.addAttribute("qm", securityMgr.getCurrUser().getName() + "<br/>" + sdf2.format(new Date()));
        return "swgl/dbsw/print";
    }

	/**
	 * 删除收文
	 * 
	 * @param ids
	 * @return
	 * @throws JsonProcessingException
	 */
	@RequestMapping("/delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	public WebJsonResult delete(
			@RequestParam("ids") String[] ids) throws JsonProcessingException {
		// Runs in two passes: every id is validated first, and only if all pass is anything
		// deleted. A single bad id blocks the whole batch.
		WebJsonResult wr = success();

		for (String id : ids) {
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(id, null);
			if (wlist != null && wlist.size() > 0) {
				// A record whose first work item is past 登记 cannot be deleted.
				if (!"登记".equals(wlist.get(0).getStepName())) {
					wr.setSuccess(false);
					wr.setMessage("流程中非登记环节不能删除");
				}
			}
			List<WorkItem> ulist = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
			// A record without a work item for the caller also blocks deletion. This check runs
			// only while no earlier failure is recorded.
			if (wr.isSuccess() && (ulist == null || ulist.isEmpty())) {
				wr.setSuccess(false);
				wr.setMessage("非本人待办的收文不能删除");
			}
		}
		if (wr.isSuccess()) {
			for (String id : ids) {
				// For each record: logical delete, removal of all its DataPerm rows, removal of
				// its "sw" attachments, then its task is closed with next step "_end".
				swService.logicDelete(id);
				final List<DataPerm> list = securityMgr.dataPermService()
						.findByBusskey(id);
				if (list.size() > 0 && list != null) {
					for (DataPerm dataPerm : list) {
						securityMgr.dataPermService().delete(
								new String[] { dataPerm.getId() });
					}
				}
				
				accessoryService.deleteBySsid(id, "sw");
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				// get(0) relies on the validation pass, which already required the caller to hold
				// a work item for every id.
				WorkItem workitem = wfClient.queryWorkItemInfo(id,
						SecUtils.getCurrUser().getId()).get(0);
				info.setTaskId(workitem.getTaskId());

				info.setBizName("删除的收文记录");
				info.setNextStep("_end");
				wfClient.complete(info);
			}
			return wr;
		} else {
			return wr;
		}

	}

	/**
	 * 原文编辑
	 * 
	 * @param page
	 * @param id
	 * @param flag
	 * @param rflag
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping("/yedit")
	public String yedit(SimplePageRequest page,
			@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value = "rflag", required = false) String rflag,
			Model model, HttpServletRequest request) {

		// Lists the record's original files (sstype "sw"), oldest first, excluding recordStatus 9.
		// id is captured by the anonymous Specification, so it must not be reassigned in this
		// method.
		Assert.notBlank(id, "收文主键不能为空！");
		Specification<AccessoryEntity> spec = new Specification<AccessoryEntity>() {

			public Predicate toPredicate(Root<AccessoryEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				list.add(cb
						.equal(root.get("ssid").as(String.class), id));
				list.add(cb.equal(root.get("sstype").as(String.class), "sw"));
				list.add(cb.notEqual(root.get("recordStatus").as(Integer.class),
						9));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		page.setSort("addDate");
		page.setOrder("asc");
		Page<AccessoryEntity> list = this.query.findAll(spec,
				this.toPageRequest(page), AccessoryEntity.class);
		List<AccessoryVo> voList = new ArrayList<AccessoryVo>();
		for (AccessoryEntity ac : list) {
			AccessoryVo vo = new AccessoryVo();
			if (ac != null) {
				BeanUtils.copyProperties(ac, vo);
				// Size in KB uses integer division: 1500 bytes gives "1", 800 bytes gives 0 and
				// shows "<1", and 1048576 gives "1024".
				vo.setWjdxKb(vo.getLength() / 1024<=0 ? "<1" : vo.getLength()/ 1024+"");
				voList.add(vo);
			}

		}

		// A single file is also exposed alone as AccessoryVo so the page can open it directly.
		if (voList.size() == 1) {
			model.addAttribute("AccessoryVo", voList.get(0));
		}
		model.addAttribute("vosize", voList.size());
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("filelist", voList);
		model.addAttribute("ssid",id);
		this.putPageInfo(model, page, list);
		// 获取菜单路径
		getMenuPath(request, model, null);
		return "swgl/dbsw/yuanwen";
	}
	
	/**
	 * 附件编辑
	 * 
	 * @param page
	 * @param id
	 * @param flag
	 * @param rflag
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping("/fujianedit")
	public String fujianedit(SimplePageRequest page,
			@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value = "rflag", required = false) String rflag,
			Model model, HttpServletRequest request) {

		// Same listing as yedit but for sstype "swfj". It also loads the original files and the
		// caller's current step for the page.
		Assert.notBlank(id, "收文主键不能为空！");
		Specification<AccessoryEntity> spec = new Specification<AccessoryEntity>() {

			public Predicate toPredicate(Root<AccessoryEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				list.add(cb
						.equal(root.get("ssid").as(String.class), id));
				list.add(cb.equal(root.get("sstype").as(String.class), "swfj"));
				list.add(cb.notEqual(root.get("recordStatus").as(Integer.class),
						9));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		page.setSort("addDate");
		page.setOrder("asc");
		Page<AccessoryEntity> list = this.query.findAll(spec,
				this.toPageRequest(page), AccessoryEntity.class);
		List<AccessoryVo> voList = new ArrayList<AccessoryVo>();
		for (AccessoryEntity ac : list) {
			AccessoryVo vo = new AccessoryVo();
			if (ac != null) {
				BeanUtils.copyProperties(ac, vo);
				vo.setWjdxKb(vo.getLength() / 1024<=0 ? "<1" : vo.getLength()/ 1024+"");
				voList.add(vo);
			}

		}

		// acvo and acsize here describe the "sw" originals, not the "swfj" attachments listed
		// above.
		List<AccessoryEntity> acList = accessoryService.queryBySsidAndSstype(id,
		"sw");
		if(acList.size()==1){
			model.addAttribute("acvo", acList.get(0));
		}
		
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id,
				SecUtils.getCurrUser().getId());
		if (wfList.size() > 0) {
			model.addAttribute("stepname", wfList.get(0).getStepName());
		}
		
		model.addAttribute("acsize", acList.size());
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("filelist", voList);
		model.addAttribute("ssid",id);
		this.putPageInfo(model, page, list);
		// 获取菜单路径
		getMenuPath(request, model, null);
		return "swgl/dbsw/fujian";
	}
	

	/**
	 * 收文原文保存
	 * 
	 * @param ssid
	 * @param flag
	 * @param rflag
	 * @param file
	 * @param model
	 * @return
	 */
	@RequestMapping("/saveFile")
	@ResponseBody
	public WebJsonResult saveFile(
			@RequestParam(value = "ssid", required = false) String ssid,
			@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value = "rflag", required = false) String rflag,
			@RequestParam("file") MultipartFile file, Model model) {
		WebJsonResult wr = success();
		// The limit is UPLOAD_FILE_SIZE megabytes in bytes; for example, 10 gives 10485760. A
		// larger file is refused with a message and is not stored.
		if(file.getSize()>1024*1024*GlobalData.UPLOAD_FILE_SIZE)
		{
			wr.setSuccess(false);
			wr.setMessage(new StringBuilder("附件大小不能超过").append(GlobalData.UPLOAD_FILE_SIZE).append("M!").toString());
		}
		else{
			// Stored as an original file (sstype "sw") of record ssid, and ssid is returned for
			// the client to reuse.
			accessoryService.saveFile(ssid, file, "sw");

		    wr.setAttr("ssid", ssid);
		}
	

		model.addAttribute("ssid", ssid);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);

		return wr;
	}
	
	/**
	 * 收文附件保存
	 * 
	 * @param ssid
	 * @param flag
	 * @param rflag
	 * @param file
	 * @param model
	 * @return
	 */
	@RequestMapping("/saveFjFile")
	@ResponseBody
	public WebJsonResult saveFjFile(
			@RequestParam(value = "ssid", required = false) String ssid,
			@RequestParam(value = "flag", required = false) String flag,
			@RequestParam(value = "rflag", required = false) String rflag,
			@RequestParam("file") MultipartFile file, Model model) {
		WebJsonResult wr = success();
		if(file.getSize()>1024*1024*GlobalData.UPLOAD_FILE_SIZE)
		{
			wr.setSuccess(false);
			wr.setMessage(new StringBuilder("附件大小不能超过").append(GlobalData.UPLOAD_FILE_SIZE).append("M!").toString());
		}
		else{
			// Same as saveFile, but the file is stored as an attachment with sstype "swfj".
			accessoryService.saveFile(ssid, file, "swfj");

		    wr.setAttr("ssid", ssid);
		}
	

		model.addAttribute("ssid", ssid);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);

		return wr;
	}
	
	/**
	 * 判断是否是流程最后一步
	 * 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping("/isLastStep")
	@ResponseBody
	public WebJsonResult isLastStep(
			@RequestParam(value = "taskId", required = false) String taskId,
			@RequestParam(value = "wfid", required = false) String wfid,
			@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "opStr", required = true) String opStr,
			@RequestParam(value = "sfjs", required = true) String sfjs,
			Model model) {
		
		// Decides whether the current task ends or completes here. A false success with a message
		// means this call has already completed the task; the untouched success result means
		// nothing was done. Any exception is reported as failure.
		WebJsonResult wr = success();
		
		try {
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			
			// Requires the security manager to be a DefaultSecurityMgr. A different type throws a
			// ClassCastException, which lands in the catch below.
			DefaultSecurityMgr dsm = (DefaultSecurityMgr) this.securityMgr;  
			
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
			
			SwEntity sw = swService.findOne(id);
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd ");
			if (!StringUtils.isEmpty(opStr)) {
				opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"))+ "&nbsp;&nbsp;";
			} else {
				opStr = "";
			}
			// Configuration type "2" ends the process at once with "_end". No opinion is stored;
			// the caller's row is recorded with no step, the getList rows for this task key are
			// deleted, and the status is updated.
			if("2".equals(config.getType())){
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				info.setTaskId(taskId);

				info.setBizName("结束的收文记录");
				info.setHandleRemark("");
				info.setHandleResult("通过");
				info.setNextStep("_end");
				wfClient.complete(info);
				wr.setSuccess(false);
				saveDataPerm(id, SecUtils.getCurrUser().getId(),
						true, "sw", null, null);
				
				List<DataPermEntity> list = getList(id,"sw", config.getTaskKey(), false);
				if (list != null) {
					for (DataPermEntity dataPermEntity : list) {
						securityMgr.dataPermService().delete(
								new String[] { dataPermEntity.getId() });
					}
				}
				updateStatus(id, false, SecUtils.getCurrUser().getId());

				return wr;
				
			}else{
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				
				List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, SecUtils
						.getCurrUser().getId());
				boolean isParallel = false;
				WorkItem wrs = new WorkItem();
				// Takes the first of the caller's work items with this taskId. If none matches,
				// wrs stays an empty WorkItem and isParallel stays false.
				for (WorkItem workItem : wfList) {
					if (taskId.equals(workItem.getTaskId())) {
						isParallel = workItem.isParallel();
						wrs=workItem;
						break;
					}
				}
				
				// In a parallel step or on the last task, unless the user chose to end (sfjs
				// "js"), it returns the untouched success result. The record and the task are left
				// unchanged, and the client carries on with its normal submit.
				if(isParallel||node.getLastTask()){// 并行或最后环节且未选择结束时直接返回
					if(!"js".equals(sfjs)){ 
						return wr;
					}
				}
				// From here the opinion handling matches submit: escape, wrap into divs, then
				// append to the field chosen by step name or role.
				info.setHandleRemark(opStr);
				info.setHandleResult("通过");
				opStr="<div style = 'float:left;width:100%;text-align: left;'>"+opStr+"</div>"+
						"<div style = 'float:left;width:100%;text-align: right;'>"+SecUtils.getCurrUser().getName()+"<br/>"+formatter.format(new Date())+"</div>";
				if("拟办".equals(wrs.getStepName())){
					if(StringUtils.isEmpty(sw.getYbopinion())){
						sw.setYbopinion(opStr);
					}else{
						sw.setYbopinion(sw.getYbopinion()+opStr);
					}
				}else if("部门办理".equals(wrs.getStepName())){
					List<Role> roleList = securityMgr.roleService().findByUserId(SecUtils.getCurrUser().getId());
					Role role = opinionRole(roleList);
					if (role != null) {
						if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
								if(StringUtils.isEmpty(sw.getBmopinion())){
									sw.setBmopinion(opStr);
								}else{
									sw.setBmopinion(sw.getBmopinion()+opStr);
								}
							}else if("科员".equals(role.getName())){
								if(StringUtils.isEmpty(sw.getBlopinion())){
									sw.setBlopinion(opStr);
								}else{
									sw.setBlopinion(sw.getBlopinion()+opStr);
								}
							}else if("分管领导".equals(role.getName())){
								if(StringUtils.isEmpty(sw.getFgldinstructions())){
									sw.setFgldinstructions(opStr);
								}else{
									sw.setFgldinstructions(sw.getFgldinstructions()+opStr);
								}
							}else if("局领导".equals(role.getName()) && "402881e44e86c26d014e86c8062b0004".equals(SecUtils.getCurrUser().getId())){
								if(StringUtils.isEmpty(sw.getLdinstructions())){
									sw.setLdinstructions(opStr);
								}else{
									sw.setLdinstructions(sw.getLdinstructions()+opStr);
								}
							}else{
								if(StringUtils.isEmpty(sw.getBlopinion())){
									sw.setBlopinion(opStr);
								}else{
									sw.setBlopinion(sw.getBlopinion()+opStr);
								}
							}
					}				
				}else if("分管领导批示".equals(wrs.getStepName())){
					if(StringUtils.isEmpty(sw.getFgldinstructions())){
						sw.setFgldinstructions(opStr);
					}else{
						sw.setFgldinstructions(sw.getFgldinstructions()+opStr);
					}
				}else if("领导批示".equals(wrs.getStepName())){
					if(StringUtils.isEmpty(sw.getLdinstructions())){
						sw.setLdinstructions(opStr);
					}else{
						sw.setLdinstructions(sw.getLdinstructions()+opStr);
					}
				}else if("会办".equals(wrs.getStepName())){
					if(StringUtils.isEmpty(sw.getOpinion())){
						sw.setOpinion(opStr);
					}else{
						sw.setOpinion(sw.getOpinion()+opStr);
					}
				}else if("承办".equals(wrs.getStepName())){
					if(StringUtils.isEmpty(sw.getOpinion())){
						sw.setOpinion(opStr);
					}else{
						sw.setOpinion(sw.getOpinion()+opStr);
					}
				}else if("文书处理".equals(wrs.getStepName())){
					if(StringUtils.isEmpty(sw.getRemarks())){
						sw.setRemarks(opStr);
					}else{
						sw.setRemarks(sw.getRemarks()+opStr);
					}
				}else if("办理".equals(wrs.getStepName())){
					List<Role> roleList = securityMgr.roleService().findByUserId(SecUtils.getCurrUser().getId());
					Role role = opinionRole(roleList);
					if (role != null) {
						if("科长".equals(role.getName())||"综合科副科长".equals(role.getName())||"综合科科长".equals(role.getName())){
								if(StringUtils.isEmpty(sw.getBmopinion())){
									sw.setBmopinion(opStr);
								}else{
									sw.setBmopinion(sw.getBmopinion()+opStr);
								}
							}else if("科员".equals(role.getName())){
								if(StringUtils.isEmpty(sw.getBlopinion())){
									sw.setBlopinion(opStr);
								}else{
									sw.setBlopinion(sw.getBlopinion()+opStr);
								}
							}else if("分管领导".equals(role.getName())){
								if(StringUtils.isEmpty(sw.getFgldinstructions())){
									sw.setFgldinstructions(opStr);
								}else{
									sw.setFgldinstructions(sw.getFgldinstructions()+opStr);
								}
							}else if("局领导".equals(role.getName()) && "402881e44e86c26d014e86c8062b0004".equals(SecUtils.getCurrUser().getId())){
								if(StringUtils.isEmpty(sw.getLdinstructions())){
									sw.setLdinstructions(opStr);
								}else{
									sw.setLdinstructions(sw.getLdinstructions()+opStr);
								}
							}else{
								if(StringUtils.isEmpty(sw.getBlopinion())){
									sw.setBlopinion(opStr);
								}else{
									sw.setBlopinion(sw.getBlopinion()+opStr);
								}
							}
					}
				}
				swService.save(sw);
				
				saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "sw", null, "ready");
				updateStatus(id, false, SecUtils.getCurrUser().getId());
				
				// An empty next step and null handlers leave the routing to the engine.
				info.setNextStep("");
				
				List<String> users = null;// 提交节点办理人员
				info.setHandlers(users);
				info.setTaskId(wrs.getTaskId());

				info.setBizName("审核过的收文记录");
				WfResult wf=wfClient.complete(info);
				
				// When the user chose to end on a last task and the engine reports a next task,
				// its first assignee gets a visibility row and a reminder for this node's task
				// key.
				if("js".equals(sfjs)){// 选择结束时把待办交给下一环节的办理人
					if(node.getLastTask()&&wf.getNextInfo().size()>0){
						String touserid = ((NextTask) wf.getNextInfo().get(0)).getAssignee();
						saveDataPerm(id,touserid, false, "sw", node.getTaskKey(), "ready");
						inserttx(null, touserid, node.getTaskKey(), 
								new StringBuilder("有一条待办收文需要处理，来文标题：").append(sw.getTitle()).append(",[点击查看|")
								.append(Constants.SERVER_URL).append("]").toString(), 
								new StringBuilder("您有一条待办收文已超出办理期限，请尽快办理！来文标题：").append(sw.getTitle()).toString()
								, id, Constants.SHOUWEN);
					}
				}
				
				// success is set to false with "审核成功" so the client knows the task was completed
				// here and must not submit again.
				wr.setAttr("cltype", isParallel);
				wr.setSuccess(false);
				wr.setMessage("审核成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
			wr.setSuccess(false);
			// isTaskGone picks the message "流程已退回！" or "操作失败！", depending on whether the task
			// still exists.
			wr.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
		}

		return wr;
	}

	/**
	 * 初始化生成正文
	 * 
	 * @param model
	 * @param id
	 * @param flag
	 * @param rflag
	 * @param stepname
	 * @param request
	 * @return
	 * @throws JsonProcessingException
	 */
	@RequestMapping("/zwview")
	public String zwview(Model model, String id, String flag, String rflag,
			@RequestParam(value = "stepname", required = false) String stepname,
			HttpServletRequest request) throws JsonProcessingException {

		// Opens the body editor page. Only echoes the parameters and does no lookups.
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("swid", id);	
		if(!StringUtils.isEmpty(stepname)){			
			try {
				// Re-decodes stepname by taking its ISO-8859-1 bytes as UTF-8. This assumes the
				// container decoded the query parameter as ISO-8859-1.
				stepname = new String(stepname.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
		}else{
			stepname ="";
		}
		model.addAttribute("stepname", stepname);
		
		// 获取菜单路径
		getMenuPath(request, model, null);
		return "swgl/dbsw/zw";
	}
	
	/**
	 * 判断正文是否存在
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping("/iszwexist")
	@ResponseBody
	public WebJsonResult iszwexist(@RequestParam(value = "id", required = true) String id,
	
			Model model) {

		// Reports whether a body file (sstype "swzw") exists, with what the editor needs to open
		// it.
		List<AccessoryEntity> list = accessoryService.queryBySsidAndSstype(id,
				"swzw");// 查询正文

		WebJsonResult wr = success();
		if (list != null && list.size() > 0) {
			SwEntity sw = swService.findOne(id);
			//查询意见
			List<WorkItem> list1 = wfClient.queryHistoryWorkItemInfo(id);
			// ismark is "1" only when the history holds more than one work item; a null or
			// single-item history gives "0".
			if(list1 != null){
				if(list1.size()>1)
				{
					wr.setAttr("ismark", "1");
				}else{
					wr.setAttr("ismark", "0");
				}
			}else{
				wr.setAttr("ismark", "0");
			}
			// Only the first body file is described, and the filename is its name plus "." plus
			// its suffix.
			wr.setAttr("fid", list.get(0).getId());
			wr.setAttr("title", sw.getTitle());
			wr.setAttr("bh", sw.getNo());
			wr.setAttr("copyto", "");
			wr.setAttr("zsdw", "");
			wr.setAttr("filename", list.get(0).getName() + "." + list.get(0).getSuffix());
			wr.setAttr("suc", list.get(0).getSuffix());
		} else {
			wr.setSuccess(false);
		}

		return wr;
	}
	
	@RequestMapping("/zw")
	@ResponseBody
	public WebJsonResult zw(@RequestParam(value = "id", required = true) String id,
			@RequestParam(value = "tag", required = false) String tag,

			Model model, HttpServletRequest request)
			throws IOException {

		// Replaces the record's body with a fresh copy of a template. Only the first existing body
		// is deleted before the new one is saved.
		List<AccessoryEntity> list = accessoryService.queryBySsidAndSstype(id,
				"swzw");// 查询正文
		if (list != null && list.size() > 0) {
			accessoryService.delete(list.get(0));
		}
		File f = null;
		String filename = "";
		String suc = "doc";
		if (tag == null) {
			tag = "";
		}
		// tag "01" to "09" selects <tag>.doc under static/template in the web root, together with
		// a display name. A null or unknown tag falls back to 01.doc. The suffix is always "doc".
		if (tag.equals("01")) {
			f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");// 获得模板
			filename = "厅港口局发文模板（下行文、平行文）";
			suc = "doc";
		} else if(tag.equals("02")){
			f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");// 获得模板
			filename = "厅港口局发文模板（上行文）";
			suc = "doc";
		}else if(tag.equals("03")){
			f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");// 获得模板
			filename = "中共厅港口局党组发文模板";
			suc = "doc";
		}else if(tag.equals("04")){
			f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");// 获得模板
			filename = "中共厅港口局党组厅港口局联合发文模板（下行文）";
			suc = "doc";
		}else if(tag.equals("05")){
			f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");// 获得模板
			filename = "厅港口局发文模板（局务会议纪要）";
			suc = "doc";
		}else if(tag.equals("06")){
			f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");// 获得模板
			filename = "厅港口局发文模板（专题会议纪要）";
			suc = "doc";
		}else if(tag.equals("07")){
			f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");// 获得模板
			filename = "江苏省机关单位发电";
			suc = "doc";
		}else if(tag.equals("08")){
			f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");// 获得模板
			filename = "签报模板";
			suc = "doc";
		}else if(tag.equals("09")){
			f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");// 获得模板
			filename = "厅港口局便函";
			suc = "doc";
		}else{
			f = new File(request.getServletContext().getRealPath("/") + "//static//template//01.doc");// 获得模板
			filename = "厅港口局发文模板（下行文、平行文）";			
			suc = "doc";
		}
	
		byte[] data = null;
		// The template is read whole in 1024-byte chunks. The file must exist: otherwise data
		// stays null and data.length below throws.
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
		BlobEntity blob = new BlobEntity();
		blob.setValue(data);
		accessoryEntity.setContent(blob);
		accessoryEntity.setSstype("swzw");
		accessoryEntity.setSsid(id);
		accessoryEntity.setLength(data.length);
		accessoryEntity.setName(filename);
		accessoryEntity.setSuffix(suc);
		// The saved entity supplies the new id returned as fid, along with the record's title and
		// number.
		accessoryEntity = accessoryService.save(accessoryEntity);
		WebJsonResult wr = success();
		SwEntity sw = swService.findOne(id);
		wr.setAttr("title", sw.getTitle());
		wr.setAttr("bh", sw.getNo());
		wr.setAttr("copyto", "");
		wr.setAttr("zsdw", "");
		wr.setAttr("fid", accessoryEntity.getId());
		wr.setAttr("filename", filename + "." + suc);
		wr.setAttr("suc", suc);
		
		return wr;
	}

	// 电子文件传输接口：档案系统（LAMS）数据库的驱动、地址、用户、密码和归档文件目录，见application.properties
		// 定义DBMS驱动
		@Value("${lams.driver}")
		String driverName;
		// 定义数据库连接
		@Value("${lams.url}")
		String dbURL;
		// 定义登录用数据库的用户名
		@Value("${lams.username}")
		String userName;

		// 定义登录用数据库的密码
		@Value("${lams.password}")
		String userPwd;
		/**
		 * Root directory for archived files. gd appends the current day (yyyyMMdd) and the
		 * business key to it.
		 */
		@Value("${lams.swgd}")
		String swgdDir;

		// 定义数据库连接对象
		Connection dbConn = null;

		/**
		 * Connection state kept in instance fields rather than locals. gd sets it and close()
		 * releases it, which is why gd is synchronized on the controller.
		 */
		Statement ste;

		ResultSet rs;
	/**
	 * 批量归档
	 * @param businesskeys
	 * @return
	 */
	@RequestMapping("/gd")
	@ResponseBody
	public synchronized WebJsonResult gd(@RequestParam(value = "businesskeys", required = false) String businesskeys) {
		
		WebJsonResult wr=success();
		// businesskeys is a comma-separated list of record ids.
		String[] bks = businesskeys.split(",");
		
		try {
			// Loads the configured JDBC driver and opens one connection for the whole batch, which
			// close() releases in the finally block.
			Class.forName(driverName);
			dbConn = DriverManager.getConnection(dbURL, userName,
				userPwd);
			System.out.println("Connection Successful!");
			ste = dbConn.createStatement();
			for (String businesskey : bks) {
				SwEntity sw = swService.findOne(businesskey);
				if (!StringUtils.isEmpty(sw)) {
					// Originals ("sw") come first and attachments ("swfj") after them, so each
					// file's position j in the combined list decides its label.
					List<AccessoryEntity> swList = accessoryService.queryBySsidAndSstype(businesskey, "sw");
					List<AccessoryEntity> swfjList = accessoryService.queryBySsidAndSstype(businesskey, "swfj");
					
					List<AccessoryEntity> swallList = new ArrayList<>();
					for (AccessoryEntity ac : swList) {
						swallList.add(ac);
					}
					for (AccessoryEntity ac : swfjList) {
						swallList.add(ac);
					}
					if(swallList.size()>0){
						try {
							Date currentTime = new Date();  
						    //时间格式化  
						    SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");  
						    String  urldate = new SimpleDateFormat("yyyyMMdd").format(currentTime);
						    String cwrq = formatter.format(currentTime);
						    String swdate = formatter.format(sw.getSwdate());
							// The target directory is <swgdDir><yyyyMMdd>/<businesskey>/ and is
							// created with any missing parents.
							String qwbsurl = swgdDir + urldate + "/" + businesskey + "/";//年月日加文件
							File file =null;
							file=new File(qwbsurl);
							    //如果文件夹不存在则创建  
							    if  (!file .exists()  && !file .isDirectory())      
							    {       
							        file .mkdirs();    
							    }
							    for(int j=0;j<swallList.size();j++){
							    	AccessoryEntity ac = swallList.get(j);
							    	// Each file is written as <accessory id>.<suffix> in that
							    	// directory, and the full path goes into the qwbs column.
							    	String qwbs = qwbsurl + ac.getId() + "." + ac.getSuffix();
									FileOutputStream outputStream = new FileOutputStream(qwbs);
								    outputStream.write(ac.getContent().getValue());
								    outputStream.close();
								   
									// A new lsh is taken for every file, not once per record, and
									// it is also saved in GdlshEntity below.
									String lsh = swService.queryLsh("S", "S");
									int pages = 0;
									// A page count below 0 from GetPDFPages stops the whole batch
									// immediately and returns failure. The finally block still
									// closes the connection.
									if ("pdf".equals(ac.getSuffix().toLowerCase())) {
										pages = GetPDFPages(qwbs);
										if (pages < 0) {
											wr.setSuccess(false);
											wr.setMessage("获取PDF文档页数异常！");
											return wr;
										}
									} else if ("doc".equals(ac.getSuffix().toLowerCase())
											|| "docx".equals(ac.getSuffix().toLowerCase())) {
										// Word files are tried as OOXML first, then as the older
										// binary format. If both fail, the batch stops with a
										// failure.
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
									} else {
										// Files of any other type count as one page.
										pages = 1;
									}
									String sql = "";
									String no = "";//发文号
									if(StringUtils.isEmpty(sw.getNo())){
										no = "";
									}else{
										no = sw.getNo();
									}
									// 文号、标题、收文号、全文标识以参数方式传入
									if ("sw".equals(ac.getSstype().toLowerCase())) {
										sql = "insert into wscl_sw"
														+ "(wjlyfl,mj,zrz,wh,tm,cwrq,ztc,fs,ys,swrq,swh,swz,zbjg,xbjg,ajh,bgqx,bz,ljbz,lsh,yh,qwbs) "
														+ "values("
														+ "'（B3）省市县业务来文"
														+ "','','',?,?,'"
														+ cwrq
														+ "','',1,"
														+ pages + ",'"
														+ swdate + "',?"
														+ ",'','','','','','收文原文-"+(j+1)+"','','" + lsh + "',0,?)";
									} else if ("swfj".equals(ac.getSstype().toLowerCase())) {
										sql = "insert into wscl_sw"
											+ "(wjlyfl,mj,zrz,wh,tm,cwrq,ztc,fs,ys,swrq,swh,swz,zbjg,xbjg,ajh,bgqx,bz,ljbz,lsh,yh,qwbs) "
											+ "values("
											+ "'（B3）省市县业务来文"
											+ "','','',?,?,'"
											+ cwrq
											+ "','',1,"
											+ pages + ",'"
											+ swdate + "',?"
											+ ",'','','','','','收文附件-"+(j+1)+"','','" + lsh + "',0,?)";
									}
									PreparedStatement ps = dbConn.prepareStatement(sql);
									try {
										// Placeholders take, in order: the document number (""
										// when empty), the title, swnum from index 5 onward, and
										// the file path. swnum must be at least 5 characters long;
										// a 9-character value passes its last 4.
										ps.setString(1, no);
										ps.setString(2, String.valueOf(sw.getTitle()));
										ps.setString(3, sw.getSwnum().substring(5, sw.getSwnum().length()));
										ps.setString(4, qwbs);
										ps.executeUpdate();
									} finally {
										ps.close();
									}
									// isgd is set to "1" and saved after each file's row is
									// inserted, so a record counts as archived as soon as one file
									// goes through.
									sw.setIsgd("1");
									sw=swService.save(sw);
									//保存档号...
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
							}catch(FileNotFoundException e2){
								wr.setSuccess(false);
								wr.setMessage("归档失败！");
								e2.printStackTrace();
							}catch(IOException e2){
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
		} finally {
			    close();
		}
		
		return wr;
	}
	
	/**
	 * Closes the result set, statement and connection in that order, skipping null ones. Any
	 * exception is printed rather than thrown, so it never masks gd's result.
	 */
	public void close() {
		try {
			if (this.rs != null)
				this.rs.close();
			if (this.ste != null)
				this.ste.close();
			if (this.dbConn != null)
				this.dbConn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the page count stored in the OOXML extended properties (the document's metadata)
	 * rather than laying the document out. It throws for non-OOXML files, which is what sends gd
	 * to the older-format reader. revert() closes the package without saving.
	 */
	public static int GetWordPages07(String path)
			throws Exception {
				OPCPackage pkg = POIXMLDocument.openPackage(path);
				try {
				XWPFDocument docx = new XWPFDocument(pkg);
				int pages = docx.getProperties().getExtendedProperties().getUnderlyingProperties().getPages();
				int wordCount = docx.getProperties().getExtendedProperties().getUnderlyingProperties().getCharacters();
				System.out.println("pages="+pages+" wordCount="+wordCount);
				return pages;
				} finally {
					pkg.revert();
				}
			}
	
	/**
	 * Returns -1 when the PDF cannot be loaded, and gd treats any negative value as failure. The
	 * document is closed in every case.
	 */
	public static int GetPDFPages(String pdfpath) {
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
	
	/**
	 * Reads the page count from the binary Word file's summary information, which is metadata
	 * written by the authoring application. The stream is always closed.
	 */
	public static int GetWordPages93(String path)
			throws Exception {
		FileInputStream in = new FileInputStream(path);
		try {
		WordExtractor doc = new WordExtractor(in);
		int pages = doc.getSummaryInformation().getPageCount();
		int wordCount = doc.getSummaryInformation().getWordCount();
		System.out.println("pages="+pages+" wordCount="+wordCount);
		return pages;
		} finally {
			in.close();
		}
	}	
	
}
