/*
 * Spring MVC controller under /dbqb that drives pending "qb" approval documents through a
 * workflow. It lists the documents the current user holds a ready permission row for and renders
 * the add, edit, view and print pages. It also saves a new document and starts its process,
 * advances or returns it, and deletes drafts. Documents are loaded through QbService, task state
 * comes from WorkFlowEngineClient work items, and visibility lives in data-permission rows keyed
 * by busskey and dataType "qb". submit and isLastStep share one rule: each approver's HTML-wrapped
 * opinion is appended to the QbEntity column chosen by the current step name. zw creates the
 * single body attachment (sstype "qbzw") that iszwexist later reports, so zw must run before
 * iszwexist can succeed.
 */
package com.xt.gkoa.qbgl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.entity.BlobEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.GlobalData;
import com.xt.gkoa.fwgl.service.FwbhService;
import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.qbgl.entity.QbEntity;
import com.xt.gkoa.qbgl.service.QbService;
import com.xt.gkoa.qbgl.vo.QbVo;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.org.entity.Org;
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
import java.io.IOException;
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
 * 待办签报流程控制层
 *   Controller
 *   待办签报流程相关请求的共通方法
 * 
 */
@Controller
@RequestMapping("/dbqb")
public class DbqbCtl extends BaseWebCtl {

	/**
	 * Supplies the current user, user and org lookups, and the data-permission service; isLastStep
	 * casts it to DefaultSecurityMgr to reach the workflow configuration service.
	 */
	@Autowired
	private SecurityMgr securityMgr;

	/**
	 * Runs the paged JPA Specification queries used by main and yedit.
	 */
	@Autowired
	private QueryService query;
	
	/**
	 * Workflow engine client; queryWorkItemInfo is called either with the current user's id or
	 * with null as the user, and complete is the final step of every state change here.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	
	/**
	 * Loads and saves QbEntity rows; edit also uses it to find the highest existing sequence
	 * number for a number prefix.
	 */
	@Autowired
	private QbService qbService;
	
	/**
	 * Stores uploaded attachments and the generated body document.
	 */
	@Autowired
	private AccessoryService accessoryService;
	
	/**
	 * Provides the current user's saved opinion phrases for the view and print pages.
	 */
	@Autowired
	private OpinionService opinionService;
	
	/**
	 * Used only by submit, at the "拟稿" step, to register a deadline reminder.
	 */
	@Autowired
	private BltxService bltxService;
	
	@Autowired
	private FwbhService fwbhService;

