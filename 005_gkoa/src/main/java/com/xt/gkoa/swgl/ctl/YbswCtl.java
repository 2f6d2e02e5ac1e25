/*
 * Lists the incoming documents the current user has already handled, serving /ybsw/main. The
 * request either turns a page, starts a new search or restores the saved one. A JPA Specification
 * then filters SwEntity rows by the search fields, a swdate range, an existing DataPermEntity row
 * for this user with dataType sw and oper 2, and a recordStatus other than 9. Each row of the page
 * is copied into an SwVo whose status comes from the workflow engine and whose long text fields
 * are shortened for display.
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
import com.dalvatia.sec.utils.SecUtils;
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
 * 已办收文
 *
 * The page and search are kept per user in the session, so a request without cx reuses
 * that user's last saved search and page.
 */
@Controller
@RequestMapping(value = "/ybsw")
public class YbswCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;// 通用查询service
	@Autowired
	private WorkFlowEngineClient wfClient;// 工作流引擎
	@Autowired
	private SwService swService;// 收文管理service
	/**
	 * 跳转已办收文列表页面
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/main")
	@RequiresPermissions("ybsw:main")
	public String main(SimplePageRequest page, Model model, @RequestParam(value = "menuId", required = false) String menuId, 
			@RequestParam(value = "cx", required = false) String cx,HttpServletRequest request,SwVo sw) {
		// The page number and the search are both read from the session first; on a first visit
		// neither is there, so paging starts at 0.
		HttpSession session = request.getSession();
		Integer savedPage = (Integer) session.getAttribute("ybsw.curpage");
		int curpage = savedPage == null ? 0 : savedPage;
		SwVo swcx = (SwVo) session.getAttribute("ybsw.swcx");
		// cx 0 means a page link was followed: only the page number changes, and the saved search
		// stays as it was.
		if ("0".equals(cx)) {
			curpage = page.getPage();
		} else {
			// Opening from a menu drops the saved page and search before the cx checks below.
			if (!StringUtils.isEmpty(menuId)) {
				curpage = 0;
				swcx = null;
			}
			// cx 1 is a new search: results start from the first page, and the submitted form
			// becomes the saved search.
			if ("1".equals(cx)) {
				curpage = 0;
				swcx = sw;
			} else {
				// With no cx, the saved search fields are copied into sw, so the filter and the
				// redisplayed form both match the last search.
				if (StringUtils.isEmpty(cx) && !StringUtils.isEmpty(swcx)) {
					sw.setNo(swcx.getNo());
					sw.setCompany(swcx.getCompany());
					sw.setTitle(swcx.getTitle());
					sw.setSwdate(swcx.getSwdate());
					sw.setAddTimeStart(swcx.getAddTimeStart());
					sw.setAddTimeEnd(swcx.getAddTimeEnd());
				}
			}
		}
		Specification<SwEntity> spec = new Specification<SwEntity>() {
			// The user id is read when the specification is created, not each time toPredicate
			// runs.
			final String uid = SecUtils.getCurrUser().getId();

			public Predicate toPredicate(Root<SwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// Text fields match as case-insensitive substrings: a no of ab becomes the pattern
				// %AB%, compared against the uppercased column.
				if (!StringUtils.isEmpty(sw.getNo())) {
					list.add(cb.like(cb.upper(root.get("no").as(String.class)), new StringBuilder("%").append(sw.getNo().toUpperCase()).append("%").toString()));
				}
				if (!StringUtils.isEmpty(sw.getCompany())) {
					list.add(cb.like(cb.upper(root.get("company").as(String.class)), new StringBuilder("%").append(sw.getCompany().toUpperCase()).append("%").toString()));
				}
				if (!StringUtils.isEmpty(sw.getTitle())) {
					list.add(cb.like(cb.upper(root.get("title").as(String.class)), new StringBuilder("%").append(sw.getTitle().toUpperCase()).append("%").toString()));
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (!StringUtils.isEmpty(sw.getAddTimeStart())) {
					// The start day begins at 00:00:00 and the end day ends at 23:59:59, so both
					// ends are inclusive. Parse ignores the trailing space, and a value that
					// cannot be parsed lists nothing.
					String start = new StringBuilder(sw.getAddTimeStart() + "").append(" 00:00:00 ").toString();
					try {
						Date data = formatter.parse(start);
						list.add(cb.greaterThanOrEqualTo(root.get("swdate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}
				if (!StringUtils.isEmpty(sw.getAddTimeEnd())) {
					String end = new StringBuilder(sw.getAddTimeEnd() + "").append(" 23:59:59 ").toString();
					try {
						Date data = formatter.parse(end);
						list.add(cb.lessThanOrEqualTo(root.get("swdate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}// 在构建子查询表达式的时候可以使用exists以及in两个关键字
				// The EXISTS subquery keeps only documents that have a data permission entry whose
				// busskey is their id, for the current user, with type sw and oper 2.
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				List<Predicate> subQueryPredicates = new ArrayList<>();
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "sw"));
				subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "2"));
				subquery.where(subQueryPredicates.toArray(new Predicate[] {}));
				list.add(cb.exists(subquery));
				// Rows with recordStatus 9 are left out. All collected predicates are joined with
				// AND, so an empty search still applies the permission and status rules.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				return cb.and(list.toArray(new Predicate[] {}));
			}
		};
		// The resulting page and search are stored before the query runs, so the next request
		// without cx sees them.
		session.setAttribute("ybsw.curpage", curpage);
		session.setAttribute("ybsw.swcx", swcx);
		page.setPage(curpage);
		// Sorting is fixed to addDate descending, whatever the request sent.
		page.setOrder("desc");
		page.setSort("addDate");
		Page<SwEntity> list = query.findAll(spec, toPageRequest(page), SwEntity.class);
		List<SwVo> voList = new ArrayList<SwVo>();
		for (SwEntity entity : list) {
			SwVo vo = new SwVo();
			// There is one workflow lookup per row: the step name of the first returned work item
			// becomes the status, and no work items gives 完成.
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);
				if (wlist != null && wlist.size() > 0) {
					vo.setStatus(wlist.get(0).getStepName());
				} else {
					vo.setStatus("完成");
				}
				if (!StringUtils.isEmpty(entity.getSwdate())) {
					vo.setSwdate(entity.getSwdate().toString());
				}
				// Display copies are cut and given an ellipsis: swnum and no above 16 characters,
				// title and company above 10. A 20-character swnum shows its first 16 characters
				// plus ..., 19 characters in all.
				if(entity.getSwnum().length() > 16){
					vo.setCxswnum((entity.getSwnum().substring(0, 16)+""+"..."));	
				}else{
					vo.setCxswnum(entity.getSwnum());
				}
				// no may be empty, so its length is checked only when it is present; otherwise it
				// is copied as is.
				if(!StringUtils.isEmpty(entity.getNo())){
					if(entity.getNo().length() > 16){
						vo.setCxno((entity.getNo().substring(0, 16)+""+"..."));	
					}else{
						vo.setCxno(entity.getNo());
					}
				}else{
					vo.setCxno(entity.getNo());
				}
				if(entity.getTitle().length() > 10){
					vo.setCxtitle((entity.getTitle().substring(0, 10)+""+"..."));	
				}else{
					vo.setCxtitle(entity.getTitle());
				}
				if(entity.getCompany().length() > 10){
					vo.setCxcompany((entity.getCompany().substring(0, 10)+""+"..."));
				}else{
					vo.setCxcompany(entity.getCompany());
				}
				voList.add(vo);
			}
		}
		model.addAttribute("list", voList);
		model.addAttribute("sw", sw);
		putPageInfo(model, page, list);
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		getMenuPath(request,model,menuId);
		return "swgl/ybsw/main";
	}
}
