/*
 * Session-scoped Spring MVC controller under /ybfw that lists fw records the current user holds an
 * oper "2" data permission for, and serves view, print and attachment pages for one record. Search
 * terms and page number live in fields, so paging through main reuses the last search for the same
 * session. recall reads a record's workflow history. If the current user finished the latest
 * completed step, it strips the next handlers' permissions and completes their open task back to
 * that step. showUserTree builds a tree of top-level orgs, each holding its valid users as
 * children.
 */
package com.xt.gkoa.fwgl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.fwgl.entity.FwEntity;
import com.xt.gkoa.fwgl.service.FwService;
import com.xt.gkoa.fwgl.vo.FwVo;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.data.entity.DataPermEntity;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;
import com.dalvatia.web.support.WebUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("session")
@RequestMapping("/ybfw")
public class YbfwCtl extends BaseWebCtl {

	@Autowired
	private SecurityMgr securityMgr;

	@Autowired
	private QueryService query;

	@Autowired
	private WorkFlowEngineClient wfClient;

	@Autowired
	private FwService fwService;

	/**
	 * Last page index and search terms for main; because the bean is session scoped they survive
	 * between requests of one HTTP session.
	 */
	private int curpage;
	private String cxno;
	private String cxtitle;
	private String cxstart;
	private String cxstop;