	/**
	 * 主页面
	 * @param page 页数
	 * @param model
	 * @param request
	 * @param menuId 菜单ID
	 * @param title 标题
	 * @param company 拟稿部门
	 * @param addTimeStart 起始时间
	 * @param addTimeEnd 结束时间
	 * @return
	 */
	@RequestMapping("/main")
	@RequiresPermissions("dbqb:main")
	public String main(SimplePageRequest page, Model model, HttpServletRequest request, @RequestParam(value = "menuId", required = false) String menuId, @RequestParam(value = "title", required = false) final String title,
			@RequestParam(value = "company", required = false) final String company, @RequestParam(value = "addTimeStart", required = false) final String addTimeStart,
			@RequestParam(value = "addTimeEnd", required = false) final String addTimeEnd) {
		// 查询属于自己的待办签报
		Specification<QbEntity> spec = new Specification<QbEntity>() {
			// The user id is read once, when the anonymous Specification is built on the request
			// thread, so toPredicate filters by the requesting user whenever it runs.
			final String uid = SecUtils.getCurrUser().getId();

			@Override
			public Predicate toPredicate(Root<QbEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				// Every filter below is ANDed at the end; blank parameters add nothing, which
				// leaves only the permission subquery as a restriction.
				List<Predicate> list = new ArrayList<Predicate>();
				if (!StringUtils.isEmpty(title)) {
					// Case-insensitive contains match: title "ab" becomes LIKE '%AB%' against
					// UPPER(title).
					list.add(cb.like(cb.upper(root.get("title").as(String.class)), new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
				}
				if (!StringUtils.isEmpty(company)) {
					list.add(cb.like(cb.upper(root.get("company").as(String.class)), new StringBuilder("%").append(company.toUpperCase()).append("%").toString()));
				}
				// Date filters work on whole days: the start date gets " 00:00:00 " appended and
				// the end date " 23:59:59 ". For a day D, both bounds therefore cover all of D.
				// parse(String) ignores the trailing space.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (!StringUtils.isEmpty(addTimeStart)) {// 起始时间
					try {
						list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(addTimeStart + " 00:00:00 ")));
					} catch (Exception e) {
						e.printStackTrace();
						// When a date cannot be parsed, cb.disjunction() (an always-false
						// predicate) is added, so the whole query returns no rows instead of
						// silently dropping that filter.
						list.add(cb.disjunction());
					}
				}
				if (!StringUtils.isEmpty(addTimeEnd)) {//结束时间
					try {
						list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(addTimeEnd + " 23:59:59 ")));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				
				// A document is listed only if an EXISTS subquery finds a DataPermEntity row with
				// busskey equal to its id, this user, text2 "ready", dataType "qb" and oper "1".
				// save() writes exactly such a row for the drafter.
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "qb"));
				subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
				subquery.where(subQueryPredicates.toArray(new Predicate[0]));
				list.add(cb.exists(subquery));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		// The sort is fixed to addDate descending, so newest first, whatever the incoming page
		// request asked for.
		page.setOrder("desc");
		page.setSort("addDate");
		Page<QbEntity> list = query.findAll(spec, toPageRequest(page), QbEntity.class);
		List<QbVo> voList = new ArrayList<QbVo>();
		for (QbEntity entity : list) {
			QbVo vo = new QbVo();
			// One workflow query runs per listed row. The first work item's step name becomes the
			// shown status; with no items, the status copied from the entity stays.
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);
				if (wlist != null && wlist.size() > 0) {
					vo.setStatus(wlist.get(0).getStepName());
				}
				// Shortens the title for the table: a 12-character title becomes its first 10
				// characters plus "...", while 10 or fewer are kept whole.
				if (vo.getTitle() != null && vo.getTitle().length() > 10) {
					vo.setCxtitle(vo.getTitle().substring(0, 10) + "...");
				} else {
					vo.setCxtitle(vo.getTitle());
				}
				if (vo.getCompany() != null && vo.getCompany().length() > 10) {
					vo.setCxcompany(vo.getCompany().substring(0, 10) + "...");
				} else {
					vo.setCxcompany(vo.getCompany());
				}
				voList.add(vo);
			}
		}
		model.addAttribute("list", voList);
		model.addAttribute("company", company);
		model.addAttribute("title", title);
		model.addAttribute("addTimeStart", addTimeStart);
		model.addAttribute("addTimeEnd", addTimeEnd);
		putPageInfo(model, page, list);
		// flag tells the page the current sort direction: 0 for descending, 1 otherwise.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		getMenuPath(request, model, menuId);
		return "qbgl/dbqb/main";
	}
	
	/**
	 * 添加页面
	 * @param model
	 * @param request
	 * @param menuId
	 * @return
	 */
	@RequestMapping("/add")
	@RequiresPermissions("dbqb:add")
	public String add(Model model, HttpServletRequest request, @RequestParam(value = "menuId", required = false) String menuId) {
		// bmList is set only when getOrgList returns a non-empty list, so the detail page must
		// cope with it being absent.
		List<Org> codes = getOrgList();
		if (codes != null && codes.size() > 0) {
			model.addAttribute("bmList", codes);
		}
		User user = securityMgr.getCurrUser();
		QbVo vo = new QbVo();
		// A new form is prefilled with the current user's org name as company and the user's name
		// as drafter.
		vo.setCompany(user.getOrgName());
		model.addAttribute("ngr", user.getName());
		model.addAttribute("qb", vo);
		getMenuPath(request, model, menuId);
		return "qbgl/dbqb/detail";
	}

	/**
	 * 组织树赋值
	 * @return
	 */
	public List<Org> getOrgList() {
		// Two-level lookup. It reads the valid orgs under pid "00" and keeps the id of the last
		// one not named "管理员", because the loop overwrites pid. It then returns that org's valid
		// children; with top-level [管理员, X], the result is X's children.
		List<Org> codes = securityMgr.orgService().findValidOrgsByPid("00");
		if (codes.size() > 0) {
			String pid = "";
			for (Org org : codes) {
				if (!"管理员".equals(org.getName())) {
					pid = org.getId();
				}
			}
			if (!StringUtils.isEmpty(pid)) {
				codes = securityMgr.orgService().findValidOrgsByPid(pid);
				return codes;
			} else {
				// null, not an empty list, is returned when every top-level org is named "管理员";
				// callers check for null.
				return null;
			}
		} else {
			// Also null when nothing exists under "00".
			return null;
		}
	}

	/**
	 * 编辑页面
	 * @param id 签报主键
	 * @param flag 操作类型
	 * @param rflag 退回标志
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping("/edit")
	public String edit(@RequestParam(value = "id", required = false) String id, @RequestParam(value = "flag", required = false) String flag, @RequestParam(value = "rflag", required = false) String rflag, Model model,
			HttpServletRequest request) {
		// A blank id fails here with the message; the document itself is then assumed to exist.
		Assert.notBlank(id, "收文主键不能为空！");
		QbEntity qb = qbService.findOne(id);
		// A missing number is normalised to "" so the length check in the numbering branch can
		// run.
		if (StringUtils.isEmpty(qb.getNo())) {
			qb.setNo("");
		}
		User ngr = securityMgr.userService().findById(qb.getAddUser());
		// Only the current user's work items are queried, so taskId reaches the page only when
		// this user holds a task.
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (wfList.size() > 0) {
			model.addAttribute("taskId", wfList.get(0).getTaskId());
			WorkItem wt = wfList.get(0);
			// A number is generated only at the "编号" step, and only while the stored number is
			// shorter than 9 characters, which counts as not yet assigned.
			if (wt != null && "编号".equals(wt.getStepName())) {
				if (qb.getNo().length() < 9) {
					User user = securityMgr.userService().findById(qb.getAddUser());
					if (user != null) {
						Org userOrg = securityMgr.orgService().findOne(user.getOrg());
						String str = "";
						if (userOrg != null) {
							// The drafter's org id selects the number prefix; for any other org,
							// str stays empty and no number is generated.
							if ("40289e0e4bc53c54014bc54941e90180".equals(userOrg.getId())) {
								str = "交港综签";
							} else if ("40289e0e4bc53c54014bc5496376018d".equals(userOrg.getId())) {
								str = "交港规签";
							} else if ("40289e0e4bc53c54014bc54986cf019a".equals(userOrg.getId())) {
								str = "交港务签";
							} else if ("40289e0e4bc53c54014bc549a96501a7".equals(userOrg.getId())) {
								str = "交港政签";
							} else if ("8a819eb251ebf9730151f6512ca00862".equals(userOrg.getId())) {
								str = "交港调签";
							}
						}
						SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
						String nf = yearFormat.format(new Date());
						// The lookup key is prefix-year-; a 4-character prefix and 4-digit year
						// give a key of length 10. findMaxBh receives 11 and 10, and its result
						// becomes the sequence number, or "1" when it is empty. The shown number
						// is then prefix〔year〕n号. save() turns that form back into the key format,
						// so both formats must stay in step.
						String bhflag = str + "-" + nf + "-";
						int bhlen = bhflag.length();
						String bh = "1";
						if (!StringUtils.isEmpty(str)) {
							Object bhmax = qbService.findMaxBh(bhflag, bhlen + 1, bhlen);
							if (!StringUtils.isEmpty(bhmax)) {
								bh = bhmax.toString();
							}
							str +=  "〔" + nf + "〕" + bh + "号";
							qb.setNo(str);
						}
					}
				}
			}
		}
		// The org list is loaded again for the department picker, on the same terms as in add.
		List<Org> codes = getOrgList();
		if (codes != null && codes.size() > 0) {
			model.addAttribute("bmList", codes);
		}
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("qb", qb);
		model.addAttribute("morenno", 0);
		// The drafter is looked up from addUser; the page shows that user's name, not the current
		// user's.
		model.addAttribute("ngr", ngr.getName());
		getMenuPath(request, model, null);
		return "qbgl/dbqb/detail";
	}

	/**
	 * 待办签报查看页面
	 * @param id 签报主键
	 * @param flag 操作类型
	 * @param rflag 退回标志
	 * @param model
	 * @param request
	 * @param menuId
	 * @param cltype
	 * @return
	 */
	@RequestMapping("/view")
	public String view(@RequestParam(value = "id", required = false) String id, @RequestParam(value = "flag", required = false) String flag, 
			@RequestParam(value = "rflag", required = false) String rflag, Model model, HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId, @RequestParam(value = "cltype", required = false) String cltype) {
		Assert.notBlank(id, "收文主键不能为空！");
		User user = securityMgr.getCurrUser();
		QbEntity qb = qbService.findOne(id);
		User ngr = securityMgr.userService().findById(qb.getAddUser());
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, user.getId());
		// opflag 1 shows the operation bar. It is set only when this user holds a work item whose
		// step is neither "拟稿" nor "编号".
		int opflag = 0;// 是否显示操作栏
		if (wfList.size() > 0) {
			WorkItem wr = wfList.get(0);
			model.addAttribute("stepname", wr.getStepName());
			model.addAttribute("taskId", wr.getTaskId());
			if (!"拟稿".equals(wr.getStepName()) && !"编号".equals(wr.getStepName())) {
				// flag becomes "2" when rflag is "0" or when this user is the item's assignee;
				// otherwise the requested flag is kept.
				if ("0".equals(rflag)) {
					flag = "2";
				} else if (user.getId().equals(wfList.get(0).getAssignee())) {
					flag = "2";
				}
				opflag = 1;
			}
		}
		// The current user's saved opinion phrases fill the opinion picker.
		List<OpinionEntity> codes = opinionService.findOpinionByuserid(user.getId());
		QbVo vo = new QbVo();
		if (qb != null) {
			// The entity is copied into a QbVo so the view works on a detached object.
			BeanUtils.copyProperties(qb, vo);
		}
		model.addAttribute("qb", vo);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("opflag", opflag);
		model.addAttribute("codeList", codes);
		model.addAttribute("ngr", ngr.getName());
		model.addAttribute("cltype", cltype);
		getMenuPath(request, model, menuId);
		// qm is the current user's name followed by the current time, formatted with the inherited
		// sdf2.
		model.addAttribute("qm", securityMgr.getCurrUser().getName() + sdf2.format(new Date()));
		return "qbgl/dbqb/view";
	}

	/**
	 * 签报打印页面
	 * @param id 签报主键
	 * @param flag 操作类型
	 * @param rflag 退回标志
	 * @param model
	 * @param request
	 * @param menuId
	 * @return
	 */
	@RequestMapping("/print")
	public String print(@RequestParam(value = "id", required = false) String id, @RequestParam(value = "flag", required = false) String flag, @RequestParam(value = "rflag", required = false) String rflag, Model model,
			HttpServletRequest request, @RequestParam(value = "menuId", required = false) String menuId) {
		Assert.notBlank(id, "收文主键不能为空！");
		User user = securityMgr.getCurrUser();
		QbEntity qb = qbService.findOne(id);
		User ngr = securityMgr.userService().findById(qb.getAddUser());
		// Unlike view, work items are queried with no user, and only "拟稿" keeps the operation bar
		// hidden, so the "编号" step counts as in progress here.
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, null);
		int opflag = 0;
		if (wfList.size() > 0) {
			WorkItem wr = wfList.get(0);
			model.addAttribute("stepname", wr.getStepName());
			model.addAttribute("taskId", wr.getTaskId());
			if (!"拟稿".equals(wr.getStepName())) {
				if ("0".equals(rflag)) {
					flag = "2";
				} else if (user.getId().equals(wfList.get(0).getAssignee())) {
					flag = "2";
				}
				opflag = 1;
			}
		}
		List<OpinionEntity> codes = opinionService.findOpinionByuserid(user.getId());
		model.addAttribute("qb", qb);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("opflag", opflag);
		model.addAttribute("codeList", codes);
		model.addAttribute("ngr", ngr.getName());
		getMenuPath(request, model, menuId);
		model.addAttribute("qm", securityMgr.getCurrUser().getName() + sdf2.format(new Date()));
		return "qbgl/dbqb/print";
	}

	/**
	 * 保存待办签报
	 * @param vo
	 * @return
	 */
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(QbEntity vo) {
		QbEntity qb = null;
		// For an existing id, only no, title and company are copied from the request; all other
		// stored fields, including the opinion columns, stay as they are.
		if (!StringUtils.isEmpty(vo.getId())) {
			qb = qbService.findOne(vo.getId());
			qb.setNo(vo.getNo());
			qb.setTitle(vo.getTitle());
			qb.setCompany(vo.getCompany());
			// bhflag is derived only when a number is given and no bhflag came with the request.
			// Spaces are removed, the brackets become "-" and "号" is dropped, so "P〔Y〕12号" turns
			// into "P-Y-12", the key format edit passes to findMaxBh.
			if (!StringUtils.isEmpty(vo.getNo()) && StringUtils.isEmpty(vo.getBhflag())) {
				String bh = vo.getNo();
				bh = bh.replaceAll(" ", "");
				bh = bh.replace("〔", "-");
				bh = bh.replace("〕", "-");
				bh = bh.replace("号", "");
				qb.setBhflag(bh);
			}
			qb = qbService.save(qb);
		} else {
			// The new entity is saved first so it has an id to serve as the workflow business key.
			qb = vo;
			qb = qbService.save(qb);
			// 启动流程
			WFStartInfo info = WebUtils.createWfStartInfo();
			// "qb" is the process definition key of the workflow started for every new document.
			info.setProcessDefinitionKey("qb");// qb为创建流程图中添加的key
			info.setBusinessKey(qb.getId());// 流程业务主键
			info.setBizName(qb.getTitle() + "-签报发起");
			wfClient.create(info);// 调用创建流程API
			// The drafter's permission row (oper "1", text1 "ng", text2 "ready", dataType "qb") is
			// exactly what main's subquery matches, so the new draft appears in the drafter's
			// list.
			DataPerm dp = new DataPermEntity();
			dp.setBusskey(qb.getId());
			dp.setUserId(SecUtils.getCurrUser().getId());
			dp.setOper("1");
			dp.setDataType("qb");
			dp.setText1("ng");
			dp.setText2("ready");
			securityMgr.dataPermService().save(dp);
		}
		WebJsonResult wr = success();
		wr.setAttr("id", qb.getId());
		return wr;
	}

