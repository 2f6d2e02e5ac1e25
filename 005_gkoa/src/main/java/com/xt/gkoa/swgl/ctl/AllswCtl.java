/*
 * Serves the paged list of sw records behind "/allsw/main". Request parameters decide whether to
 * start a new search, change page or replay the stored one. A JPA Specification built from those
 * criteria is then run through QueryService, sorted by addDate descending. Each returned entity is
 * copied into an SwVo, given its current workflow step name from WorkFlowEngineClient, and has
 * long text shortened before the list and paging data go to the view. Because the criteria live in
 * fields of a session-scoped bean, each session keeps its own saved search.
 */
package com.xt.gkoa.swgl.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.swgl.entity.SwEntity;
import com.xt.gkoa.swgl.service.SwService;
import com.xt.gkoa.swgl.vo.SwVo;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.data.entity.DataPermEntity;
import com.dalvatia.util.StringUtils;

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

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.WebApplicationContext;

/**
 * Paged search over sw records for "allsw:main". The last search, page number and step filter are
 * held in instance fields of this session-scoped controller, and later requests reuse them.
 */
@Controller
@Scope(WebApplicationContext.SCOPE_SESSION)
@RequestMapping(value = "/allsw")
public class AllswCtl extends BaseWebCtl {

	@Autowired(required = true)
	private SecurityMgr securityMgr;
	@Autowired(required = true)
	private QueryService query;
	@Autowired(required = true)
	private WorkFlowEngineClient wfClient;
	@Autowired(required = true)
	private SwService swService;

	/**
	 * Page number applied to every query: taken from the request only when cx is "0", reset to 0
	 * by a new search or a menu click, and otherwise kept from the last request.
	 */
	private int curpage;
	/**
	 * Criteria of the last cx="1" search; null until then or after a menu click, and in that case
	 * a plain request searches only with what the request itself bound.
	 */
	private SwVo swcx;
	/**
	 * Step filter, where empty means no workflow-state subquery; only cx="1" replaces it and
	 * menuId clears it, so it stays in force while paging.
	 */
	private String dqhjcx;

