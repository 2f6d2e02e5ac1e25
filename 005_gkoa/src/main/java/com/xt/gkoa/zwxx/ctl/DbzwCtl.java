/*
 * Web controller under /dbzw that lists, creates, routes and deletes ZwEntity records, each tied
 * to a workflow process started with key "zw". save persists a new record, starts its process and
 * writes a DataPermEntity row for the drafter. submit, back and isLastStep then complete the
 * current user's work item. Before completing it, submit and isLastStep append an HTML opinion
 * block to the entity column that matches the current step name, and all three rewrite permission
 * rows keyed by the record id. The main listing shows only records that have a matching permission
 * row for the current user, so these rows decide who sees what. Other endpoints store uploads or
 * Word templates as accessories under sstype "qb" or "zwzw".
 */
package com.xt.gkoa.zwxx.ctl;

import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.entity.BlobEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.GlobalData;
import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.qbgl.service.QbService;
import com.xt.gkoa.zwxx.entity.ZwEntity;
import com.xt.gkoa.zwxx.service.impl.ZwServiceImpl;
import com.xt.gkoa.zwxx.vo.ZwVo;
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

import org.apache.shiro.authz.annotation.RequiresPermissions;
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
@RequestMapping(value = "/dbzw")
public class DbzwCtl extends BaseWebCtl {
	/**
	 * Supplies the current user and the data-permission service; isLastStep also casts it to
	 * DefaultSecurityMgr to reach the workflow configuration service.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	/**
	 * Runs JPA Specification queries with paging; main and yedit use it for their list pages.
	 */
	@Autowired
	private QueryService query;
	/**
	 * Workflow engine client: queries work items per record id, optionally filtered by assignee,
	 * and starts and completes tasks.
	 */
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private QbService qbService;
	@Autowired
	private ZwServiceImpl zwService;
	@Autowired
	private AccessoryService accessoryService;
	@Autowired
	private OpinionService opinionService;
	/**
	 * Used only at the "拟稿" step of submit to register a time-limit reminder.
	 */
	@Autowired
	private BltxService bltxService;