/**
 * 提交
 * @param id 签报主键
 * @param opStr 操作信息
 * @param step 流程节点
 * @param usersStr 提交审核人
 * @param taskId 任务ID
 * @param days 时限
 * @return
 * @throws UnsupportedEncodingException
 */
@RequestMapping("/submit")
@ResponseBody
public WebJsonResult submit(@RequestParam(value = "id", required = true) String id, @RequestParam(value = "opStr", required = true) String opStr, @RequestParam(value = "step", required = true) String step,
		@RequestParam(value = "usersStr", required = true) String usersStr, @RequestParam(value = "taskId", required = true) String taskId, @RequestParam(value = "days", required = false) String days)
		throws UnsupportedEncodingException {
	SubmitInfo info = WebUtils.createWfSubmitInfo();
	QbEntity qb = qbService.findOne(id);
	List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
	boolean isParallel = false;
	WorkItem wr = new WorkItem();
	// The item whose taskId matches is taken from this user's items. If none matches, wr stays a
	// blank WorkItem, so no step branch below matches and its task id is what complete receives.
	for (WorkItem workItem : wfList) {
		if (taskId.equals(workItem.getTaskId())) {
			isParallel = workItem.isParallel();
			wr = workItem;
		}
	}
	// The opinion is URL-decoded and then HTML-escaped before being embedded in markup, with two
	// non-breaking spaces appended; an empty opinion becomes "". The escaped text without the
	// wrapper becomes the workflow remark.
	if (!StringUtils.isEmpty(opStr)) {
		opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
		opStr += "&nbsp;&nbsp;";
	} else {
		opStr = "";
	}
	info.setHandleRemark(opStr == null ? "" : opStr);
	info.setHandleResult("通过");
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
	// Each opinion is wrapped in two divs: the text left-aligned, and the signer's name with
	// today's date right-aligned.
	opStr = "<div style = 'float:left;width:100%;text-align: left;'>" + opStr + "</div><div style = 'float:left;width:100%;text-align: right;'>"
			+ SecUtils.getCurrUser().getName() + "<br/>" + formatter.format(new Date()) + "</div>";
	// The current step name picks the opinion column. An existing value is appended to, so each
	// approver's block accumulates in order; steps not listed, such as "拟稿", store nothing.
	if ("部门核稿".equals(wr.getStepName())) {
		if (StringUtils.isEmpty(qb.getBmopinion())) {
			qb.setBmopinion(opStr);
		} else {
			qb.setBmopinion(qb.getBmopinion() + opStr);
		}
	} else if ("会签".equals(wr.getStepName())) {
		if (StringUtils.isEmpty(qb.getHbopinion())) {
			qb.setHbopinion(opStr);
		} else {
			qb.setHbopinion(qb.getHbopinion() + opStr);
		}
	} else if ("领导批示".equals(wr.getStepName())) {
		if (StringUtils.isEmpty(qb.getLdopinion())) {
			qb.setLdopinion(opStr);
		} else {
			qb.setLdopinion(qb.getLdopinion() + opStr);
		}
	} else if ("办理".equals(wr.getStepName())) {
		if (StringUtils.isEmpty(qb.getBl())) {
			qb.setBl(opStr);
		} else {
			qb.setBl(qb.getBl() + opStr);
		}
	} else if ("文书处理".equals(wr.getStepName())) {
		if (StringUtils.isEmpty(qb.getWscl())) {
			qb.setWscl(opStr);
		} else {
			qb.setWscl(qb.getWscl() + opStr);
		}
	} else if ("清稿校对".equals(wr.getStepName())) {
		if (StringUtils.isEmpty(qb.getQgjd())) {
			qb.setQgjd(opStr);
		} else {
			qb.setQgjd(qb.getQgjd() + opStr);
		}
	} else if ("传阅".equals(wr.getStepName())) {
		if (StringUtils.isEmpty(qb.getCy())) {
			qb.setCy(opStr);
		} else {
			qb.setCy(qb.getCy() + opStr);
		}
	} else if ("归档".equals(wr.getStepName())) {
		if (StringUtils.isEmpty(qb.getGd())) {
			qb.setGd(opStr);
		} else {
			qb.setGd(qb.getGd() + opStr);
		}
	}
	qb = qbService.save(qb);
	// Both branches record the current user against step. Only when the task is not parallel are
	// the rows returned by getList(id, "qb", step, true) deleted as well.
	if (isParallel) {
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "qb", step, "ready");// 保存数据信息
	} else {
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "qb", step, "ready");// 保存数据信息
		List<DataPermEntity> list = getList(id, "qb", step, true);
		if (list != null) {
			for (DataPermEntity dataPermEntity : list) {
				securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
			}
		}
	}
	updateStatus(id, false, SecUtils.getCurrUser().getId());
	List<String> users = new ArrayList<String>();

	// usersStr is a URL-encoded, comma-separated list of user ids; "a,b" yields two handlers. Each
	// one gets a permission row and a reminder built from days.
	String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
	for (String userId : strs) {
		users.add(userId);
		saveDataPerm(id, userId, false, "qb", step, "ready");
		inserttx(days, userId, step, "有一条待办签报需要处理，文件标题：" + qb.getTitle() + ",[点击查看|" + Constants.SERVER_URL + "]", "您有一条待办签报已超出办理期限，请尽快办理！文件标题：" + qb.getTitle(), id, Constants.QIANBAO);
	}
	// At the "拟稿" step a numeric days value starts a deadline reminder for the submitter. A
	// non-numeric value only prints a line, and the submit still goes ahead.
	if ("拟稿".equals(wr.getStepName())) {
		if (!StringUtils.isEmpty(days)) {
			try {
				int daynum = Integer.parseInt(days.trim());
				bltxService.saveEntity(SecUtils.getCurrUser().getId(), "start", "", daynum, id, Constants.QIANBAO);
			} catch (Exception e) {
				System.out.println("---------------------签报拟稿时限办提醒异常------------------------");
			}
		}
	}
	// The workflow task is completed last, after the opinion, permissions and reminders have been
	// saved.
	info.setNextStep(step);
	info.setHandlers(users);
	info.setTaskId(wr.getTaskId());
	info.setBizName("审核过的签报记录");
	wfClient.complete(info);
	return success();
}

