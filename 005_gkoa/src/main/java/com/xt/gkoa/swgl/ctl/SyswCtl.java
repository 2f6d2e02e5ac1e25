/*
 * Lists the sw records that have a "ready" DataPermEntity entry for the current user, under
 * "/sysw/main". The page number and last search criteria are read from HttpSession attributes at
 * the start of the request. The cx and menuId parameters update them, and they are written back
 * before the query runs, so the next request from the same session picks them up. The
 * Specification combines text, date and ownership conditions, and QueryService runs it sorted by
 * addDate descending. Each entity is then turned into a display SwVo with its current workflow
 * step and shortened text fields.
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
 * This is the /allsw search limited to records with a "ready" DataPermEntity row for the current
 * user, with no archive or step filter. The criteria and page are kept in the user's session between
 * requests.
 */
@Controller
@RequestMapping(value = "/sysw")
public class SyswCtl extends BaseWebCtl{
	@Autowired(required = true)
	private SecurityMgr securityMgr;
	@Autowired(required = true)
	private QueryService query;
	@Autowired(required = true)
	private WorkFlowEngineClient wfClient;
	@Autowired(required = true)
	private SwService swService;

	@RequestMapping(value={"/main"})
	@RequiresPermissions(value={"sysw:main"})
	public String main(SimplePageRequest page,Model model,
			@RequestParam(value="menuId",required=false)String menuId,
			 @RequestParam(value = "cx", required = false) String cx,
			HttpServletRequest request,SwVo sw){
		
		HttpSession session = request.getSession();
		// A missing page attribute, as on a first visit, starts at page 0.
		Integer savedPage = (Integer) session.getAttribute("sysw.curpage");
		int curpage = savedPage == null ? 0 : savedPage;
		SwVo swcx = (SwVo) session.getAttribute("sysw.swcx");
		// cx "0" only changes page: the query uses what the request bound into sw, and the session
		// criteria stay as they were.
		if ("0".equals(cx)) {
			curpage = page.getPage();
		} else {
			// menuId resets the page and criteria before the cx checks run.
			if (!StringUtils.isEmpty(menuId)) {
				curpage = 0;
				swcx = null;
			}
			if ("1".equals(cx)) {
				curpage = 0;
				// The object bound from this request is itself stored in the session as the new
				// criteria.
				swcx = sw;
			} else if (StringUtils.isEmpty(cx)) {
				// Copies six stored fields; isgd plays no part in this search.
				if (!StringUtils.isEmpty(swcx)) {
					sw.setNo(swcx.getNo());
					sw.setCompany(swcx.getCompany());
					sw.setTitle(swcx.getTitle());
					sw.setSwdate(swcx.getSwdate());
					sw.setAddTimeStart(swcx.getAddTimeStart());
					sw.setAddTimeEnd(swcx.getAddTimeEnd());

				}
			}
		}
		
		// Written back on every request, including cx "0", so the session always holds the page
		// just shown.
		session.setAttribute("sysw.curpage", curpage);
		session.setAttribute("sysw.swcx", swcx);
		Specification<SwEntity> spec = new Specification<SwEntity>() {

			// Read when the Specification is created during this request, so the user id is fixed
			// before findAll runs.
			final String uid = SecUtils.getCurrUser().getId();
			
			@Override
			public Predicate toPredicate(Root<SwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				//收文单号
				if (!StringUtils.isEmpty(sw.getNo())) {
					// Upper-casing both sides gives a case-insensitive contains match.
					list.add(cb.like(cb.upper(root.get("no").as(String.class)), "%" + sw.getNo().toUpperCase() + "%"));
				}
				// 单位
				if (!StringUtils.isEmpty(sw.getCompany())) {
					list.add(cb.like(cb.upper(root.get("company").as(String.class)), "%" + sw.getCompany().toUpperCase() + "%"));
				}
				// 主题
				if (!StringUtils.isEmpty(sw.getTitle())) {
					list.add(cb.like(cb.upper(root.get("title").as(String.class)), "%" + sw.getTitle().toUpperCase() + "%"));
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 来文日期
				if (!StringUtils.isEmpty(sw.getSwdate())) {
					// Input is expected as yyyy-MM-dd, and the trailing space is ignored by parse.
					// A value that fails to parse lists nothing. Equality matches only midnight
					// of that day.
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
					// swdate is bounded from the start of the start day through 23:59:59 of the
					// end day; cb.disjunction() for an unparsable bound is always false, so the
					// page comes back empty.
					String start = sw.getAddTimeStart() + " 00:00:00 ";
					try {
						Date data = formatter.parse(start);
						list.add(cb.greaterThanOrEqualTo(root.get("swdate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}

				if (!StringUtils.isEmpty(sw.getAddTimeEnd())) {
					String end = sw.getAddTimeEnd() + " 23:59:59 ";
					try {
						Date data = formatter.parse(end);
						list.add(cb.lessThanOrEqualTo(root.get("swdate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}
				// The EXISTS keeps records that have a DataPermEntity row whose busskey is the
				// record id, owned by the current user, with text2 "ready" and dataType "sw". It
				// is added to every query and has no text1 or oper condition.
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);// 子查询--可指定栏位
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "sw"));
				
				subquery.where(subQueryPredicates.toArray(new Predicate[0])); 
				
				list.add(cb.exists(subquery));

				// Rows with recordStatus "9" never appear.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		// The page comes from the session logic above, and the sort is fixed to addDate
		// descending.
		page.setPage(curpage);
		page.setOrder("desc");
		page.setSort("addDate");
		Page<SwEntity> swPage = query.findAll(spec, toPageRequest(page),SwEntity.class);
		
		List<SwVo> swVoList = new ArrayList<SwVo>();
		SwVo swVo;
		List<WorkItem> wlist;
		for (SwEntity entity : swPage ) {
			swVo = new SwVo();
            // One workflow query is made per listed record; the first item's step name becomes the
            // status, and with no item it is "完成".
            wlist = wfClient.queryWorkItemInfo(entity.getId(),null);
			if (entity != null) {
				BeanUtils.copyProperties(entity, swVo);
				if (wlist != null && wlist.size() > 0 ) {
					swVo.setStatus(wlist.get(0).getStepName());
				} else {
					swVo.setStatus("完成");
				}
				if (!StringUtils.isEmpty(entity.getSwdate())) {
					swVo.setSwdate(entity.getSwdate().toString());
				}
				// swnum and no are cut to 16 characters plus "...", and title and company to 10,
				// e.g. a 12-character title becomes its first 10 characters and "...".
				if (entity.getSwnum().length() > 16) {
					swVo.setCxswnum(entity.getSwnum().substring(0, 16) + "...");
				} else {
					swVo.setCxswnum(entity.getSwnum());
				}
				// An empty no skips truncation.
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
					swVo.setCxcompany(entity.getCompany().substring(0, 10) + "...");
				} else {
					swVo.setCxcompany(entity.getCompany());
				}
				swVoList.add(swVo);
			}
		}
		
		model.addAttribute("list", swVoList);
		model.addAttribute("sw", sw);
		putPageInfo(model, page, swPage);
		// The order was fixed to "desc", so flag is 0.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		getMenuPath(request, model, menuId);
		return "swgl/sysw/main";
		
	}
}
