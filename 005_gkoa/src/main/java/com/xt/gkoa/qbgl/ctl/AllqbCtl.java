/*
 * Lists sign-off report cases for /allqb/main: the optional request filters become a JPA
 * Specification, the query service returns one page sorted by addDate descending, and each entity
 * is copied into a QbVo with its current workflow step and shortened title and company. The filter
 * values, paging data and a sort flag go back on the model so the view can show them again.
 */
package com.xt.gkoa.qbgl.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.qbgl.entity.QbEntity;
import com.xt.gkoa.qbgl.service.QbService;
import com.xt.gkoa.qbgl.vo.QbVo;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 
 * 文件名：AllqbCtl.java <br>
 * 功能描述： 全部签报案件
 * 
 */
@Controller
@RequestMapping("/allqb")
public class AllqbCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private QbService qbService;

	/**
	 * Every filter is optional; an empty or missing one adds no condition, so with none given only
	 * the recordStatus check applies.
	 */
	@RequestMapping("/main")
	@RequiresPermissions("allqb:main")
	public String main(SimplePageRequest page, Model model,
			HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "title", required = false) String title,
			@RequestParam(value = "company", required = false) String company,
			@RequestParam(value = "addTimeStart", required = false) String addTimeStart,
			@RequestParam(value = "addTimeEnd", required = false) String addTimeEnd) {
		// 构造查询条件
		Specification<QbEntity> spec = new Specification<QbEntity>() {
			@Override
			public Predicate toPredicate(Root<QbEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				if (!StringUtils.isEmpty(title)) {
					// Both sides are upper-cased, so this is a case-insensitive substring match:
					// title "abc" becomes the pattern "%ABC%" and matches "xAbCy". A % or _ typed
					// by the user acts as a LIKE wildcard.
					list.add(cb.like(
							cb.upper(root.get("title").as(String.class)),
							new StringBuilder("%").append(
									title.toUpperCase()).append("%").toString()));
				}
				if (!StringUtils.isEmpty(company)) {
					list.add(cb.like(
							cb.upper(root.get("company").as(String.class)),
							new StringBuilder("%").append(
									company.toUpperCase()).append("%").toString()));
				}
				// A new formatter is built per call because SimpleDateFormat is not thread-safe.
				// The trailing space after the padded time does no harm, since
				// DateFormat.parse(String) stops once the pattern is matched.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Start and end are yyyy-MM-dd days padded to 00:00:00 and 23:59:59, so both end
				// days are included. A value that fails to parse lists nothing instead of failing
				// the request.
				if (!StringUtils.isEmpty(addTimeStart)) {

					try {
						list.add(cb.greaterThanOrEqualTo(
								root.get("addDate").as(Date.class),
								formatter.parse(new StringBuilder(addTimeStart)
										.append(" 00:00:00 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						// cb.disjunction() is an empty OR, which is false, so the AND of the whole
						// list can match no row.
						list.add(cb.disjunction());
					}
				}
				if (!StringUtils.isEmpty(addTimeEnd)) {
					try {
						list.add(cb.lessThanOrEqualTo(
								root.get("addDate").as(Date.class),
								formatter.parse(new StringBuilder(addTimeEnd)
										.append(" 23:59:59 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				// Rows whose recordStatus is "9" are left out whatever filters were given.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class),
						"9"));
				return cb.and(list.toArray(new Predicate[0]));
			}

		};
		// 构造查询条件 end
		page.setOrder("desc");
		// The sort is fixed to addDate descending, replacing any sort or order bound into page
		// from the request.
		page.setSort("addDate");
		Page<QbEntity> list = query.findAll(spec, toPageRequest(page),
				QbEntity.class);
		List<QbVo> voList = new ArrayList<QbVo>();
		for (QbEntity entity : list) {
			QbVo vo = new QbVo();
			// One workflow lookup is made per row on the page. The first work item's step name
			// becomes the status, and a case with no work items shows 完成.
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(
					entity.getId(), null);
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);
				if (wlist != null&&wlist.size()>0) {
					vo.setStatus(wlist.get(0).getStepName());
				} else {
					vo.setStatus("完成");
				}
				// Titles over 10 characters are cut for the list column: a 12-character title
				// becomes its first 10 characters plus "...", 13 in all. A title of exactly 10 is
				// kept whole, and company follows the same rule below.
				if (vo.getTitle() != null && vo.getTitle().length() > 10) {
					vo.setCxtitle(new StringBuilder(vo.getTitle().substring(0,
							10)).append("...").toString());
				} else {
					vo.setCxtitle(vo.getTitle());
				}
				if (vo.getCompany() != null && vo.getCompany().length() > 10) {
					vo.setCxcompany(new StringBuilder(vo.getCompany()
							.substring(0, 10)).append("...").toString());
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
		// Order was set to desc above; flag 0 goes with descending and 1 with any other order.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		getMenuPath(request, model, menuId);
		return "qbgl/allqb/main";
	}

}