/**
 * 退回
 * 
 * @param id 签报主键
 * @param opStr 操作信息
 * @param step 流程节点
 * @param usersStr 退回人
 * @param days 退回时限
 * @return
 * @throws UnsupportedEncodingException
 */
@RequestMapping("/back")
@ResponseBody
public WebJsonResult back(@RequestParam(value = "id", required = true) String id, @RequestParam(value = "opStr", required = true) String opStr, @RequestParam(value = "step", required = true) String step,
		@RequestParam(value = "usersStr", required = true) String usersStr, @RequestParam(value = "days", required = false) String days) throws UnsupportedEncodingException {
	securityMgr.getCurrUser();
	QbEntity qb = qbService.findOne(id);
	SubmitInfo info = WebUtils.createWfSubmitInfo();
	// The first of this user's work items is used; with none, get(0) throws before anything is
	// saved.
	WorkItem wr = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);
	if (!StringUtils.isEmpty(opStr)) {
		// On a return the opinion is only URL-decoded. It is not escaped or stored in any opinion
		// column, and goes only into the workflow remark.
		opStr = URLDecoder.decode(opStr, "utf-8");
	}
	info.setHandleRemark(opStr);
	info.setHandleResult("退回");
	qb = qbService.save(qb);
	saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "qb", step, "ready");// 保存数据信息
	updateStatus(id, true, SecUtils.getCurrUser().getId());
	// Every oper "1" row for this document is removed, for all users, before rows are added for
	// the users it is returned to, so it leaves everyone else's pending list.
	List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "qb");
	if (list != null && list.size() > 0) {
		for (DataPerm dataPerm : list) {
			if (dataPerm.getOper().equals("1")) {
				securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
			}
		}
	}
	// The users it is returned to are parsed and given rows and reminders in the same way as in
	// submit.
	String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
	List<String> users = new ArrayList<String>();
	for (String userId : strs) {
		users.add(userId);
		saveDataPerm(id, userId, false, "qb", step, "ready");
		inserttx(days, userId, step, "有一条待办签报需要处理，文件标题：" + qb.getTitle() + ",[点击查看|" + Constants.SERVER_URL + "]", "您有一条待办签报已超出办理期限，请尽快办理！文件标题：" + qb.getTitle(), id, Constants.QIANBAO);
	}
	info.setNextStep(step);
	info.setTaskId(wr.getTaskId());
	info.setHandlers(users);
	info.setBizName("打回的签报记录");
	wfClient.complete(info);
	return success();
}

