/*
 * Lists FwEntity rows with search criteria and the current page kept in the HTTP session, so they
 * survive paging. The cx and menuId parameters decide whether the saved criteria are kept, cleared
 * or replaced. The saved criteria then build a JPA Specification, which QueryService pages with
 * the newest fwdate first. Each row is copied into a FwVo and given a workflow status from the
 * workflow engine and a done flag from the current user's data permissions. The list, criteria and
 * paging data then go to the fwgl/allfw/main view.
 */
package com.xt.gkoa.fwgl.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.fwgl.entity.FwEntity;
import com.xt.gkoa.fwgl.service.FwService;
import com.xt.gkoa.fwgl.vo.FwVo;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.data.entity.DataPermEntity;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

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
import javax.servlet.http.HttpSession;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**   
 * @ClassName: AllfwCtl 
 * @Description: 全部发文控制类
 */
@Controller
@RequestMapping("/allfw")
public class AllfwCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private FwService fwService;
	
	/**
	 * Session key prefix built from this class name, so this page's saved criteria stay apart from
	 * other controllers that use the same key suffixes.
	 */
	private static final String QUERY_ATTR = AllfwCtl.class.getName() + ".";

	/** 
	 * @Title: main 
	 * @Description: 发文首页
	 * @param page
	 * @param model
	 * @param request
	 * @return String 返回类型
	 */
	@RequiresPermissions("allfw:main")
	@RequestMapping("/main")
	public String main(SimplePageRequest page, Model model,
			HttpServletRequest request,
			@RequestParam(value = "no", required = false) String no,
			@RequestParam(value = "title", required = false) String title,
			@RequestParam(value = "start", required = false) String start,
			@RequestParam(value = "stop", required = false) String stop,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "dqhj", required = false) String dqhj,
			@RequestParam(value = "isgd", required = false) String isgd,
			@RequestParam(value = "cx", required = false) String cx) {
		HttpSession session = request.getSession();
		// cx equal to 0 is a page change: only the requested page is saved, the stored criteria
		// are reused as they are, and menuId is ignored in this branch.
		if ("0".equals(cx)) {
			session.setAttribute(QUERY_ATTR + "curpage", Integer.valueOf(page.getPage()));
		} else {
			// Opening from a menu, with menuId set, clears every saved criterion and goes back to
			// page 0.
			if (!StringUtils.isEmpty(menuId)) {
				session.setAttribute(QUERY_ATTR + "curpage", Integer.valueOf(0));
				session.setAttribute(QUERY_ATTR + "no", "");
				session.setAttribute(QUERY_ATTR + "title", "");
				session.setAttribute(QUERY_ATTR + "start", "");
				session.setAttribute(QUERY_ATTR + "stop", "");
				session.setAttribute(QUERY_ATTR + "dqhj", "");
				session.setAttribute(QUERY_ATTR + "isgd", "");
			}
			// A new search replaces all criteria with the request values and restarts at page 0;
			// it runs after the menu reset, so when both are given the request values win.
			if ("1".equals(cx)) {
				session.setAttribute(QUERY_ATTR + "curpage", Integer.valueOf(0));
				session.setAttribute(QUERY_ATTR + "no", no);
				session.setAttribute(QUERY_ATTR + "title", title);
				session.setAttribute(QUERY_ATTR + "start", start);
				session.setAttribute(QUERY_ATTR + "stop", stop);
				session.setAttribute(QUERY_ATTR + "dqhj", dqhj);
				session.setAttribute(QUERY_ATTR + "isgd", isgd);
			}
		}
		Integer savedPage = (Integer) session.getAttribute(QUERY_ATTR + "curpage");
		// On a first visit no page is stored yet, so page 0 is used.
		final int curpage = savedPage == null ? 0 : savedPage.intValue();
		final String cxno = (String) session.getAttribute(QUERY_ATTR + "no");
		final String cxtitle = (String) session.getAttribute(QUERY_ATTR + "title");
		final String cxstart = (String) session.getAttribute(QUERY_ATTR + "start");
		final String cxstop = (String) session.getAttribute(QUERY_ATTR + "stop");
		final String cxdqhj = (String) session.getAttribute(QUERY_ATTR + "dqhj");
		final String cxisgd = (String) session.getAttribute(QUERY_ATTR + "isgd");

		String uid = SecUtils.getCurrUser().getId();

		Specification<FwEntity> spec = new Specification<FwEntity>() {
			@Override
			public Predicate toPredicate(Root<FwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();

				// Case-insensitive contains match: a cxno of "ab" becomes the pattern %AB%,
				// matched against upper(no).
				if (!StringUtils.isEmpty(cxno)) {
					list.add(cb.like(
							cb.upper(root.get("no").as(String.class)),
							new StringBuilder().append("%")
									.append(cxno.toUpperCase())
									.append("%").toString()));
				}
				if (!StringUtils.isEmpty(cxtitle)) {
					list.add(cb.like(
							cb.upper(root.get("title").as(String.class)),
							new StringBuilder().append("%")
									.append(cxtitle.toUpperCase())
									.append("%").toString()));
				}
				// isgd 1 needs the column to equal 1, and 0 also accepts null; any other non-empty
				// value adds no filter.
				if (!StringUtils.isEmpty(cxisgd)) {
					if ("1".equals(cxisgd)) {
						list.add(cb.equal(
								root.get("isgd").as(String.class),
								cxisgd));
					} else if ("0".equals(cxisgd)) {
						list.add(cb.or(cb.isNull(root.get("isgd")),
								cb.equal(root.get("isgd").as(String.class), "0")));
					}
				}
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// A yyyy-MM-dd date D becomes a lower bound of D 00:00:00. If it cannot be parsed,
				// the trace is printed and nothing is listed.
				if (!StringUtils.isEmpty(cxstart)) {
					try {
						list.add(cb.greaterThanOrEqualTo(
								root.get("fwdate").as(Date.class),
								formatter.parse(new StringBuilder().append(
										cxstart)
										.append(" 00:00:00 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				// The upper bound is inclusive to D 23:59:59. A value that cannot be parsed lists
				// nothing.
				if (!StringUtils.isEmpty(cxstop)) {
					try {
						list.add(cb.lessThanOrEqualTo(
								root.get("fwdate").as(Date.class),
								formatter.parse(new StringBuilder().append(
										cxstop)
										.append(" 23:59:59 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				// Stage filter through an EXISTS subquery on DataPermEntity rows whose busskey is
				// this row's id, with text2 ready and dataType fw. The value 完成 needs text1 gd
				// with oper 2, and any other value needs text1 equal to it with oper 1. No user
				// condition is added here.
				if (!StringUtils.isEmpty(cxdqhj)) {
					try {
						Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
						Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
						subquery.select(dpRoot);
						List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
						subQueryPredicates.add(cb.equal(root.get("id").as(String.class),
								dpRoot.get("busskey").as(String.class)));
						subQueryPredicates
								.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
						subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "fw"));
						if ("完成".equals(cxdqhj)) {
							subQueryPredicates.add(cb.equal(dpRoot.get("text1").as(String.class), "gd"));
							subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "2"));
						} else {
							subQueryPredicates.add(cb.equal(dpRoot.get("text1").as(String.class), cxdqhj));
							subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
						}
						subquery.where(subQueryPredicates.toArray(new Predicate[0]));
						list.add(cb.exists(subquery));
						
					} catch (Exception e) {
						// If building the subquery throws, the trace is printed and no stage
						// filter is added, so the list is wider rather than empty.
						e.printStackTrace();
					}
				}
				// Rows with recordStatus 9 are excluded, whatever criteria are set.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};

		// The page number comes from the session, not the request, which is why a page change
		// stores it there first; sorting is fixed to fwdate descending.
		page.setPage(curpage);
		page.setOrder("desc");
		page.setSort("fwdate");
		Page<FwEntity> list = this.query.findAll(spec, toPageRequest(page),
				FwEntity.class);
		// 创建流程返回状态
		List<FwVo> voList = new ArrayList<FwVo>();
		for (FwEntity entity : list) {
			FwVo vo = new FwVo();
			List<WorkItem> wlist = this.wfClient.queryWorkItemInfo(
					entity.getId(), null);
			if (entity == null) {
				continue;
			}
			BeanUtils.copyProperties(entity, vo);
			// The first work item's step name becomes the status, and a null or empty list is
			// shown as 完成.
			if ((wlist == null) || (wlist.size() <= 0)) {
				vo.setStatus("完成");
			} else {
				vo.setStatus(wlist.get(0).getStepName());
			}
			// The done flag comes from the current user's permission rows for this id. Oper 1
			// gives 1 and anything else gives 2, and because each row overwrites the flag, the
			// last row decides: opers [1, 2] end as 2. With no rows the flag is not set here.
			List<DataPerm> alist = this.securityMgr.dataPermService()
					.findByBusskeyAndUserId(entity.getId(), uid);
			if (alist != null && alist.size() > 0) {
				for (DataPerm dataPerm : alist ) {
					if(dataPerm.getOper().equals("1")) {
						vo.setIsDone("1");
					}else {
						vo.setIsDone("2");
					}
				}
			}
			voList.add(vo);
		}
		model.addAttribute("list", voList);
		// The session criteria that were applied, not the raw request values, go back to the form,
		// so it shows the search in force across pages.
		model.addAttribute("no", cxno);
		model.addAttribute("title", cxtitle);
		model.addAttribute("startdate", cxstart);
		model.addAttribute("enddate", cxstop);
		model.addAttribute("dqhj", cxdqhj);
		model.addAttribute("isgd", cxisgd);
		putPageInfo(model, page, list);
		// flag tells the view the sort direction: 0 for desc, 1 otherwise.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", Integer.valueOf(0));
		} else {
			model.addAttribute("flag", Integer.valueOf(1));
		}
		getMenuPath(request, model, menuId);
		return "fwgl/allfw/main";
	}

}
