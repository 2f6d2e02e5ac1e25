/*
 * Serves the list, create, edit, workflow and delete actions for NdysEntity records, each bound to
 * a workflow instance with process key "ndys" and to per-user DataPerm rows. A DataPerm with oper
 * "1" and text2 "ready" marks a record as pending for a user, and oper "2" marks it as handled.
 * save creates the record, starts its workflow with the record id as business key and writes the
 * creator's pending row. submit, back and isLastStep complete the current work item, store the
 * remark in a field chosen by step name, and rewrite DataPerm rows. main filters and tags records
 * by those rows, and delete ends the workflow and clears them. Every workflow lookup uses the
 * record id, so save must run before any other action on a record.
 */
package com.xt.gkoa.qlgk.ndys.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
import com.xt.gkoa.qlgk.ndys.entity.NdysEntity;
import com.xt.gkoa.qlgk.ndys.service.NdysService;
import com.xt.gkoa.qlgk.ndys.vo.NdysVo;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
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
 * 年度预算业务流程控制类
 */
@Controller
@SuppressWarnings({ "null", "rawtypes", "unchecked" })
@RequestMapping("/ndys")
public class NdysCtl extends BaseWebCtl {

	// Used for user lookups and the DataPerm service; isLastStep also casts it to
	// DefaultSecurityMgr to reach the workflow config service.
	@Autowired
	private SecurityMgr securityMgr;

	@Autowired
	private QueryService query;

	// Work items are always looked up by the NdysEntity id, which save registers as the workflow
	// business key.
	@Autowired
	private WorkFlowEngineClient wfClient;

	@Autowired
	private NdysService ndysService;

	@Autowired
	private OpinionService opinionService;

	@Autowired
	private AccessoryService accessoryService;

	@Autowired
	private JggkService jggkService;

	@Autowired
	private BltxService bltxService;

