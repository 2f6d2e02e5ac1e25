/*
 * Lists only the FwEntity rows for which the current user has a ready data-permission row. Search
 * criteria and the current page are kept in the HTTP session, and cx and menuId decide whether
 * they are kept, cleared or replaced. The saved criteria and an EXISTS subquery on DataPermEntity
 * for the user build a Specification, which is paged with the newest fwdate first. Each row
 * becomes a FwVo with a workflow status and the user's done flag before going to the
 * fwgl/syfw/main view. There is no archive or stage filter here, and the user restriction is
 * always applied.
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
 * @ClassName: SyfwCtl 
 * @Description: 我使用的发文
 */
@Controller
@RequestMapping("/syfw")
public class SyfwCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private FwService fwService;

	/**
	 * Session key prefix from this class name keeps this page's saved criteria apart from those of
	 * other list pages.
	 */
	private static final String QUERY_ATTR = SyfwCtl.class.getName() + ".";

	/** 
	 * @Title: main 
	 * @Description: 发文首页
	 * @param page
	 * @param model
	 * @param request
	 * @return String 返回类型
	 */
	@RequiresPermissions("syfw:main")
	@RequestMapping("/main")
	public String main(SimplePageRequest page, Model model,
			HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "no", required = false) String no,
			@RequestParam(value = "title", required = false) String title,
			@RequestParam(value = "start", required = false) String start,
			@RequestParam(value = "stop", required = false) String stop,
			@RequestParam(value = "cx", required = false) String cx) {
		HttpSession session = request.getSession();
		// cx 0 means paging: only the requested page is stored, and the saved criteria stay
		// unchanged whatever menuId holds.
		if ("0".equals(cx)) {
			session.setAttribute(QUERY_ATTR + "curpage", Integer.valueOf(page.getPage()));
		} else {
			// Entering from a menu clears the saved criteria and returns to page 0.
			if (!StringUtils.isEmpty(menuId)) {
				session.setAttribute(QUERY_ATTR + "curpage", Integer.valueOf(0));
				session.setAttribute(QUERY_ATTR + "no", "");
				session.setAttribute(QUERY_ATTR + "title", "");
				session.setAttribute(QUERY_ATTR + "start", "");
				session.setAttribute(QUERY_ATTR + "stop", "");
			}
			// A search stores the request criteria and restarts at page 0; because it runs after
			// the reset, it wins when menuId is also given.
			if ("1".equals(cx)) {
				session.setAttribute(QUERY_ATTR + "curpage", Integer.valueOf(0));
				session.setAttribute(QUERY_ATTR + "no", no);
				session.setAttribute(QUERY_ATTR + "title", title);
				session.setAttribute(QUERY_ATTR + "start", start);
				session.setAttribute(QUERY_ATTR + "stop", stop);
			}
		}
		Integer savedPage = (Integer) session.getAttribute(QUERY_ATTR + "curpage");
		// Page 0 is used until a page has been saved in this session.
		final int curpage = savedPage == null ? 0 : savedPage.intValue();
		final String cxno = (String) session.getAttribute(QUERY_ATTR + "no");
		final String cxtitle = (String) session.getAttribute(QUERY_ATTR + "title");
		final String cxstart = (String) session.getAttribute(QUERY_ATTR + "start");
		final String cxstop = (String) session.getAttribute(QUERY_ATTR + "stop");
		// The user id feeds both the subquery below and the done flag set for each row.
		String uid = SecUtils.getCurrUser().getId();
		Specification<FwEntity> spec = new Specification<FwEntity>() {
			@Override
			public Predicate toPredicate(Root<FwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// Contains match that ignores case: "ab" searches upper(no) for %AB%.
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
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// A date D gives D 00:00:00 as an inclusive start. If it cannot be parsed, nothing
				// is listed.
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
				// Inclusive end at D 23:59:59. A value that cannot be parsed lists nothing.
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
				
				// Always added: a row is listed only if some DataPermEntity row has its id as
				// busskey, this user as userId, text2 ready and dataType fw. This sits outside any
				// try block, so an error while building it is not caught here.
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class),
						dpRoot.get("busskey").as(String.class)));
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "fw"));
				subquery.where(subQueryPredicates.toArray(new Predicate[0]));
				list.add(cb.exists(subquery));
				 
				// Rows with recordStatus 9 never appear on this page.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};

		// The session page overrides the request page, so paging must store it first; sorting is
		// fixed to fwdate descending.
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
			// Status is the first work item's step name, or 完成 when the engine returns no items or
			// null.
			if ((wlist == null) || (wlist.size() <= 0)) {
				vo.setStatus("完成");
			} else {
				vo.setStatus(wlist.get(0).getStepName());
			}
			// Each permission row of this user overwrites isDone, with 1 for oper 1 and 2
			// otherwise, so the last row wins: opers [2, 1] leave 1. With no rows the flag is not
			// set here.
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
		// The view gets the session criteria that were applied, so the form keeps them across
		// pages.
		model.addAttribute("no", cxno);
		model.addAttribute("title", cxtitle);
		model.addAttribute("startdate", cxstart);
		model.addAttribute("enddate", cxstop);
		putPageInfo(model, page, list);
		// flag is 0 for a descending sort and 1 otherwise.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", Integer.valueOf(0));
		} else {
			model.addAttribute("flag", Integer.valueOf(1));
		}
		getMenuPath(request, model, menuId);
		return "fwgl/syfw/main";
	}

}