/**
 * 删除待办签报
 * @param ids 主键
 * @return
 */
@RequestMapping("delete")
@ResponseBody
@RequiresPermissions("dbqb:delete")
public WebJsonResult delete(@RequestParam("ids") String[] ids) {
	WebJsonResult wr = success();
	// The first loop only validates; nothing is deleted if any id is past "拟稿" or has no work item
	// for the current user.
	for (String id : ids) {
		List<WorkItem> wlist = wfClient.queryWorkItemInfo(id, null);
		if (wlist != null && wlist.size() > 0) {
			if (!"拟稿".equals(wlist.get(0).getStepName())) {
				wr.setSuccess(false);
				wr.setMessage("流程中非拟稿环节不能删除");
			}
		}
		List<WorkItem> ulist = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (wr.isSuccess() && (ulist == null || ulist.isEmpty())) {
			wr.setSuccess(false);
			wr.setMessage("非本人待办的签报不能删除");
		}
	}
	if (wr.isSuccess()) {
		for (String id : ids) {
			// Each document is logically deleted and its task completed with next step "_end",
			// which closes the process. All of its permission rows are then removed.
			qbService.logicDelete(id);
			SubmitInfo info = WebUtils.createWfSubmitInfo();
			info.setTaskId(wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0).getTaskId());
			info.setBizName("删除的签报记录");
			info.setNextStep("_end");
			wfClient.complete(info);
			List<DataPerm> list = securityMgr.dataPermService().findByBusskey(id);
			if (list.size() > 0 && list != null) {
				for (DataPerm dataPerm : list) {
					securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
				}
			}
		}
	}
	return wr;
}