	@RequestMapping(value = { "/main" })
	@RequiresPermissions(value = { "allsw:main" })
	public String main(SimplePageRequest page, Model model, SwVo sw,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "dqhj", required = false) String dqhj,
			@RequestParam(value = "cx", required = false) String cx,
			HttpServletRequest request) {

		// When paging, the stored criteria are not copied into sw, so the query uses whatever the
		// request binds, while swcx and dqhjcx stay as they were.
		if ("0".equals(cx)) {
			curpage = page.getPage();
		} else {
			// A menu click clears the stored search before the cx checks, so cx "1" in the same
			// request still installs the new criteria.
			if (!StringUtils.isEmpty(menuId)) {
				curpage = 0;
				swcx = null;
				dqhjcx = "";
			}
			if ("1".equals(cx)) {
				curpage = 0;
				swcx = sw;
				dqhjcx = dqhj;
			} else if (StringUtils.isEmpty(cx)) {
				// Replays the stored criteria into the bound sw so the query and the form echo the
				// last search; all seven fields are copied, isgd included.
				if (!StringUtils.isEmpty(swcx)) {
					sw.setNo(swcx.getNo());
					sw.setCompany(swcx.getCompany());
					sw.setTitle(swcx.getTitle());
					sw.setSwdate(swcx.getSwdate());
					sw.setAddTimeStart(swcx.getAddTimeStart());
					sw.setAddTimeEnd(swcx.getAddTimeEnd());
					sw.setIsgd(swcx.getIsgd());
				}
			}

		}

		// The predicate reads sw and the dqhjcx field when the query is built, and every collected
		// condition is ANDed together.
		Specification<SwEntity> spec = new Specification<SwEntity>() {
			@Override
			public Predicate toPredicate(Root<SwEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// 收文单号
				if (!StringUtils.isEmpty(sw.getNo())) {
					// Case-insensitive contains match: both sides are upper-cased and the value is
					// wrapped in %, e.g. "ab" becomes "%AB%".
					list.add(cb.like(
							cb.upper(root.get("no").as(String.class)),
							"%" + sw.getNo().toUpperCase() + "%"));
				}
				// 单位
				if (!StringUtils.isEmpty(sw.getCompany())) {
					list.add(cb.like(
							cb.upper(root.get("company").as(String.class)),
							"%" + sw.getCompany().toUpperCase() + "%"));
				}
				// 主题
				if (!StringUtils.isEmpty(sw.getTitle())) {
					list.add(cb.like(
							cb.upper(root.get("title").as(String.class)),
							"%" + sw.getTitle().toUpperCase() + "%"));
				}
				// 是否归档
				if (!StringUtils.isEmpty(sw.getIsgd())) {
					// isgd "1" matches exactly, "0" also matches rows where isgd is null, and any
					// other value adds no condition.
					if ("1".equals(sw.getIsgd())) {
						list.add(cb.equal(root.get("isgd").as(String.class), sw.getIsgd()));
					} else if ("0".equals(sw.getIsgd())) {
						list.add(cb.or(cb.isNull(root.get("isgd")), cb.equal(root.get("isgd").as(String.class), "0")));
					}
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 来文日期
				if (!StringUtils.isEmpty(sw.getSwdate())) {
					// Input is expected as yyyy-MM-dd, and parse ignores the trailing space. A
					// value that fails to parse lists nothing. Equality matches only rows stored
					// at exactly midnight of that day.
					String swdate = sw.getSwdate() + " 00:00:00 ";
					try {
						Date data = formatter.parse(swdate);
						list.add(cb.equal(root.get("swdate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}

				// 登记日期
				if (!StringUtils.isEmpty(sw.getAddTimeStart())) {
					// The registration range also filters on swdate, starting at 00:00:00 of the
					// day; cb.disjunction() is an always-false predicate, so a bad value empties
					// the result.
					String start = sw.getAddTimeStart() + " 00:00:00 ";
					try {
						Date data = formatter.parse(start);
						list.add(cb.greaterThanOrEqualTo(root.get("swdate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}

				if (!StringUtils.isEmpty(sw.getAddTimeEnd())) {
					// The end bound is the last second of the day, so the whole end day is
					// included.
					String end = sw.getAddTimeEnd() + " 23:59:59 ";
					try {
						Date data = formatter.parse(end);
						list.add(cb.lessThanOrEqualTo(root.get("swdate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}

				// The step filter is an EXISTS over DataPermEntity rows whose busskey is the
				// record id, with text2 "ready" and dataType "sw"; "完成" maps to text1 "gd" with
				// oper "2", and any other value to text1 equal to it with oper "1".
				if (!StringUtils.isEmpty(dqhjcx)) {
					try {
						Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
						Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
						subquery.select(dpRoot);// 子查询--可指定栏位
						List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
						
						subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
						subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
						subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "sw"));
						if ("完成".equals(dqhjcx)) {
							subQueryPredicates.add(cb.equal(dpRoot.get("text1").as(String.class), "gd"));
							subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "2"));
						} else {
							subQueryPredicates.add(cb.equal(dpRoot.get("text1").as(String.class), dqhjcx));
							subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "1"));
						}
						subquery.where(subQueryPredicates.toArray(new Predicate[0])); 
						
						list.add(cb.exists(subquery));
					} catch (Exception e) {  // NOSONAR
						e.printStackTrace();
					}
				}
				// Rows with recordStatus "9" are excluded from every search.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		// Paging uses the stored page with a fixed addDate-descending sort, whatever the request
		// asked for.
		page.setPage(curpage);
		page.setOrder("desc");
		page.setSort("addDate");
		Page<SwEntity> swPage = query.findAll(spec, toPageRequest(page),
				SwEntity.class);

		List<SwVo> swVoList = new ArrayList<SwVo>();
		SwVo swVo;
		List<WorkItem> wlist;
		for (SwEntity entity : swPage) {
			swVo = new SwVo();
			// One workflow lookup is made per row on the page.
			wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
			if (entity != null) {
				BeanUtils.copyProperties(entity, swVo);
				// The first work item's step name is shown; with no work item the status is "完成",
				// the same value the step filter treats as the finished state.
				if (wlist != null && wlist.size() > 0) {
					swVo.setStatus(wlist.get(0).getStepName());
				} else {
					swVo.setStatus("完成");
				}
				if (!StringUtils.isEmpty(entity.getSwdate())) {
					swVo.setSwdate(entity.getSwdate().toString());
				}
				// Display copies cut swnum and no to 16 characters plus "...", so a 20-character
				// value becomes 19 characters; title and company are cut at 10.
				if (entity.getSwnum().length() > 16) {
					swVo.setCxswnum(entity.getSwnum().substring(0, 16) + "...");
				} else {
					swVo.setCxswnum(entity.getSwnum());
				}
				// An empty no is copied as is, skipping the length check.
				if (StringUtils.isEmpty(entity.getNo())) {
					swVo.setCxno(entity.getNo());
				} else {
					if (entity.getNo().length() > 16) {
						swVo.setCxno(entity.getNo().substring(0, 16) + "...");
					} else {
						swVo.setCxno(entity.getNo());
					}
				}

				if (entity.getTitle().length() > 10) {
					swVo.setCxtitle(entity.getTitle().substring(0, 10) + "...");
				} else {
					swVo.setCxtitle(entity.getTitle());
				}
				if (entity.getCompany().length() > 10) {
					swVo.setCxcompany(entity.getCompany().substring(0, 10)
							+ "...");
				} else {
					swVo.setCxcompany(entity.getCompany());
				}
				swVoList.add(swVo);
			}
		}

		model.addAttribute("list", swVoList);
		model.addAttribute("sw", sw);
		model.addAttribute("dqhj", dqhjcx);
		putPageInfo(model, page, swPage);
		// The order was set to "desc" above, so flag is 0 here.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		getMenuPath(request, model, menuId);
		return "swgl/allsw/main";
	}
	
}