	/**
	 * @Description: 政务首页
	 * @param title
	 *            标题
	 * @param type
	 *            公文类型
	 * @return: String 跳转页面
	 */
	@RequestMapping("/main")
	@RequiresPermissions("dbzw:main")
	public String main(SimplePageRequest page, Model model, HttpServletRequest request, @RequestParam(value = "menuId", required = false) String menuId, @RequestParam(value = "title", required = false) String title,
			@RequestParam(value = "type", required = false) String type, @RequestParam(value = "addTimeStart", required = false) String addTimeStart, @RequestParam(value = "addTimeEnd", required = false) String addTimeEnd) {

		// uid is read once when the specification is built, so every predicate below is evaluated
		// against the user who made this request.
		Specification<ZwEntity> spec = new Specification<ZwEntity>() {
			final String uid = SecUtils.getCurrUser().getId();

			@Override
			public Predicate toPredicate(Root<ZwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// 标题
				if (!StringUtils.isEmpty(title)) {
					// Case-insensitive substring match: a title filter of "ab" becomes
					// upper(title) LIKE '%AB%'.
					list.add(cb.like(cb.upper(root.get("title").as(String.class)), new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
				}

				// 公文类型
				if (!StringUtils.isEmpty(type)) {
					// Exact match on type after upper-casing both sides, so "a" and "A" select the
					// same rows.
					list.add(cb.equal(cb.upper(root.get("type").as(String.class)), type.toUpperCase()));
				}

				// Both date filters must be yyyy-MM-dd. A value that fails to parse is rethrown as
				// IllegalArgumentException, which aborts the whole query rather than dropping the
				// filter.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				// 时间范围start
				if (!StringUtils.isEmpty(addTimeStart)) {
					try {
						// The start day is padded to midnight, so records added at any time on
						// that day are included.
						list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(new StringBuilder(addTimeStart).append(" 00:00:00 ").toString())));
					} catch (Exception e) {
						throw new IllegalArgumentException("开始日期格式不正确：" + addTimeStart, e);
					}
				}

				// 时间范围end
				if (!StringUtils.isEmpty(addTimeEnd)) {
					try {
						// The end day is padded to 23:59:59, making the range inclusive of the
						// whole end day.
						list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(new StringBuilder(addTimeEnd).append(" 23:59:59 ").toString())));
					} catch (Exception e) {
						throw new IllegalArgumentException("结束日期格式不正确：" + addTimeEnd, e);
					}
				}

				//关联 数据权限表
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
				// The EXISTS subquery keeps a record only if a permission row has busskey equal to
				// its id, belongs to the current user, has text2 "ready", dataType "zw" and oper
				// "1". save writes exactly such a row for the drafter.
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));// id=busskey
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));// userid等于当前登录用户id
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "zw"));
				subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));

				subquery.where(subQueryPredicates.toArray(new Predicate[0]));
				list.add(cb.exists(subquery));
				// The filters are ANDed together. With no request filters only the permission
				// EXISTS remains, so the list is every record the user holds a ready row for.
				return cb.and(list.toArray(new Predicate[0]));// and
			}
		};
		// Page number, size and sort come from the SimplePageRequest through toPageRequest.
		Page<ZwEntity> list = query.findAll(spec, toPageRequest(page), ZwEntity.class);

		List<ZwVo> voList = new ArrayList<ZwVo>();
		for (ZwEntity entity : list) {
			ZwVo vo = new ZwVo();
			// A null user id is passed here, unlike edit and submit, so the status reflects the
			// record's work items without filtering by assignee.
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);

				if (wlist != null && wlist.size() > 0) {
					// Status is the first work item's step name; a record with no remaining work
					// item is shown as "完成".
					vo.setStatus(wlist.get(0).getStepName());
				} else {
					vo.setStatus("完成");
				}
				// Display titles are cut to 10 characters plus "...": a 14-character title shows
				// its first 10 characters followed by "...", while a 10-character title is kept
				// whole.
				if (vo.getTitle().length() > 10) {
					vo.setCxtitle(new StringBuilder(vo.getTitle().substring(0, 10)).append("...").toString());
				} else {
					vo.setCxtitle(vo.getTitle());
				}
				// Only type "0" and "1" get a label; any other value leaves typename unset.
				if (vo.getType() != null && vo.getType().equals("0")) {
					vo.setTypename("简报");
				} else if (vo.getType() != null && vo.getType().equals("1")) {
					vo.setTypename("专报");
				}
				voList.add(vo);
			}
		}

		model.addAttribute("list", voList);
		model.addAttribute("type", type);
		model.addAttribute("title", title);
		model.addAttribute("addTimeStart", addTimeStart);
		model.addAttribute("addTimeEnd", addTimeEnd);
		putPageInfo(model, page, list);
		// The view receives flag 0 when the current order is "desc" and 1 for any other order
		// value.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		getMenuPath(request, model, menuId); // 传值打开子菜单

		return "zwxx/dbzw/main";
	}

	@RequestMapping("/add")
	@RequiresPermissions("dbzw:add")
	public String add(Model model, HttpServletRequest request) {
		getMenuPath(request, model, null); // 传值打开子菜单
		// add and edit share the detail template; add supplies no zw attribute, so the page opens
		// empty.
		return "zwxx/dbzw/detail";
	}

	@RequestMapping("/edit")
	public String edit(@RequestParam(value = "id", required = false) String id, @RequestParam(value = "flag", required = false) String flag, @RequestParam(value = "rflag", required = false) String rflag, Model model,
			HttpServletRequest request) {
		// A blank id is rejected by Assert before any lookup happens.
		Assert.notBlank(id, "政务主键不能为空！");

		ZwEntity zw = zwService.findOne(id);
		// Only work items assigned to the current user are returned, so taskId reaches the page
		// only when this user holds a pending task on the record.
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());

		if (wfList.size() > 0) {
			model.addAttribute("taskId", wfList.get(0).getTaskId());
		}
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("zw", zw);
		getMenuPath(request, model, null); // 传值打开子菜单
		return "zwxx/dbzw/detail";
	}

	/**
	 * @Description: 进入查看页面
	 * @param id
	 * @param model 
	 * @param flag 0:只读，1可修改  2可审核
	 * @param rflag 0政务列表打开 1待办打开
	 *                   
	 * @return: String
	 */
	@RequestMapping("/view")
	public String view(@RequestParam(value = "id", required = false) String id, @RequestParam(value = "flag", required = false) String flag, @RequestParam(value = "rflag", required = false) String rflag,
			Model model, HttpServletRequest request) {
		Assert.notBlank(id, "政务主键不能为空！");

		User user = securityMgr.getCurrUser();
		//通过id查找政务记录
		ZwEntity zw = zwService.findOne(id);
		//查找是否拟稿，未拟稿则查看
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, null);

		// opflag stays 0 unless the record's first work item is at a step other than "拟稿".
		int opflag = 0;
		if (wfList.size() > 0) {
			WorkItem wr = wfList.get(0);
			model.addAttribute("taskId", wr.getTaskId());
			model.addAttribute("stepname", wr.getStepName());
			// Past the draft step, flag becomes "2" when the page was opened from the list (rflag
			// "0") or when the current user is the item's assignee. Otherwise the caller's flag is
			// kept.
			if (!"拟稿".equals(wr.getStepName())) {
				if ("0".equals(rflag)) {
					flag = "2";
				} else {
					if (user.getId().equals(wfList.get(0).getAssignee())) {
						flag = "2";
					}
				}
				opflag = 1;
			}
		}
		//提示语
		List<OpinionEntity> codes = opinionService.findOpinionByuserid(user.getId());
		model.addAttribute("zw", zw);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("codeList", codes);
		model.addAttribute("opflag", opflag);
		getMenuPath(request, model, null); // 传值打开子菜单
		// qm is the current user's name followed by the current time formatted with sdf2, which
		// comes from BaseWebCtl.
		model.addAttribute("qm", new StringBuilder(String.valueOf(securityMgr.getCurrUser().getName())).append(sdf2.format(new Date())).toString());
		return "zwxx/dbzw/view";
	}

	/**
	 * @Description: 政务保存
	 * @param vo
	 * @return: WebJsonResult
	 */
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(ZwEntity vo) {
		ZwEntity zw = null;
		// A non-empty id means an update; the hasDataPermOrTask check runs before the stored
		// record is loaded.
		if (!StringUtils.isEmpty(vo.getId())) {
			if (!hasDataPermOrTask(wfClient, vo.getId())) {
				return error("无权修改该记录");
			}
			// Only title, type, zsdw and csdw are copied from the form onto the stored entity, so
			// the opinion columns written during routing keep their stored values.
			zw = zwService.findOne(vo.getId());
			zw.setTitle(vo.getTitle());
			zw.setType(vo.getType());
			zw.setZsdw(vo.getZsdw());
			zw.setCsdw(vo.getCsdw());
			zw = zwService.save(zw);
		} else {
			// For a new record the bound form object itself is persisted.
			zw = vo;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
			// ngopinion gets the same two-div layout as the routing opinions: an empty left block,
			// then the user's name and the date right-aligned.
			String opStr = new StringBuilder("<div style = 'float:left;width:100%;text-align: left;'></div><div style = 'float:left;width:100%;text-align: right;'>").append(SecUtils.getCurrUser().getName()).append("<br/>")
					.append(formatter.format(new Date())).append("</div>").toString();
			zw.setNgopinion(opStr);
			// The entity is saved before the process starts because its generated id is the
			// business key.
			zw = zwService.save(zw);
			// 启动流程
			WFStartInfo info = WebUtils.createWfStartInfo();
			info.setProcessDefinitionKey("zw");// 流程定义id
			info.setBusinessKey(zw.getId());// 业务主键
			info.setBizName(new StringBuilder(String.valueOf(zw.getTitle())).append("-政务发起").toString());// 流程名称
			wfClient.create(info);
			//保存到数据权限表
			DataPerm dp = new DataPermEntity();
			dp.setBusskey(zw.getId());
			dp.setUserId(SecUtils.getCurrUser().getId());
			dp.setOper("1");
			dp.setDataType("zw");
			dp.setText1("ng");
			dp.setText2("ready");
			securityMgr.dataPermService().save(dp);
		}
		WebJsonResult wr = success();
		// The new or existing id is returned so the client can keep working on the same record.
		wr.setAttr("id", zw.getId());
		return wr;
	}

	/**
	 * 流程流转
	 * 
	 * @param id
	 * @param opStr
	 * @param step
	 * @param days
	 * @param usersStr
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/submit")
	@ResponseBody
	public WebJsonResult submit(@RequestParam(value = "id", required = true) String id, @RequestParam(value = "opStr", required = true) String opStr, @RequestParam(value = "step", required = true) String step,
			@RequestParam(value = "days", required = true) String days, @RequestParam(value = "usersStr", required = true) String usersStr) throws UnsupportedEncodingException {

		SubmitInfo info = WebUtils.createWfSubmitInfo();
		// The record's work items are filtered to the current user. If there are none, an error is
		// returned before anything is read or written.
		List<WorkItem> wlist = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (wlist == null || wlist.isEmpty()) {
			return error("当前用户没有该记录的待办事项");
		}
		WorkItem wr = wlist.get(0);
		ZwEntity zw = zwService.findOne(id);
		
		if (!StringUtils.isEmpty(opStr)) {
			// The opinion is URL-decoded as UTF-8, HTML-escaped and followed by two non-breaking
			// spaces. That escaped text is also what the workflow stores as the handling remark.
			opStr = URLDecoder.decode(opStr, "utf-8");
			opStr = new StringBuilder(HtmlUtils.htmlEscape(opStr)).append("&nbsp;&nbsp;").toString();
		} else {
			opStr = "";
		}
		info.setHandleRemark(opStr == null ? "" : opStr);
		info.setHandleResult("通过");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		// Wraps the opinion in a left-aligned div and adds a right-aligned div holding the user's
		// name and the date, as in save's ngopinion.
		opStr = opStr == null ? "" : new StringBuilder(
				"<div style = 'float:left;width:100%;text-align: left;'>").append(opStr)
				.append("</div><div style = 'float:left;width:100%;text-align: right;'>")
				.append(SecUtils.getCurrUser().getName()).append("<br/>")
				.append(formatter.format(new Date())).append("</div>")
				.toString();

		// The current step name chooses which column receives the block. New blocks are appended
		// to any existing text, so opinions accumulate in submission order. A step name outside
		// these seven changes no column, but the entity is still saved.
		if ("部门核稿".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(zw.getBmopinion())) {
				zw.setBmopinion(opStr);
			} else {
				zw.setBmopinion(new StringBuilder(zw.getBmopinion()).append(opStr).toString());
			}
		} else if ("科室审核".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(zw.getKssh())) {
				zw.setKssh(opStr);
			} else {
				zw.setKssh(new StringBuilder(zw.getKssh()).append(opStr)
						.toString());
			}
		} else if ("综合科核稿".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(zw.getBgsopinion())) {
				zw.setBgsopinion(opStr);
			} else {
				zw.setBgsopinion(new StringBuilder(zw.getBgsopinion()).append(opStr).toString());
			}
		} else if ("局领导审核".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(zw.getLdopinion())) {
				zw.setLdopinion(opStr);
			} else {
				zw.setLdopinion(new StringBuilder(zw.getLdopinion()).append(opStr).toString());
			}
		} else if ("文书处理".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(zw.getWscl())) {
				zw.setWscl(opStr);
			} else {
				zw.setWscl(new StringBuilder(zw.getWscl()).append(opStr).toString());
			}
		} else if ("清稿校对".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(zw.getQgjd())) {
				zw.setQgjd(opStr);
			} else {
				zw.setQgjd(new StringBuilder(zw.getQgjd()).append(opStr).toString());
			}
		} else if ("归档".equals(wr.getStepName())) {
			if (StringUtils.isEmpty(zw.getGd())) {
				zw.setGd(opStr);
			} else {
				zw.setGd(new StringBuilder(zw.getGd()).append(opStr).toString());
			}
		}

		// The entity is saved before the permission rows and the workflow call below.
		zw = zwService.save(zw);
		//更新权限表
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "zw", step, "ready");
		//更新流程之前，删除上一人
		List<DataPermEntity> list = getList(id, "zw", step, true);
		// Every row that getList returns for this record, type and step is deleted one id at a
		// time.
		if (list != null) {
			for (DataPermEntity dataPermEntity : list) {
				securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
			}
		}
		// users collects the next handlers in request order and is handed to the workflow as the
		// handler list.
		List<String> users = new ArrayList<String>();
		//下一步处理人
		for (String user : URLDecoder.decode(usersStr, "utf-8").split(",")) {
			// Each comma-separated id from the decoded usersStr gets a ready permission row and a
			// reminder. An empty usersStr splits into a single empty string, so one entry "" is
			// processed.
			users.add(user);
			saveDataPerm(id, user, false, "zw", step, "ready");
			// The reminder text carries the record title and Constants.SERVER_URL and is tagged
			// with Constants.ZHENGWU.
			inserttx("", user, step, new StringBuilder("有一条待办政务需要处理，标题：").append(zw.getTitle())
					.append(",[点击查看|").append(Constants.SERVER_URL).append("]").toString(), "", id, Constants.ZHENGWU);
		}

		// The time-limit reminder is registered only while the record is at "拟稿" and days parses
		// as an integer after trimming, for example " 3 " gives 3. A parse or save failure is only
		// printed, so the submission still continues.
		if ("拟稿".equals(wr.getStepName())) {
			if (!StringUtils.isEmpty(days)) {
				try {
					int daynum = Integer.parseInt(days.trim());
					bltxService.saveEntity(SecUtils.getCurrUser().getId(), "start", "", daynum, id, Constants.ZHENGWU);

				} catch (Exception e) {
					System.out.println("---------------------政务拟稿时限办提醒异常------------------------");
				}
			}
		}
		//流程继续,转向下一步
		info.setNextStep(step);
		// The next step and handlers come from the request, and the task is the current user's
		// first work item.
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());
		info.setBizName("审核过的政务记录");
		// The entity and permission writes above take place before this call completes the task.
		wfClient.complete(info);
		
		return success();
	}

	/**
	 * 流程退回
	 * 
	 * @param id
	 * @param opStr
	 * @param step
	 * @param usersStr
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/back")
	@ResponseBody
	public WebJsonResult back(@RequestParam(value = "id", required = true) String id, @RequestParam(value = "opStr", required = true) String opStr, @RequestParam(value = "step", required = true) String step,
			@RequestParam(value = "usersStr", required = true) String usersStr) throws UnsupportedEncodingException {
		// Its return value is not used.
		securityMgr.getCurrUser();
		ZwEntity zw = zwService.findOne(id);
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		List<WorkItem> wlist = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (wlist == null || wlist.isEmpty()) {
			return error("当前用户没有该记录的待办事项");
		}
		WorkItem wr = wlist.get(0);
		if (!StringUtils.isEmpty(opStr)) {
			// Here the opinion is only URL-decoded; it is neither escaped nor written to any
			// entity column and serves solely as the workflow remark with result "退回".
			opStr = URLDecoder.decode(opStr, "utf-8");
		}
		info.setHandleRemark(opStr);
		info.setHandleResult("退回");
		// The entity is saved with no field changed.
		zw = zwService.save(zw);
		//设置当前权限表  除拟稿外都从公共权限表中删除
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "zw", step, "ready");
		//删除该政务下oper为1的数据权限
		List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "zw");
		// Every "zw" permission row for this record with oper "1" is deleted before the target
		// handlers' rows are written in the loop below.
		if (list != null && list.size() > 0) {
			for (DataPerm dataPerm : list) {
				if (dataPerm.getOper().equals("1")) {
					securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
				}
			}
		}

		//下一步处理人
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
		List<String> users = new ArrayList<String>();
		// Same handler loop as submit: a ready permission row and a reminder for each decoded id.
		for (String user2 : strs) {
			users.add(user2);
			saveDataPerm(id, user2, false, "zw", step, "ready");
			inserttx("", user2, step, new StringBuilder("有一条待办政务需要处理，标题：").append(zw.getTitle())
					.append(",[点击查看|").append(Constants.SERVER_URL).append("]").toString(), "", id, Constants.ZHENGWU);
		}
		// step names the step the record returns to, and the listed users become its handlers.
		info.setNextStep(step);
		info.setTaskId(wr.getTaskId());
		info.setHandlers(users);
		info.setBizName("打回的政务记录");
		wfClient.complete(info);
		return success();
	}

	/**
	 * 删除政务
	 * @param ids
	 * @return
	 */
	@RequestMapping(value = "delete")
	@ResponseBody
	@RequiresPermissions("dbzw:delete")
	public WebJsonResult delete(@RequestParam(value = "ids") String[] ids) {
		// wr starts as success and is turned into a failure by the check loop below.
		WebJsonResult wr = success();
		//验证是否可删除，是拟稿才能删除，否则success=false;
		for (String str : ids) {
			// Every id is checked before any deletion. A single record whose first work item is
			// past "拟稿" blocks the whole batch, while records with no work item pass.
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(str, null);
			if (wlist != null && wlist.size() > 0 && !"拟稿".equals(wlist.get(0).getStepName())) {
				wr.setSuccess(false);
				wr.setMessage("流程中非拟稿环节不能删除");
			}
		}
		if (wr.isSuccess()) {
			for (String str : ids) {
				// Deletion is logical, and only accessories under sstype "qb" are removed with it.
				zwService.logicDelete(str);
				accessoryService.deleteBySsid(str, "qb");
				//删除流程
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				// The process is ended by completing the current user's task with next step
				// "_end". If the user holds no work item on the record, the workflow is left
				// untouched.
				List<WorkItem> items = wfClient.queryWorkItemInfo(str, SecUtils.getCurrUser().getId());
				if (items != null && items.size() > 0) {
					info.setTaskId(items.get(0).getTaskId());
					info.setBizName("删除的政务记录");
					info.setNextStep("_end");
					wfClient.complete(info);
				}
				//删除数据权限表
				List<DataPerm> list = securityMgr.dataPermService().findByBusskey(str);
				// All permission rows with this busskey are removed, whatever their dataType.
				if (list != null && list.size() > 0) {
					for (DataPerm dataPerm : list) {
						securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
					}
				}
			}
			return wr;
		} else {
			return wr;
		}
	}

	/**
	 * @Description: 跳转到附件编辑界面
	 * @param id
	 *            收文主键
	 * @param model
	 * @param flag
	 *            0 查看 1 编辑
	 * @param rflag
	 *            0 收文列表打开 1 待办打开
	 * @return
	 */
	@RequestMapping(value = "/yedit")
	public String yedit(SimplePageRequest page, @RequestParam(value = "id", required = false) final String id, @RequestParam(value = "flag", required = false) String flag, @RequestParam(value = "rflag", required = false) String rflag,
			Model model) {
		Assert.notBlank(id, "收文主键不能为空！");
		// Selects accessories owned by this id under sstype "qb", excluding those with
		// recordStatus 9.
		Specification<AccessoryEntity> spec = new Specification<AccessoryEntity>() {
			@Override
			public Predicate toPredicate(Root<AccessoryEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				list.add(cb.equal(root.get("ssid").as(String.class), id));// 所属ID
				list.add(cb.equal(root.get("sstype").as(String.class), "qb"));// 所属类型
				list.add(cb.notEqual(root.get("recordStatus").as(Integer.class), Integer.valueOf(9)));// 过滤记录状态为9的记录
				return cb.and(list.toArray(new Predicate[0]));// and
			}
		};
		Page<AccessoryEntity> list = query.findAll(spec, toPageRequest(page), AccessoryEntity.class);
		List<AccessoryVo> voList = new ArrayList<AccessoryVo>();
		for (AccessoryEntity ac : list) { // 将list数据库数据放入voList
			AccessoryVo vo = new AccessoryVo();
			if (ac != null) {
				BeanUtils.copyProperties(ac, vo);
				// The size in KB uses integer division: 1500 bytes shows "1", and any file under
				// 1024 bytes shows "<1".
				vo.setWjdxKb(vo.getLength() / 1024 <= 0 ? "<1" : new StringBuilder(vo.getLength() / 1024 + "").toString());
				voList.add(vo);
			}
		}

		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("filelist", voList);
		model.addAttribute("ssid", id);
		putPageInfo(model, page, list);
		// Renders a template from the qbgl module, matching the "qb" sstype used above.
		return "qbgl/dbqb/yuanwen";
	}

	@RequestMapping(value = "/saveFile")
	@ResponseBody
	public WebJsonResult saveFile(@RequestParam(value = "ssid", required = false) String ssid, @RequestParam(value = "flag", required = false) String flag, @RequestParam(value = "rflag", required = false) String rflag,
			@RequestParam("file") MultipartFile file, Model model) {

		WebJsonResult wr = success();
		// The limit is GlobalData.UPLOAD_FILE_SIZE megabytes; with a value of 10 that is 10485760
		// bytes. A larger file is not saved and the reply carries success false with the limit in
		// the message.
		if (file.getSize() > GlobalData.UPLOAD_FILE_SIZE * 1024 * 1024) {
			wr.setSuccess(false);
			wr.setMessage(new StringBuilder("附件大小不能超过").append(GlobalData.UPLOAD_FILE_SIZE).append("M!").toString());
		} else {
			accessoryService.saveFile(ssid, file, "qb");
			wr.setAttr("ssid", ssid);
		}
		// These model attributes do not reach the client, because the reply is the JSON body.
		model.addAttribute("ssid", ssid);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		return wr;
	}

	/**
	 * 判断是否为最后一步
	 * @param taskId
	 * @param wfid
	 * @param id
	 * @param opStr
	 * @param model
	 * @return
	 */
	@RequestMapping("/isLastStep")
	@ResponseBody
	public WebJsonResult isLastStep(@RequestParam(value = "taskId", required = false) String taskId, @RequestParam(value = "wfid", required = false) String wfid, @RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "opStr", required = true) String opStr, Model model) {
		WebJsonResult wr = success();
		try {
			// The workflow configuration row is found from the task node's process key and task
			// key.
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			DefaultSecurityMgr dsm = (DefaultSecurityMgr) securityMgr;
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
			// A config of type "2" ends the process right here with next step "_end" instead of
			// routing onward.
			if ("2".equals(config.getType())) {//关闭

				SubmitInfo info = WebUtils.createWfSubmitInfo();
				// The work item is read before completion, so its step name still names the step
				// being closed.
				WorkItem wi = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);
				info.setTaskId(taskId);
				info.setBizName("结束的政务记录");
				info.setHandleRemark(opStr);//处理意见
				info.setHandleResult("通过");//处理结果
				info.setNextStep("_end");
				wfClient.complete(info);

				// Both the closing branch and the final branch return success false with the
				// message "审核成功". Only the last-node branch returns the untouched success result.
				wr.setSuccess(false);
				wr.setMessage("审核成功");

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd ");
				// In this branch the opinion is HTML-escaped but not URL-decoded, unlike the
				// branch below and submit.
				opStr = opStr == null ? "" : new StringBuilder(
						"<div style = 'float:left;width:100%;text-align: left;'>")
						.append(HtmlUtils.htmlEscape(opStr))
						.append("</div><div style = 'float:left;width:100%;text-align: right;'>")
						.append(SecUtils.getCurrUser().getName())
						.append("<br/>").append(formatter.format(new Date()))
						.append("</div>").toString();
				ZwEntity zw = zwService.findOne(id);

				if ("部门核稿".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getBmopinion())) {
						zw.setBmopinion(opStr);
					} else {
						zw.setBmopinion(new StringBuilder(zw.getBmopinion()).append(opStr).toString());
					}
				} else if ("科室审核".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getKssh())) {
						zw.setKssh(opStr);
					} else {
						zw.setKssh(new StringBuilder(zw.getKssh()).append(opStr).toString());
					}
				} else if ("综合科核稿".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getBgsopinion())) {
						zw.setBgsopinion(opStr);
					} else {
						zw.setBgsopinion(new StringBuilder(zw.getBgsopinion()).append(opStr).toString());
					}
				} else if ("局领导审核".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getLdopinion())) {
						zw.setLdopinion(opStr);
					} else {
						zw.setLdopinion(new StringBuilder(zw.getLdopinion()).append(opStr).toString());
					}
				} else if ("文书处理".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getWscl())) {
						zw.setWscl(opStr);
					} else {
						zw.setWscl(new StringBuilder(zw.getWscl()).append(opStr).toString());
					}
				} else if ("清稿校对".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getQgjd())) {
						zw.setQgjd(opStr);
					} else {
						zw.setQgjd(new StringBuilder(zw.getQgjd()).append(opStr).toString());
					}
				} else if ("归档".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getGd())) {
						zw.setGd(opStr);
					} else {
						zw.setGd(new StringBuilder(zw.getGd()).append(opStr).toString());
					}
				}
				zw = zwService.save(zw);

				//设置当前权限表  除拟稿外都从公共权限表中删除
				saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "zw", null, null);
				//如果是打回到拟稿，则除第1条权限保存，其余都刪除
				List<DataPermEntity> list = getList(id, "zw", config.getTaskKey(), false);
				// After the current user's row is saved, each row getList returns for this record
				// and the config's task key is deleted.
				if (list != null) {
					for (DataPermEntity dataPermEntity : list) {
						securityMgr.dataPermService().delete(new String[] { dataPermEntity.getId() });
					}
				}
				return wr;

			} else if (node.getLastTask()) {//为最后一个节点的时候直接返回

				// On the last node nothing is completed or saved, and the plain success result is
				// returned.
				return wr;
			} else {//不是最后一个节点
				// Handles the opinion the same way as submit, but completes the task with an empty
				// next step and a null handler list.
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				WorkItem wi = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);

				ZwEntity zw = zwService.findOne(id);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd ");
				if (!StringUtils.isEmpty(opStr)) {
					opStr = URLDecoder.decode(opStr, "utf-8");
					opStr = new StringBuilder(HtmlUtils.htmlEscape(opStr)).append("&nbsp;&nbsp;").toString();
				} else {
					opStr = "";
				}
				info.setHandleRemark(opStr);
				info.setHandleResult("通过");
				opStr = opStr == null ? "" : new StringBuilder(
						"<div style = 'float:left;width:100%;text-align: left;'>")
						.append(opStr)
						.append("</div><div style = 'float:left;width:100%;text-align: right;'>")
						.append(SecUtils.getCurrUser().getName())
						.append("<br/>").append(formatter.format(new Date()))
						.append("</div>").toString();
				if ("部门核稿".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getBmopinion())) {
						zw.setBmopinion(opStr);
					} else {
						zw.setBmopinion(new StringBuilder(zw.getBmopinion()).append(opStr).toString());
					}
				} else if ("科室审核".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getKssh())) {
						zw.setKssh(opStr);
					} else {
						zw.setKssh(new StringBuilder(zw.getKssh()).append(opStr).toString());
					}
				} else if ("综合科核稿".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getBgsopinion())) {
						zw.setBgsopinion(opStr);
					} else {
						zw.setBgsopinion(new StringBuilder(zw.getBgsopinion()).append(opStr).toString());
					}
				} else if ("局领导审核".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getLdopinion())) {
						zw.setLdopinion(opStr);
					} else {
						zw.setLdopinion(new StringBuilder(zw.getLdopinion()).append(opStr).toString());
					}
				} else if ("文书处理".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getWscl())) {
						zw.setWscl(opStr);
					} else {
						zw.setWscl(new StringBuilder(zw.getWscl()).append(opStr).toString());
					}
				} else if ("清稿校对".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getQgjd())) {
						zw.setQgjd(opStr);
					} else {
						zw.setQgjd(new StringBuilder(zw.getQgjd()).append(opStr).toString());
					}
				} else if ("归档".equals(wi.getStepName())) {
					if (StringUtils.isEmpty(zw.getGd())) {
						zw.setGd(opStr);
					} else {
						zw.setGd(new StringBuilder(zw.getGd()).append(opStr).toString());
					}
				}
				zw = zwService.save(zw);
				//更新权限表
				saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "zw", null, "ready");
				info.setNextStep("");
				List<String> users = null;
				info.setHandlers(users);
				info.setTaskId(wi.getTaskId());
				info.setBizName("审核过的政务记录");
				wfClient.complete(info);
				wr.setSuccess(false);
				wr.setMessage("审核成功");
				return wr;
			}
		} catch (Exception e) {
			// Any exception, such as the current user holding no work item when get(0) runs, is
			// reported as a failure. isTaskGone chooses between the "流程已退回！" and "操作失败！" messages.
			e.printStackTrace();
			wr.setSuccess(false);
			wr.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
			return wr;
		}
	}

	/**
	 * 判断政务正文是否已存在
	 * @param id
	 * @return
	 */
	@RequestMapping("/iszwexist")
	@ResponseBody
	public WebJsonResult iszwexist(@RequestParam(value = "id", required = true) String id, Model model) {
		// Looks for accessories stored under sstype "zwzw" for this record, the same type that zw
		// writes.
		List<AccessoryEntity> list = accessoryService.queryBySsidAndSstype(id, "zwzw");
		WebJsonResult wr = success();
		// When at least one exists, the record's fields are returned with the first accessory's
		// id, its filename built as name.suffix, and the suffix.
		if (list != null && list.size() > 0) {
			ZwEntity zw = zwService.findOne(id);
			wr.setAttr("title", zw.getTitle());
			wr.setAttr("copyto", zw.getCsdw());
			wr.setAttr("zsdw", zw.getZsdw());
			wr.setAttr("fid", list.get(0).getId());
			wr.setAttr("filename", new StringBuilder(String.valueOf(list.get(0).getName())).append(".").append(list.get(0).getSuffix()).toString());
			wr.setAttr("suc", list.get(0).getSuffix());
		} else {
			// Without such an accessory the reply is success false, carrying the record's type so
			// the client still learns it.
			wr.setSuccess(false);
			ZwEntity zw = zwService.findOne(id);
			if (!StringUtils.isEmpty(zw)) {
				wr.setAttr("type", zw.getType());
			}
		}
		return wr;
	}

	/**
	 * 添加政务正文
	 * @return
	 * @throws IOException 
	 */
	@RequestMapping("/zw")
	@ResponseBody
	public WebJsonResult zw(@RequestParam(value = "id", required = true) String id, @RequestParam(value = "tag", required = false) String tag, Model model, HttpServletRequest request) throws IOException {
		File f = null;
		String filename = "";
		String suc = "doc";
		// Tag "11" or "12" selects static/template/<tag>.doc under the web application root. The
		// template names match main's labels for types "0" and "1".
		if (tag.equals("11")) {
			f = new File(new StringBuilder(String.valueOf(request.getServletContext().getRealPath("/"))).append("//static//").append("template//").append(tag).append(".doc").toString());
			filename = "简报模板";
			suc = "doc";
		} else if (tag.equals("12")) {
			f = new File(new StringBuilder(String.valueOf(request.getServletContext().getRealPath("/"))).append("//static//").append("template//").append(tag).append(".doc").toString());
			filename = "专报模板";
			suc = "doc";
		}

		byte[] data = null;
		// The template is read fully into memory in 1 KB chunks.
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

		// The template bytes are saved as a new "zwzw" accessory named after the template plus a
		// yyyyMMddHHmmss timestamp. Each call adds another accessory, and iszwexist reads the
		// first one back.
		AccessoryEntity accessoryEntity = new AccessoryEntity();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		BlobEntity blob = new BlobEntity();
		blob.setValue(data);
		accessoryEntity.setContent(blob);
		accessoryEntity.setSstype("zwzw");
		accessoryEntity.setSsid(id);
		accessoryEntity.setLength(data.length);
		accessoryEntity.setName(new StringBuilder(filename).append(formatter.format(new Date())).toString());
		accessoryEntity.setSuffix(suc);

		accessoryEntity = accessoryService.save(accessoryEntity);
		WebJsonResult wr = success();
		ZwEntity zw = zwService.findOne(id);
		wr.setAttr("title", zw.getTitle());
		wr.setAttr("copyto", zw.getCsdw());
		wr.setAttr("zsdw", zw.getZsdw());
		wr.setAttr("fid", accessoryEntity.getId());
		// The returned filename appends the suffix, so it has the same name.suffix form as
		// iszwexist's.
		wr.setAttr("filename", new StringBuilder(String.valueOf(accessoryEntity.getName())).append(".").append(suc).toString());
		wr.setAttr("suc", suc);
		return wr;
	}

	/**
	 * 打印
	 * @param id
	 * @param model 
	 * @param flag 0:只读，1可修改  2可审核
	 * @param rflag 0政务列表打开 1待办打开
	 *                   
	 * @return: String
	 */
	@RequestMapping("/print")
	public String print(@RequestParam(value = "id", required = false) String id, @RequestParam(value = "flag", required = false) String flag, @RequestParam(value = "rflag", required = false) String rflag,
			Model model, HttpServletRequest request) {
		// Builds the model the same way as view, including the flag and opflag rules, but renders
		// the print template.
		Assert.notBlank(id, "政务主键不能为空！");

		User user = securityMgr.getCurrUser();
		//通过id查找政务记录
		ZwEntity zw = zwService.findOne(id);
		//查找是否拟稿，未拟稿则查看
		List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, null);

		int opflag = 0;
		if (wfList.size() > 0) {
			WorkItem wr = wfList.get(0);
			model.addAttribute("taskId", wr.getTaskId());
			model.addAttribute("stepname", wr.getStepName());
			if (!"拟稿".equals(wr.getStepName())) {
				if ("0".equals(rflag)) {
					flag = "2";
				} else {
					if (user.getId().equals(wfList.get(0).getAssignee())) {
						flag = "2";
					}
				}
				opflag = 1;
			}
		}
		//提示语
		List<OpinionEntity> codes = opinionService.findOpinionByuserid(user.getId());
		model.addAttribute("zw", zw);
		model.addAttribute("flag", flag);
		model.addAttribute("rflag", rflag);
		model.addAttribute("codeList", codes);
		model.addAttribute("opflag", opflag);
		getMenuPath(request, model, null); // 传值打开子菜单
		model.addAttribute("qm", new StringBuilder(String.valueOf(securityMgr.getCurrUser().getName())).append(sdf2.format(new Date()))
				.toString());
		return "zwxx/dbzw/print";
	}

}