/**
 * 签报原文附件列表页面
 * @param page 页数
 * @param id 签报主键
 * @param flag 操作类型
 * @param rflag 退回标志
 * @param model
 * @param request
 * @return
 */
@RequestMapping("/yedit")
public String yedit(SimplePageRequest page, @RequestParam(value = "id", required = false) final String id, @RequestParam(value = "flag", required = false) String flag,
		@RequestParam(value = "rflag", required = false) String rflag, Model model, HttpServletRequest request) {
	Assert.notBlank(id, "收文主键不能为空！");
	// 查询该签报未删除的附件
	Specification<AccessoryEntity> spec = new Specification<AccessoryEntity>() {
		@Override
		public Predicate toPredicate(Root<AccessoryEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
			List<Predicate> list = new ArrayList<Predicate>();
			// Lists the attachments linked to this document through ssid with sstype "qb",
			// excluding recordStatus 9, oldest first.
			list.add(cb.equal(root.get("ssid").as(String.class), id));
			list.add(cb.equal(root.get("sstype").as(String.class), "qb"));
			list.add(cb.notEqual(root.get("recordStatus").as(Integer.class), 9));
			return cb.and(list.toArray(new Predicate[0]));
		}
	};
	page.setSort("addDate");
	page.setOrder("asc");
	Page<AccessoryEntity> list = query.findAll(spec, toPageRequest(page), AccessoryEntity.class);
	List<AccessoryVo> voList = new ArrayList<AccessoryVo>();
	for (AccessoryEntity ac : list) {
		AccessoryVo vo = new AccessoryVo();
		if (ac != null) {
			BeanUtils.copyProperties(ac, vo);
			// Size in KB uses integer division: 500 bytes shows "<1", 2048 shows "2" and 3000 also
			// shows "2".
			vo.setWjdxKb(vo.getLength() / (1024) <= 0l ? "<1" : (vo.getLength() / (1024)) + "");
			voList.add(vo);
		}
	}
	model.addAttribute("flag", flag);
	model.addAttribute("rflag", rflag);
	model.addAttribute("filelist", voList);
	model.addAttribute("ssid", id);
	putPageInfo(model, page, list);
	getMenuPath(request, model, null);
	return "qbgl/dbqb/yuanwen";
}

/**
 * 保存上传的附件信息
 * @param ssid 父主键
 * @param flag 操作类型
 * @param rflag 退回标志
 * @param file 
 * @param model
 * @return
 */
@RequestMapping("/saveFile")
@ResponseBody
public WebJsonResult saveFile(@RequestParam(value = "ssid", required = false) String ssid, @RequestParam(value = "flag", required = false) String flag, @RequestParam(value = "rflag", required = false) String rflag,
		@RequestParam("file") MultipartFile file, Model model) {
	WebJsonResult wr = success();
	// The limit is UPLOAD_FILE_SIZE megabytes in bytes; with 10 that is 10485760. An oversize file
	// is rejected without being saved.
	if (file.getSize() > GlobalData.UPLOAD_FILE_SIZE * 1024 * 1024) {
		wr.setSuccess(false);
		wr.setMessage("附件大小不能超过" + GlobalData.UPLOAD_FILE_SIZE + "M!");
	} else {
		accessoryService.saveFile(ssid, file, "qb");
		wr.setAttr("ssid", ssid);
	}
	model.addAttribute("ssid", ssid);
	model.addAttribute("flag", flag);
	model.addAttribute("rflag", rflag);
	return wr;
}

/**
 * 判断是否为最后一节点
 * 
 * @param taskId 任务id
 * @param wfid 
 * @param id 签报主键
 * @param opStr 操作信息
 * @param sfjs 是否结束
 * @param model
 */