	/**
	 * cx "0" means paging, so only the page number changes and the stored terms stay. A non-empty
	 * menuId with no cx wipes the stored state. cx "1" is a new search: for example no="ab" stores
	 * cxno="ab" and returns to page 0.
	 */
	@RequestMapping("/main")
	@RequiresPermissions("ybfw:main")
	public String main(SimplePageRequest page, Model model, HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "no", required = false) String no,
			@RequestParam(value = "title", required = false) String title,
			@RequestParam(value = "start", required = false) String start,
			@RequestParam(value = "stop", required = false) String stop,
			@RequestParam(value = "cx", required = false) String cx) {

		if ("0".equals(cx)) {
			curpage = page.getPage();
		} else {
			if (!StringUtils.isEmpty(menuId)) {
				/*
				 * 当menuId不为空时，清空之前保存的页码和查询条件。
				 */
				curpage = 0;
				cxno = "";
				cxtitle = "";
				cxstart = "";
				cxstop = "";
			}
			// Runs after the menuId reset, so when both menuId and cx "1" arrive the newly
			// submitted terms win.
			if ("1".equals(cx)) {
				curpage = 0;
				cxno = no;
				cxtitle = title;
				cxstart = start;
				cxstop = stop;
			}
		}
		Specification<FwEntity> spec = new Specification<FwEntity>() {
			// Captured once when the specification object is built in the request thread, not each
			// time toPredicate runs.
			final String uid = SecUtils.getCurrUser().getId();

			public Predicate toPredicate(Root<FwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();

				// Case-insensitive contains match: input "ab" becomes the pattern "%AB%" compared
				// against upper(no).
				if (!StringUtils.isEmpty(cxno)) {
					list.add(cb.like(cb.upper(root.get("no").as(String.class)),
							new StringBuilder("%").append(cxno.toUpperCase()).append("%").toString()));
				}
				if (!StringUtils.isEmpty(cxtitle)) {
					list.add(cb.like(cb.upper(root.get("title").as(String.class)),
							new StringBuilder("%").append(cxtitle.toUpperCase()).append("%").toString()));
				}
				// The start date is given a midnight time and the stop date 23:59:59, so both
				// bound days are fully included. parse(String) stops reading at the end of the
				// pattern, so the trailing space does no harm.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (!StringUtils.isEmpty(cxstart)) {

					try {
						list.add(cb.greaterThanOrEqualTo(root.get("fwdate").as(Date.class),
								formatter.parse(cxstart + " 00:00:00 ")));
					} catch (Exception e) {
						e.printStackTrace();
						// An unparseable date adds an always-false predicate, so the search
						// returns no rows instead of silently dropping the filter.
						list.add(cb.disjunction());
					}
				}
				if (!StringUtils.isEmpty(cxstop)) {

					try {
						list.add(cb.lessThanOrEqualTo(root.get("fwdate").as(Date.class),
								formatter.parse(cxstop + " 23:59:59 ")));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}

				// EXISTS subquery: a record is kept only if a DataPermEntity row has busskey equal
				// to its id, userId equal to the current user, dataType "fw" and oper "2".
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dataRoot = subquery.from(DataPermEntity.class);
				subquery.select(dataRoot);
				List<Predicate> dataPredicateList = new ArrayList<Predicate>();
				dataPredicateList
						.add(cb.equal(root.get("id").as(String.class), dataRoot.get("busskey").as(String.class)));
				dataPredicateList.add(cb.equal(dataRoot.get("userId").as(String.class), uid));
				dataPredicateList.add(cb.equal(dataRoot.get("dataType").as(String.class), "fw"));
				dataPredicateList.add(cb.equal(dataRoot.get("oper").as(String.class), "2"));

				subquery.where(dataPredicateList.toArray(new Predicate[0]));

				list.add(cb.exists(subquery));

				// Rows whose recordStatus is "9" are never listed.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));

				return cb.and(list.toArray(new Predicate[0]));
			}

		};

		// The page index always comes from the session field, not the request, so a cx "1" search
		// or menu entry starts at page 0.
		page.setPage(curpage);
		page.setOrder("desc");
		page.setSort("fwdate");
		Page<FwEntity> list = query.findAll(spec, toPageRequest(page), FwEntity.class);
		List<FwVo> voList = new ArrayList<>();
		for (FwEntity entity : list) {
			FwVo vo = new FwVo();
			// One workflow lookup per listed record. The first work item's step name becomes the
			// status, and a record with no work items is shown as "完成".
			List<WorkItem> wlist = this.wfClient.queryWorkItemInfo(entity.getId(), null);
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);
				if (wlist != null && wlist.size() > 0) {
					vo.setStatus(wlist.get(0).getStepName());
				} else {
					vo.setStatus("完成");
				}
				voList.add(vo);
			}

		}
		model.addAttribute("list", voList);
		model.addAttribute("no", cxno);
		model.addAttribute("title", cxtitle);
		model.addAttribute("startdate", cxstart);
		model.addAttribute("enddate", cxstop);
		putPageInfo(model, page, list);
		// The order was set to "desc" a few lines above, so flag is 0 here.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}

		getMenuPath(request, model, menuId);
		return "fwgl/ybfw/main";
	}

	/**
	 * Loads one record by a non-blank id. flag is passed through to the page unchanged as "issy".
	 */
	@RequestMapping("/view")
	public String view(@RequestParam(value = "id", required = true) String id, HttpServletRequest request, Model model,
			@RequestParam(value = "flag", required = false) String flag) {
		Assert.notBlank(id, "发文主键不能为空！");
		FwEntity fw = fwService.findOne(id);
		model.addAttribute("record", fw);
		model.addAttribute("issy", flag);
		getMenuPath(request, model, null);

		return "fwgl/ybfw/view";
	}

	/**
	 * Same loading as view, rendered with the print template.
	 */
	@RequestMapping("/print")
	public String print(@RequestParam(value = "id", required = true) String id, HttpServletRequest request, Model model,
			@RequestParam(value = "flag", required = false) String flag) {
		Assert.notBlank(id, "发文主键不能为空！");
		FwEntity fw = fwService.findOne(id);
		model.addAttribute("record", fw);
		model.addAttribute("issy", flag);
		getMenuPath(request, model, null);
		return "fwgl/ybfw/print";
	}

	/**
	 * Lists attachments whose ssid equals the given id and sstype is "fw", skipping recordStatus
	 * 9, oldest addDate first.
	 */
	@RequestMapping("/fjmain")
	public String fjmain(SimplePageRequest page, Model model, final String id,
			@RequestParam(value = "flag", required = false) String flag, HttpServletRequest request)
			throws JsonProcessingException {
		Specification<AccessoryEntity> spec = new Specification<AccessoryEntity>() {

			public Predicate toPredicate(Root<AccessoryEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				list.add(cb.equal(root.get("ssid").as(String.class), id));
				list.add(cb.equal(root.get("sstype").as(String.class), "fw"));
				list.add(cb.notEqual(root.get("recordStatus").as(Integer.class), 9));

				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		List<AccessoryVo> voList = new ArrayList<>();
		page.setSort("addDate");
		page.setOrder("asc");
		Page<AccessoryEntity> list = query.findAll(spec, toPageRequest(page), AccessoryEntity.class);
		for (AccessoryEntity accessoryEntity : list) {
			AccessoryVo vo = new AccessoryVo();
			BeanUtils.copyProperties(accessoryEntity, vo);
			// Size in whole KB by integer division: length 500 gives 0, shown as "<1", and 2048
			// gives "2".
			vo.setWjdxKb(
					vo.getLength() / 1024L <= 0L ? "<1" : (vo.getLength() / 1024L) + "");
			voList.add(vo);
		}
		model.addAttribute("list", voList);
		model.addAttribute("fwid", id);
		model.addAttribute("issy", flag);
		putPageInfo(model, page, list);
		getMenuPath(request, model, null);
		return "fwgl/ybfw/fjmain";
	}

	/**
	 * With no completed task in the history, it returns success and changes nothing.
	 */
	@RequestMapping("/recall")
	@ResponseBody
	public WebJsonResult recall(@RequestParam(value = "id", required = false) String id, Model model)
			throws ParseException {
		WebJsonResult wrs = success();
		List<Map<String, String>> listmap = wfClient.findHistoryTaskInstances(id);
		List<Map<String, String>> completeList = new ArrayList<>();
		List<Map<String, String>> childList = new ArrayList<>();

		for (Map<String, String> map : listmap) {
			// Only tasks that have an end time and were closed with deleteReason "completed" count
			// as finished steps.
			if (!StringUtils.isEmpty(map.get("endTime")) && "completed".equals(map.get("deleteReason"))) {
				completeList.add(map);
			}
		}
		// Sorts by endTime newest first, so element 0 is the most recently completed step.
		Collections.sort(completeList, new Comparator<Map<String, String>>() {

			@Override
			public int compare(Map<String, String> o1, Map<String, String> o2) {
				Date date1 = null;
				Date date2 = null;
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					date1 = formatter.parse(o1.get("endTime").toString());
					date2 = formatter.parse(o2.get("endTime").toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				return date2.compareTo(date1);
			}
		});
		if (completeList.size() > 0) {
			Map<String, String> myStepMap = completeList.get(0);
			String curTaskId = "";
			for (Map<String, String> map : listmap) {
				// Open tasks whose parentTaskId is that step's taskId are the step's successors.
				// curTaskId keeps the last such task, and that task is the one completed below.
				if (StringUtils.isEmpty(map.get("endTime")) && map.get("parentTaskId").equals(myStepMap.get("taskId"))) {
					childList.add(map);
					curTaskId = map.get("taskId");
				}
			}
			// Only the assignee of the latest completed step may recall; anyone else gets a
			// failure result and nothing is changed.
			if (myStepMap.get("assignee").equals(SecUtils.getCurrUser().getId())) {

				SubmitInfo info = WebUtils.createWfSubmitInfo();
				info.setHandleRemark("被召回");
				info.setHandleResult("被召回");
				List<DataPerm> list = this.securityMgr.dataPermService().findByBusskeyAndDataType(id, "fw");
				// 删除下一组待办人员的数据权限
				if (list != null && list.size() > 0) {
					// Deletes each oper "1" permission that belongs to a successor's assignee and
					// whose text1 equals that successor's taskkey.
					for (DataPerm dataPerm : list) {
						for (Map<String, String> map : childList) {
							if (dataPerm.getOper().equals("1") && dataPerm.getUserId().equals(map.get("assignee"))
									&& dataPerm.getText1().equals(map.get("taskkey"))) {

								this.securityMgr.dataPermService().delete(new String[] { dataPerm.getId() });
							}
						}
					}
				}
				List<String> users = new ArrayList<String>();
				users.add(myStepMap.get("assignee"));

				saveDataPerm(id, SecUtils.getCurrUser().getId(), false, "fw", myStepMap.get("taskkey"), "ready");// 当前用户赋予权限（召回后为其待办）
				updateStatus(id, true, SecUtils.getCurrUser().getId());// 修改当前节点人的状态
				// Completing the successor task with the recalled step as next step and its former
				// assignee as sole handler returns the work to the current user.
				info.setNextStep(myStepMap.get("taskkey"));
				info.setTaskId(curTaskId);
				info.setHandlers(users);
				info.setBizName("召回的发文记录");
				wfClient.complete(info);
			} else {
				wrs.setSuccess(false);
				wrs.setMessage("流程已退回！");
				return wrs;
			}

		}

		return wrs;

	}

	@RequestMapping("/showUserTree")
	@ResponseBody
	public List<NodeVo> getUserTree(@RequestParam(value = "id", required = false) String id) {
		List<NodeVo> orgVos = new ArrayList<>();
		// A null id starts from the root parent "00".
		List<Org> orglists = securityMgr.orgService().findValidOrgsByPid(id == null ? "00" : id);
		// Sorts by sortno as text, so a sortno of 10 comes before 9.
		Collections.sort(orglists, new Comparator<Org>() {
			@Override
			public int compare(Org o1, Org o2) {
				String a = o1.getSortno() + "";
				String b = o2.getSortno() + "";
				return a.compareTo(b);
			}
		});
		if (orglists != null && orglists.size() > 0) {
			for (Org org : orglists) {
				String pid = org.getPid();
				// Only orgs whose pid is "00" become nodes. Asking for children of any other
				// parent therefore yields an empty list.
				if ("00".equals(pid)) {
					NodeVo vo = new NodeVo();
					vo.setId(org.getId());
					vo.setText(org.getName());
					vo.setParent(org.getPid());
					vo.setState("");
					Map<String, String> attr = new HashMap<String, String>();
					attr.put("leaf", "false");
					vo.setAttributes(attr);
					// 添加用户节点
					vo.setChildren(getOrgUserNodes(vo));
					orgVos.add(vo);
				}
			}
			return orgVos;
		} else {
			return orgVos;
		}

	}

	/**
	 * Builds the user leaves for one org with their sort numbers. For most orgs max stays 0, so
	 * valid users are numbered 1, 2, 3 in iteration order and no extra nodes are added. For the
	 * org id checked here, one fixed user is added first with sortno 3, and regular users skip
	 * number 3.
	 */
	private List<NodeVo> getOrgUserNodes(NodeVo org) {
		List<User> users = securityMgr.userService().findByOrg(org.getId());
		List<NodeVo> userNodes = new ArrayList<NodeVo>();

		Iterator<User> userIt = users.iterator();
		int i = 1;
		int max = 0;
		if ("40289e0e4bc53c54014bc5490fe00173".equals(org.getId())) {
			max = 3;
			User user1 = securityMgr.userService().findById("402881e44e8a0bfe014e8a10c4940001");
			NodeVo vo1 = new NodeVo();
			vo1.setId(user1.getId());
			vo1.setText(user1.getName());
			vo1.setState("open");
			vo1.setSortno(max);
			Map<String, String> attr1 = new HashMap<String, String>();
			vo1.setAttributes(attr1);
			userNodes.add(vo1);
		}
		while (userIt.hasNext()) {
			User user = userIt.next();
			// findByOrg results are filtered again to users whose org matches and who are valid.
			if (user.getOrg().equals(org.getId()) && user.getValid()) {
				NodeVo vo = new NodeVo();
				vo.setId(user.getId());
				vo.setText(user.getName());
				vo.setState("open");
				// Skips the number reserved for a fixed user. For example, with max 3 the users
				// get 1, 2, then 4.
				if (i == max) {
					i++;
				}
				vo.setSortno(i);
				// When this user is reached, the next number is reserved as max and skipped. The
				// trailing fixed user added below takes it and sorts right after this user.
				if ("402881e44e86c26d014e86c9ae8c0008".equals(user.getId())) {
					max = i + 1;
					i++;
				}
				Map<String, String> attr = new HashMap<String, String>();
				attr.put("leaf", "true");
				vo.setAttributes(attr);
				userNodes.add(vo);
				i++;
			}
		}
		// Adds the second fixed user for the same org with sortno max, the slot reserved above, or
		// 3 if that user was not found.
		if ("40289e0e4bc53c54014bc5490fe00173".equals(org.getId())) {
			User user1 = securityMgr.userService().findById("402881e44e8a0bfe014e8a12addb0007");
			NodeVo vo1 = new NodeVo();
			vo1.setId(user1.getId());
			vo1.setText(user1.getName());
			vo1.setState("open");
			vo1.setSortno(max);
			Map<String, String> attr1 = new HashMap<String, String>();
			vo1.setAttributes(attr1);
			userNodes.add(vo1);
		}
		// Text comparison of sortno, so 10 sorts before 2.
		Collections.sort(userNodes, new Comparator<NodeVo>() {

			@Override
			public int compare(NodeVo o1, NodeVo o2) {
				String a = o1.getSortno() + "";
				String b = o2.getSortno() + "";
				return a.compareTo(b);
			}
		});
		// Sorts again by NodeVo's natural ordering, which decides the final order returned.
		Collections.sort(userNodes);
		return userNodes;
	}

}