	/**
	 * 打开年度预算主页
	 * 
	 * @param page
	 * @param model
	 * @param ndysVo
	 * @param request
	 */
	@RequestMapping("/main")
	@RequiresPermissions("ndys:main")
	public String main(SimplePageRequest page, Model model, NdysVo ndysVo, HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "title", required = false) final String title,
			@RequestParam(value = "ysnd", required = false) final String ysnd,
			@RequestParam(value = "yszy", required = false) final String yszy,
			@RequestParam(value = "addTimeStart", required = false) final String addTimeStart,
			@RequestParam(value = "addTimeEnd", required = false) final String addTimeEnd,
			@RequestParam(value = "ctl", required = false) final String ctl) {

		// Captured as a final local because the anonymous Specification below reads it when the
		// query runs.
		final String uid = SecUtils.getCurrUser().getId();
		// Each filter is added only when its parameter is non-empty, and all collected predicates
		// are ANDed, so an empty form lists every record the status rule allows.
		Specification<NdysEntity> spec = new Specification<NdysEntity>() {

			@Override
			public javax.persistence.criteria.Predicate toPredicate(Root<NdysEntity> root, CriteriaQuery<?> query,
					CriteriaBuilder cb) {

				List<javax.persistence.criteria.Predicate> list = new ArrayList<>();
				if (!StringUtils.isEmpty(title)) {
					Path<String> titlePath = root.get("title");
					// Case-insensitive substring match: title "ab" becomes upper(title) LIKE
					// "%AB%".
					list.add(cb.like(cb.upper(titlePath.as(String.class)), new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
				}
				if (!StringUtils.isEmpty(ysnd)) {
					Path<String> ysndPath = root.get("ysnd");
					list.add(cb.like(cb.upper(ysndPath.as(String.class)), new StringBuilder("%").append(ysnd.toUpperCase()).append("%").toString()));
				}
				if (!StringUtils.isEmpty(yszy)) {
					Path<String> yszyPath = root.get("yszy");
					list.add(cb.like(cb.upper(yszyPath.as(String.class)), new StringBuilder("%").append(yszy.toUpperCase()).append("%").toString()));
				}
				// The dates are sent as day strings; a time of day is appended so that they fit
				// this full timestamp pattern.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (!StringUtils.isEmpty(addTimeStart)) {
					try {
						// Appending " 00:00:00 " makes the lower bound the start of the given day;
						// the trailing space is ignored because parse(String) stops once the
						// pattern is consumed.
						list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(new StringBuilder(addTimeStart).append(" 00:00:00 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						// On a parse failure, cb.disjunction() is an always-false predicate, so
						// the AND returns no rows instead of dropping the filter.
						list.add(cb.disjunction());
					}
				}
				if (!StringUtils.isEmpty(addTimeEnd)) {
					try {
						// The upper bound is inclusive up to 23:59:59 of the given day, so records
						// added on the end day still match.
						list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(new StringBuilder(addTimeEnd).append(" 23:59:59 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				// ctl "2" keeps records with a handled (oper "2") DataPerm of the current user;
				// ctl "1" also requires text2 "ready" on a pending row; any other value adds no
				// filter.
				if (!StringUtils.isEmpty(ctl)) {
					if ("2".equals(ctl)) { // 已办
						// EXISTS subquery correlated on record id = busskey, so a record appears
						// once however many matching DataPerm rows it has.
						Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
						Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
						subquery.select(dpRoot);

						List<javax.persistence.criteria.Predicate> subQueryPredicates = new ArrayList<>();
						subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
						subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
						subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "ndys"));
						subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "2"));
						subquery.where(subQueryPredicates.toArray(new javax.persistence.criteria.Predicate[] {}));
						list.add(cb.exists(subquery));
					} else if ("1".equals(ctl)) { // 待办
						Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
						Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
						subquery.select(dpRoot);

						List<javax.persistence.criteria.Predicate> subQueryPredicates = new ArrayList<>();
						subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
						subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
						subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
						subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "ndys"));
						subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
						subquery.where(subQueryPredicates.toArray(new javax.persistence.criteria.Predicate[] {}));
						list.add(cb.exists(subquery));
					}
				}
				// Rows whose recordStatus is "9" are excluded whatever the other filters are.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));

				return cb.and(list.toArray(new javax.persistence.criteria.Predicate[] {}));
			}
		};
		Page<NdysEntity> list = query.findAll(spec, toPageRequest(page), NdysEntity.class);
		NdysEntity ndysEntity = null;
		NdysVo vo = null;
		List<NdysVo> voList = new ArrayList<>();
		// Each entity is copied into a view object and enriched with workflow step, creator name
		// and pending/handled flag, costing several lookups per row on the page.
		for (Iterator<NdysEntity> iterator = list.iterator(); iterator.hasNext();) {
			ndysEntity = iterator.next();
			vo = new NdysVo();
			if (ndysEntity != null) {
				BeanUtils.copyProperties(ndysEntity, vo);
				List<WorkItem> wlist = wfClient.queryWorkItemInfo(vo.getId(), null);
				if (wlist != null && wlist.size() > 0) {
					// The first open work item's step name is shown as status; a record with no
					// open work item is shown as "完成".
					vo.setStatus(wlist.get(0).getStepName());
				} else {
					vo.setStatus("完成");
				}
				User user = securityMgr.userService().findById(vo.getAddUser());
				if (!StringUtils.isEmpty(user)) {
					vo.setAddUsername(user.getName());
				}
				// 判断待办已办
				List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(ndysEntity.getId(), uid);
				// Breaking on the first oper "1" row means any pending row wins: rows [2,1] end as
				// "1", rows [1,2] also as "1", only-[2] rows as "2"; with no rows isDone stays
				// unset.
				if (alist != null && alist.size() > 0) {
					for (DataPerm dataPerm : alist) {
						if ("1".equals(dataPerm.getOper())) {
							vo.setIsDone("1"); // 待办
							break;
						}
						vo.setIsDone("2"); // 已办
					}
				}
				voList.add(vo);
			}
		}
		// Filter values are echoed back so the view can refill the search form.
		model.addAttribute("list", voList);
		model.addAttribute("title", title);
		model.addAttribute("ysnd", ysnd);
		model.addAttribute("yszy", yszy);
		model.addAttribute("ctl", ctl);
		model.addAttribute("addTimeStart", addTimeStart);
		model.addAttribute("addTimeEnd", addTimeEnd);
		putPageInfo(model, page, list);
		// flag is 0 for a descending order and 1 otherwise.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		getMenuPath(request, model, menuId);
		return "qlgk/ndys/main";
	}

	/**
	 * 打开新增年度预算页面
	 * 
	 * @param model
	 * @param method
	 */
	@RequestMapping("/add")
	@BizLog(BizLog.LogType.ADD)
	@RequiresPermissions("ndys:add")
	public String add(Model model, HttpServletRequest request, @RequestParam(value = "menuId", required = false) String menuId, @RequestParam(value = "method", required = false) String method) {
		// Renders the same detail view as edit, but without a record, so the form starts empty.
		model.addAttribute("method", method);
		getMenuPath(request, model, menuId);
		return "qlgk/ndys/detail";
	}

	/**
	 * 新增保存
	 * 
	 * @param ndysEntity
	 * @return WebJsonResult
	 */
	@RequestMapping(value = "/save")
	@ResponseBody
	public WebJsonResult save(NdysEntity ndysEntity, @RequestParam(value = "accid", required = false) String accid) {
		// A non-empty id means update of an existing record; an empty id means create plus
		// workflow start.
		NdysEntity existing = null;
		if (!StringUtils.isEmpty(ndysEntity.getId())) {
			// Updates are refused unless hasDataPerm passes for this record.
			if (!hasDataPerm(ndysEntity.getId())) {
				return error("无权修改该记录");
			}
			// Only title, yszy and ysnd are copied onto the stored row, so other stored fields
			// (creator, dates, remarks) keep their values.
			existing = ndysService.findOne(ndysEntity.getId());
			existing.setTitle(ndysEntity.getTitle());
			existing.setYszy(ndysEntity.getYszy());
			existing.setYsnd(ndysEntity.getYsnd());
			ndysEntity = ndysService.save(existing);
			if (!StringUtils.isEmpty(accid)) {
				// accid is a comma-separated list of accessory ids; "a,b" attaches a and b in
				// turn.
				String[] ssids = accid.split(",");
				for (String ssid : ssids) {
					AccessoryEntity acc = accessoryService.findOne(ssid);
					// An accessory already owned by a different record is skipped; unowned ones or
					// ones already on this record get this record's id.
					if (!StringUtils.isEmpty(acc.getSsid()) && !acc.getSsid().equals(ndysEntity.getId())) {
						continue;
					}
					acc.setSsid(ndysEntity.getId());
					accessoryService.save(acc);
				}
			}
		} else {
			// Creation date and creator are set on the server, not taken from the request.
			ndysEntity.setAddDate(new Date());
			ndysEntity.setAddUser(securityMgr.getCurrUser().getId());
			// Saved before the workflow starts because the generated id is the business key every
			// later lookup uses.
			ndysEntity = ndysService.save(ndysEntity);
			if (!StringUtils.isEmpty(accid)) {
				String[] ssids = accid.split(",");
				for (String ssid : ssids) {
					AccessoryEntity acc = accessoryService.findOne(ssid);
					if (!StringUtils.isEmpty(acc.getSsid()) && !acc.getSsid().equals(ndysEntity.getId())) {
						continue;
					}
					acc.setSsid(ndysEntity.getId());
					accessoryService.save(acc);
				}
			}
			// 发起工作流
			WFStartInfo info = WebUtils.createWfStartInfo();
			// Starts the "ndys" process; the first work item that main, edit, submit and delete
			// read comes from this instance.
			info.setProcessDefinitionKey("ndys");
			info.setBusinessKey(ndysEntity.getId());
			info.setBizName(ndysEntity.getTitle() + "-年度预算发起");
			wfClient.create(info);
			// Gives the creator a pending row (oper "1", text2 "ready"), the exact values main's
			// ctl "1" filter matches, so the record appears in the creator's pending list.
			DataPerm dp = new DataPermEntity();
			dp.setBusskey(ndysEntity.getId());
			dp.setUserId(SecUtils.getCurrUser().getId());
			dp.setOper("1");
			dp.setDataType("ndys");
			dp.setText1("bzys");
			dp.setText2("ready");
			securityMgr.dataPermService().save(dp);
		}

		WebJsonResult wr = success();
		// The new or updated id is returned as "eid" so the client can keep working on the same
		// record.
		wr.setAttr("eid", ndysEntity.getId());
		return wr;
	}

	/**
	 * 编辑年度预算信息
	 * 
	 * @param id
	 * @param model
	 * @param method
	 */
	@RequestMapping("/edit")
	public String edit(@RequestParam(value = "id", required = false) String id, Model model, @RequestParam(value = "method", required = false) String method, String rflag,
			HttpServletRequest request) {
		// A blank id is rejected before any lookup.
		Assert.notBlank(id, "年度预算主键不能为空！");
		NdysEntity ndysEntity = ndysService.findOne(id);
		List<AccessoryEntity> list = new ArrayList<AccessoryEntity>();
		if (!StringUtils.isEmpty(ndysEntity)) {
			// Attachments are loaded by record id and type "ndys", the type saveFile stores them
			// under.
			list = accessoryService.queryBySsidAndSstype(ndysEntity.getId(), "ndys");
		}
		// In workflow mode the view gets the current task id and step name, and flag 1, 2 or 3 for
		// the three known step names; other steps set no flag.
		if ("workflow".equals(method)) {
			WorkItem wt = wfClient.queryWorkItemInfo(ndysEntity.getId(), null).get(0);
			String taskid = wt.getTaskId();
			model.addAttribute("taskid", taskid);
			model.addAttribute("stepname", wt.getStepName());
			if ("编制预算".equals(wfClient.queryWorkItemInfo(id, null).get(0).getStepName())) {
				model.addAttribute("flag", 1);
			} else if ("厅务会审议".equals(wfClient.queryWorkItemInfo(id, null).get(0).getStepName())) {
				model.addAttribute("flag", 2);
			} else if ("省财政厅审核并批复下达".equals(wfClient.queryWorkItemInfo(id, null).get(0).getStepName())) {
				model.addAttribute("flag", 3);
			}
		}
		model.addAttribute("record", ndysEntity);
		model.addAttribute("method", method);
		model.addAttribute("fjList", list);
		// rflag is passed through to the view unchanged.
		model.addAttribute("rflag", rflag);
		getMenuPath(request, model, null);
		return "qlgk/ndys/detail";
	}

	/**
	 * 检查是否为最后一步
	 */

	@RequestMapping("/isLastStep")
	@ResponseBody
	public WebJsonResult isLastStep(@RequestParam(value = "taskId", required = false) String taskId, @RequestParam(value = "wfid", required = false) String wfid,
			@RequestParam(value = "id", required = false) String id, @RequestParam(value = "zy", required = false) String zy, @RequestParam(value = "step", required = true) String step,
			Model model) {
		WebJsonResult wr = success();
		try {
			// The task node gives process and task keys, which select the WfConfigEntity deciding
			// whether this step ends the process.
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			DefaultSecurityMgr dsm = (DefaultSecurityMgr) this.securityMgr;
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
			// Config type "2" finishes the process now: the task completes to "_end" with result
			// "通过".
			if ("2".equals(config.getType())) {
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				NdysEntity ne = ndysService.findOne(id);
				info.setTaskId(taskId);
				info.setBizName("结束的年度预算记录");
				info.setHandleRemark(HtmlUtils.htmlEscape(zy == null ? "" : zy));
				info.setHandleResult("通过");
				info.setNextStep("_end");
				wfClient.complete(info);
				// success is set to false once the task is completed here; the other completing
				// branch does the same, while the path that completes nothing returns success
				// unchanged.
				wr.setSuccess(false);
				List<DataPermEntity> list = null;
				// The current user's permission row is written as handled before the rows that
				// getList returns for this task key are deleted.
				saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "ndys", null, null);
				list = getList(id, "ndys", config.getTaskKey(), false);
				if (list != null) {
					for (DataPermEntity dataPermEntity : list) {
						this.securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
					}
				}
				// On the finishing step the remark always goes into cztzy, regardless of step
				// name.
				ne.setCztzy(StringUtils.isEmpty(zy) ? "" : zy);

				ndysService.save(ne);
				// A JggkEntity is created from the record's title, creator, creator's org and id;
				// failures here are only printed, so the completed workflow and saved record stay
				// as they are.
				try {
					if (ne != null) {
						JggkEntity entity = new JggkEntity();
						entity.setTitle(ne.getTitle());
						entity.setType(Constants.TYPE_NDYS);
						User user = this.securityMgr.userService().findById(ne.getAddUser());
						entity.setBm(user.getOrg());
						entity.setUserid(ne.getAddUser());
						entity.setBusskeyid(id);
						jggkService.save(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return wr;
			} else {
				// When the config type is not "2" and the node is not the last task, the current
				// user's work item is completed with an empty next step and no handlers; if it is
				// the last task, nothing is done.
				if (!node.getLastTask()) {
					SubmitInfo info = WebUtils.createWfSubmitInfo();
					WorkItem wrs = null;
					wrs = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);
					NdysEntity ne = ndysService.findOne(id);
					info.setHandleRemark(HtmlUtils.htmlEscape(zy == null ? "" : zy));
					info.setHandleResult("通过");
					// Remark field by step: "编制预算" → yszy, "厅务会审议" → twhzy, "省财政厅审核并批复下达" → cztzy;
					// other steps store nothing.
					if ("编制预算".equals(wrs.getStepName())) {
						ne.setYszy(StringUtils.isEmpty(zy) ? "" : zy);
					} else if ("厅务会审议".equals(wrs.getStepName())) {
						ne.setTwhzy(StringUtils.isEmpty(zy) ? "" : zy);
					} else if ("省财政厅审核并批复下达".equals(wrs.getStepName())) {
						ne.setCztzy(StringUtils.isEmpty(zy) ? "" : zy);
					}
					ndysService.save(ne);
					saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "ndys", null, "ready");
					info.setNextStep("");
					List<String> users = null;
					info.setHandlers(users);
					info.setTaskId(wrs.getTaskId());
					info.setBizName("审核过的年度预算记录");
					wfClient.complete(info);
					wr.setSuccess(false);
					wr.setMessage("审核成功");
					return wr;
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing node, config or work item, yields success false
			// with a message chosen by isTaskGone.
			e.printStackTrace();
			wr.setSuccess(false);
			wr.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
		}
		return wr;
	}

	/**
	 * 提交
	 * 
	 * @param usersStr
	 * @param step
	 * @return WebJsonResult
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/submit")
	@ResponseBody
	public WebJsonResult submit(String id, @RequestParam(value = "step", required = true) String step, String zy, @RequestParam(value = "usersStr", required = true) String usersStr)
			throws UnsupportedEncodingException {

		// Precondition: the current user must hold an open work item on this record, otherwise an
		// error is returned and nothing changes.
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		NdysEntity ne = ndysService.findOne(id);
		// The workflow gets the HTML-escaped remark, while the entity below stores the raw text.
		info.setHandleRemark(HtmlUtils.htmlEscape(zy == null ? "" : zy));
		info.setHandleResult("通过");
		// Same step-name-to-field mapping as in isLastStep, so each approval stage keeps its own
		// remark.
		if ("编制预算".equals(wr.getStepName())) {
			ne.setYszy(StringUtils.isEmpty(zy) ? "" : zy);
		} else if ("厅务会审议".equals(wr.getStepName())) {
			ne.setTwhzy(StringUtils.isEmpty(zy) ? "" : zy);
		} else if ("省财政厅审核并批复下达".equals(wr.getStepName())) {
			ne.setCztzy(StringUtils.isEmpty(zy) ? "" : zy);
		}
		ndysService.save(ne);

		// Order matters: the current user's row is saved first, then the rows getList returns for
		// the target step are removed, then rows for the new handlers are written.
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "ndys", step, "ready");
		List<DataPermEntity> list = getList(id, "ndys", step, true);
		if (list != null) {
			for (DataPermEntity dataPermEntity : list) {
				this.securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
			}
		}
		List<String> users = new ArrayList<String>();
		// usersStr is URL-decoded as UTF-8 and split on commas: "u1%2Cu2" → "u1,u2" → ["u1","u2"];
		// each id gets a DataPerm and becomes a handler.
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
		for (String userId : strs) {
			users.add(userId);
			this.saveDataPerm(id, userId, false, "ndys", step, "ready");
		}
		// The client-chosen step becomes the next workflow step with the decoded users as its
		// handlers.
		info.setNextStep(step);
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());
		info.setBizName("审核过的年度预算记录");
		wfClient.complete(info);
		return success();
	}

	/**
	 * 打回
	 * 
	 * @param zy
	 * @param step
	 * @return WebJsonResult
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/back")
	@ResponseBody
	public WebJsonResult back(String id, String zy, @RequestParam(value = "step", required = true) String step, @RequestParam(value = "usersStr", required = true) String usersStr)
			throws UnsupportedEncodingException {

		SubmitInfo info = WebUtils.createWfSubmitInfo();
		List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		NdysEntity ne = ndysService.findOne(id);
		// Unlike submit, the remark here arrives URL-encoded and is decoded before being escaped
		// and stored.
		if (!StringUtils.isEmpty(zy)) {
			zy = URLDecoder.decode(zy, "utf-8");
		}
		info.setHandleRemark(HtmlUtils.htmlEscape(zy == null ? "" : zy));
		// Marks the completion as a return ("退回") rather than a pass.
		info.setHandleResult("退回");
		if ("编制预算".equals(wr.getStepName())) {
			ne.setYszy(StringUtils.isEmpty(zy) ? "" : zy);
		} else if ("厅务会审议".equals(wr.getStepName())) {
			ne.setTwhzy(StringUtils.isEmpty(zy) ? "" : zy);
		} else if ("省财政厅审核并批复下达".equals(wr.getStepName())) {
			ne.setCztzy(StringUtils.isEmpty(zy) ? "" : zy);
		}
		ne = ndysService.save(ne);
		// 保存原办理人的数据权限表
		this.saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "ndys", step, "ready");
		// 删除数据权限表中的其他环节中的所有人
		List<DataPerm> list = this.securityMgr.dataPermService().findByBusskeyAndDataType(id, "ndys");
		if (list != null && list.size() > 0) {
			for (DataPerm dataPerm : list) {
				if (dataPerm.getOper().equals("1")) {
					this.securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
				}
			}
		}
		// Same decoding and split as in submit; each listed user gets a fresh row and becomes a
		// handler of the return step.
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
		List<String> users = new ArrayList<String>();
		for (String userId : strs) {
			users.add(userId);
			this.saveDataPerm(id, userId, false, "ndys", step, "ready");
		}
		info.setNextStep(step);
		info.setTaskId(wr.getTaskId());
		info.setHandlers(users);
		info.setBizName("打回的年度预算记录");
		wfClient.complete(info);

		return success();
	}

	/**
	 * 删除年度预算，同时删除流程
	 * 
	 * @param ids
	 * @return WebJsonResult
	 * @throws JsonProcessingException
	 */
	@RequestMapping("delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	@RequiresPermissions("ndys:delete")
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
		WebJsonResult wr = success();
		List<WorkItem> wlist = null;
		// First pass only validates: a record whose open work item is at any step other than
		// "编制预算" fails the whole batch; records without open work items pass.
		for (String id : ids) {
			wlist = wfClient.queryWorkItemInfo(id, null);
			if (wlist != null && wlist.size() > 0) {
				if (!"编制预算".equals(wlist.get(0).getStepName())) {
					wr.setSuccess(false);
					wr.setMessage("流程中非编制预算环节不能删除");
				}
			}
		}
		// Nothing is deleted unless every id passed, so a batch is never partly removed by this
		// check.
		if (wr.isSuccess()) {
			List<WorkItem> worklist = null;
			for (String id : ids) {
				// Every id is logically deleted; attachments, workflow and permission rows are
				// cleared only for records that still have an open work item.
				ndysService.logicDelete(id);
				worklist = wfClient.queryWorkItemInfo(id, null);
				if (worklist != null && worklist.size() > 0) {
					this.accessoryService.deleteBySsid(id, "ndys");
					SubmitInfo info = WebUtils.createWfSubmitInfo();
					info.setTaskId(worklist.get(0).getTaskId());
					info.setBizName("删除的年度预算记录");
					info.setNextStep("_end");
					// Completing to "_end" closes the process, so the record no longer has work
					// items.
					wfClient.complete(info);
					// 删除权限表
					List<DataPerm> list = this.securityMgr.dataPermService().findByBusskeyAndDataType(id, "ndys");
					if (list != null && list.size() > 0) {
						for (DataPerm dataPerm : list) {
							this.securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
						}
					}
				}
			}
			return wr;
		}
		return wr;
	}

	/**
	 * 保存文件
	 * 
	 * @param file
	 * @param model
	 * @return WebJsonResult
	 */
	@RequestMapping("/saveFile")
	@ResponseBody
	public WebJsonResult saveFile(@RequestParam(value = "ndys", required = false) String ssid, @RequestParam("file") MultipartFile file, Model model) {
		// Stores the upload under type "ndys", owned by the "ndys" request parameter, which may be
		// absent; unowned accessories are the ones save later attaches through accid.
		AccessoryEntity acc = accessoryService.saveFile(ssid, file, "ndys");
		WebJsonResult wr = success();
		wr.setAttr("acc", acc);
		return wr;
	}

}