@RequestMapping("/isLastStep")
@ResponseBody
public WebJsonResult isLastStep(@RequestParam(value = "taskId", required = false) String taskId, @RequestParam(value = "wfid", required = false) String wfid, @RequestParam(value = "id", required = false) String id,
		@RequestParam(value = "opStr", required = true) String opStr, @RequestParam(value = "sfjs", required = true) String sfjs, Model model) {
	WebJsonResult wr = success();
	try {
		// The task node and its configuration are looked up by process key and task key. A
		// configuration type of "2" completes the task straight to "_end".
		TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
		DefaultSecurityMgr dsm = (DefaultSecurityMgr) securityMgr;
		WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		boolean isParallel = false;
		WorkItem wi = new WorkItem();
		for (WorkItem workItem : wfList) {
			if (taskId.equals(workItem.getTaskId())) {
				isParallel = workItem.isParallel();
				wi = workItem;
				break;
			}
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		if (!StringUtils.isEmpty(opStr)) {
			opStr = HtmlUtils.htmlEscape(URLDecoder.decode(opStr, "utf-8"));
			opStr += "&nbsp;&nbsp;";
		} else {
			opStr = "";
		}
		info.setHandleRemark(opStr);
		info.setHandleResult("通过");
		User user = securityMgr.getCurrUser();
		opStr = "<div style = 'float:left;width:100%;text-align: left;'>" + opStr + "</div><div style = 'float:left;width:100%;text-align: right;'>" + user.getName() + "<br/>"
				+ formatter.format(new Date()) + "</div>";
		QbEntity qb = qbService.findOne(id);
		// In this ending path only the "归档" step appends its opinion. The current user's row is
		// recorded with a null step and status, and the rows from getList for the configured task
		// key are removed.
		if ("2".equals(config.getType())) {
			info.setTaskId(taskId);
			info.setBizName("结束的签报记录");
			info.setHandleRemark("");
			info.setHandleResult("通过");
			info.setNextStep("_end");
			wfClient.complete(info);
			// Both completing paths report success false with the message "审核成功"; success true
			// comes only from the early return below, where nothing was changed.
			wr.setSuccess(false);
			wr.setMessage("审核成功");
			updateStatus(id, false, SecUtils.getCurrUser().getId());
			saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "qb", null, null);// 保存数据信息
			List<DataPermEntity> list = getList(id, "qb", config.getTaskKey(), false);
			if (list != null) {
				for (DataPermEntity dataPermEntity : list) {
					securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
				}
			}
			if ("归档".equals(wi.getStepName())) {
				if (StringUtils.isEmpty(qb.getGd())) {
					qb.setGd(opStr);
				} else {
					qb.setGd(qb.getGd() + opStr);
				}
			}
			qb = qbService.save(qb);
			return wr;
		}
		// For a parallel task or the last node, the method returns success unchanged, saving and
		// completing nothing, unless sfjs is "js".
		if (isParallel || node.getLastTask()) { // 并行或最后节点且未选择结束时直接返回
			if (!"js".equals(sfjs)) {
				return wr;
			}
		}
		// Same column selection and append rule as in submit.
		if ("部门核稿".equals(wi.getStepName())) {
			if (StringUtils.isEmpty(qb.getBmopinion())) {
				qb.setBmopinion(opStr);
			} else {
				qb.setBmopinion(qb.getBmopinion() + opStr);
			}
		} else if ("会签".equals(wi.getStepName())) {
			if (StringUtils.isEmpty(qb.getHbopinion())) {
				qb.setHbopinion(opStr);
			} else {
				qb.setHbopinion(qb.getHbopinion() + opStr);
			}
		} else if ("领导批示".equals(wi.getStepName())) {
			if (StringUtils.isEmpty(qb.getLdopinion())) {
				qb.setLdopinion(opStr);
			} else {
				qb.setLdopinion(qb.getLdopinion() + opStr);
			}
		} else if ("办理".equals(wi.getStepName())) {
			if (StringUtils.isEmpty(qb.getBl())) {
				qb.setBl(opStr);
			} else {
				qb.setBl(qb.getBl() + opStr);
			}
		} else if ("文书处理".equals(wi.getStepName())) {
			if (StringUtils.isEmpty(qb.getWscl())) {
				qb.setWscl(opStr);
			} else {
				qb.setWscl(qb.getWscl() + opStr);
			}
		} else if ("清稿校对".equals(wi.getStepName())) {
			if (StringUtils.isEmpty(qb.getQgjd())) {
				qb.setQgjd(opStr);
			} else {
				qb.setQgjd(qb.getQgjd() + opStr);
			}
		} else if ("传阅".equals(wi.getStepName())) {
			if (StringUtils.isEmpty(qb.getCy())) {
				qb.setCy(opStr);
			} else {
				qb.setCy(qb.getCy() + opStr);
			}
		} else if ("归档".equals(wi.getStepName())) {
			if (StringUtils.isEmpty(qb.getGd())) {
				qb.setGd(opStr);
			} else {
				qb.setGd(qb.getGd() + opStr);
			}
		}
		qb = qbService.save(qb);
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "qb", null, "ready");// 保存数据信息
		updateStatus(id, false, SecUtils.getCurrUser().getId());
		// No next step and no handlers are passed; the engine's result is read below.
		info.setNextStep("");
		List<String> users = null;
		info.setHandlers(users);
		info.setTaskId(wi.getTaskId());
		info.setBizName("审核过的签报记录");
		WfResult wf = wfClient.complete(info);
		// When ending at the last node, the assignee of the first NextTask in the result gets a
		// permission row for this node's task key and a reminder with no deadline.
		if ("js".equals(sfjs) && node.getLastTask()) { // 如果是结束
			if (wf.getNextInfo().size() > 0) {
				String touserid = ((NextTask) wf.getNextInfo().get(0)).getAssignee();
				saveDataPerm(id, touserid, false, "qb", node.getTaskKey(), "ready");
				inserttx(null, touserid, node.getTaskKey(), "有一条待办签报需要处理，文件标题：" + qb.getTitle() + ",[点击查看|" + Constants.SERVER_URL + "]", "您有一条待办签报已超出办理期限，请尽快办理！文件标题：" + qb.getTitle(), id,
						Constants.QIANBAO);
			}
		}
		wr.setAttr("cltype", isParallel);
		wr.setSuccess(false);
		wr.setMessage("审核成功");
	} catch (Exception e) {
		wr.setSuccess(false);
		wr.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
	}
	return wr;
}

/**
 * 签报正文页
 * @param model
 * @param id
 * @param rflag
 * @param flag
 * @param stepname
 * @param request
 * @return
 * @throws JsonProcessingException
 */
@RequestMapping("/qbview")
public String qbview(Model model, String id, String rflag, String flag, @RequestParam(value = "stepname", required = false) String stepname, HttpServletRequest request) throws JsonProcessingException {
	model.addAttribute("flag", flag);
	model.addAttribute("rflag", rflag);
	model.addAttribute("qbid", id);
	if (!StringUtils.isEmpty(stepname)) {
		try {
			// stepname is re-decoded on the assumption that its UTF-8 bytes were read as
			// ISO-8859-1; a missing value becomes "".
			stepname = new String(stepname.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	} else {
		stepname = "";
	}
	model.addAttribute("stepname", stepname);
	getMenuPath(request, model, null);
	return "qbgl/dbqb/zw";
}

/**
 * 判断正文是否存在
 * @param id 签报主键
 * @param model
 * @return
 */
@RequestMapping("/iszwexist")
@ResponseBody
public WebJsonResult iszwexist(@RequestParam(value = "id", required = true) String id, Model model) {
	// Looks for the body document stored by zw under sstype "qbzw"; with none, success is false
	// and no attributes are set.
	List<AccessoryEntity> list = accessoryService.queryBySsidAndSstype(id, "qbzw");
	WebJsonResult wr = success();
	if (list != null && list.size() > 0) {
		QbEntity qb = qbService.findOne(id);
		List<WorkItem> list1 = wfClient.queryHistoryWorkItemInfo(id);
		if (list1 != null) {
			// ismark is "1" when the workflow history holds more than one work item, and "0" when
			// it holds one or fewer or is null.
			if (list1.size() > 1) {
				wr.setAttr("ismark", "1");
			} else {
				wr.setAttr("ismark", "0");
			}
		} else {
			wr.setAttr("ismark", "0");
		}
		List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(id, SecUtils.getCurrUser().getId());
		if (alist != null && alist.size() > 0) {
			// isdone is "1" if any of the current user's rows for this document has oper "1",
			// otherwise "2". With no rows at all, isdone is not set.
			for (DataPerm dataPerm : alist) {
				if (dataPerm.getOper().equals("1")) {
					wr.setAttr("isdone", "1");
					break;
				}
				wr.setAttr("isdone", "2");
			}
		}
		wr.setAttr("bh", qb.getNo());
		wr.setAttr("title", qb.getTitle());
		wr.setAttr("copyto", "");
		wr.setAttr("zsdw", "");
		// Only the first body attachment is reported; filename joins its stored name and suffix.
		wr.setAttr("fid", list.get(0).getId());
		wr.setAttr("filename", list.get(0).getName() + "." + list.get(0).getSuffix());
		wr.setAttr("suc", list.get(0).getSuffix());
	} else {
		wr.setSuccess(false);
		return wr;
	}
	return wr;
}

/**
 * 正文模板赋值
 * @param id 签报主键
 * @param tag 模板说明
 * @param model
 * @param request
 * @return
 * @throws IOException
 */
@RequestMapping("/zw")
@ResponseBody
public WebJsonResult zw(@RequestParam(value = "id", required = true) String id, @RequestParam(value = "tag", required = false) String tag, Model model, HttpServletRequest request) throws IOException {
	// The existing body, only the first if several exist, is deleted before the new one is
	// created.
	List<AccessoryEntity> list = accessoryService.queryBySsidAndSstype(id, "qbzw");
	if (list != null && list.size() > 0) {
		accessoryService.delete(list.get(0));
	}
	File f = null;
	String filename = "";
	String suc = "doc";
	tag = tag == null ? "" : tag;
	// tag picks static/template/<tag>.doc and its display name. Any other tag, including null
	// (treated as ""), falls back to 01.doc.
	if (tag.equals("01")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "厅港口局发文模板（下行文、平行文）";
		suc = "doc";
	} else if (tag.equals("02")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "厅港口局发文模板（上行文）";
		suc = "doc";
	} else if (tag.equals("03")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "中共厅港口局党组发文模板";
		suc = "doc";
	} else if (tag.equals("04")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "中共厅港口局党组厅港口局联合发文模板（下行文）";
		suc = "doc";
	} else if (tag.equals("05")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "厅港口局发文模板（局务会议纪要）";
		suc = "doc";
	} else if (tag.equals("06")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "厅港口局发文模板（专题会议纪要）";
		suc = "doc";
	} else if (tag.equals("07")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "江苏省机关单位发电";
		suc = "doc";
	} else if (tag.equals("08")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "签报模板";
		suc = "doc";
	} else if (tag.equals("09")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "厅港口局便函";
		suc = "doc";
	}  else if (tag.equals("13")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "请示模版";
		suc = "doc";
	} else if (tag.equals("14")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "通知模版";
		suc = "doc";
	} else if (tag.equals("15")) {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + tag + ".doc");
		filename = "信函模版";
		suc = "doc";
	}	else {
		f = new File(request.getServletContext().getRealPath("/") + "//static//template//" + "01.doc");
		filename = "厅港口局发文模板（下行文、平行文）";
		suc = "doc";
	}
	byte[] data = null;
	// The whole template is read into memory in 1 KB chunks; when the file does not exist, data
	// stays null.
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
	// The template bytes are stored as a new "qbzw" attachment of this document; the name is
	// stored without a suffix, and suffix "doc" separately.
	AccessoryEntity accessoryEntity = new AccessoryEntity();
	BlobEntity blob = new BlobEntity();
	blob.setValue(data);
	accessoryEntity.setContent(blob);
	accessoryEntity.setSstype("qbzw");
	accessoryEntity.setSsid(id);
	accessoryEntity.setLength(data.length);
	accessoryEntity.setName(filename);
	accessoryEntity.setSuffix(suc);
	accessoryEntity = accessoryService.save(accessoryEntity);
	WebJsonResult wr = success();
	QbEntity qb = qbService.findOne(id);
	// The response carries the same keys as iszwexist, with fid pointing at the newly saved
	// attachment.
	wr.setAttr("bh", qb.getNo());
	wr.setAttr("title", qb.getTitle());
	wr.setAttr("copyto", "");
	wr.setAttr("zsdw", "");
	wr.setAttr("fid", accessoryEntity.getId());
	wr.setAttr("filename", filename + "." + suc);
	wr.setAttr("suc", suc);
	return wr;
}
}
