/*
 * Lists sign-off report cases for /ybqb/main that the current user holds a matching
 * data-permission row for. It builds optional title, company and date filters, adds an EXISTS
 * check against DataPermEntity rows for that user, then fetches one page sorted by addDate
 * descending. Each case is mapped into a QbVo with its workflow step and shortened title and
 * company, and the filters and paging data go back on the model.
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
 * 文件名：YbqbCtl.java <br>
 * 功能描述： 签报案件--已办
 *
 */
@Controller
@RequestMapping("/ybqb")
public class YbqbCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	
	@Autowired
	private QueryService query;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private QbService qbService;
	
	@RequestMapping("/main")
	@RequiresPermissions("ybqb:main")
	public String main(SimplePageRequest page,Model model,HttpServletRequest request,@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value="title",required=false)String title, @RequestParam(value="company",required=false)String company,
			@RequestParam(value = "addTimeStart", required = false) String addTimeStart, 
			@RequestParam(value = "addTimeEnd", required = false) String addTimeEnd){
		// 构造查询条件
		Specification<QbEntity> spec = new Specification<QbEntity>() {
			// This runs in the anonymous class's initializer, so the user id is read once when the
			// spec is built on the request thread, not each time toPredicate runs.
			final String uid = SecUtils.getCurrUser().getId();
			// Inside this method query is the CriteriaQuery parameter, which hides the
			// QueryService field of the same name; the permission subquery below is made from it.
			@Override
			public Predicate toPredicate(Root<QbEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				if(!StringUtils.isEmpty(title)){
					// Both sides are upper-cased for a case-insensitive substring match: company
					// "ab" gives the pattern "%AB%". A % or _ in the input acts as a wildcard.
					list.add(cb.like(cb.upper(root.get("title").as(String.class)), 
							new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
				}
				if(!StringUtils.isEmpty(company)){
					list.add(cb.like(cb.upper(root.get("company").as(String.class)), 
							new StringBuilder("%").append(company.toUpperCase()).append("%").toString()));
				}
				// A new formatter per call, as SimpleDateFormat is not thread-safe; the trailing
				// space after the padded time is ignored because DateFormat.parse(String) stops
				// once the pattern matches.
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				// Days are padded to 00:00:00 and 23:59:59 so both end days count. An unparseable
				// value lists nothing.
				if(!StringUtils.isEmpty(addTimeStart)){
					
					try {
						list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(new StringBuilder(addTimeStart).append(" 00:00:00 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						// An empty OR is false, so ANDing it makes the whole predicate match
						// nothing.
						list.add(cb.disjunction());
					}
				}
				if(!StringUtils.isEmpty(addTimeEnd)){
					try {
						list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(new StringBuilder(addTimeEnd).append(" 23:59:59 ").toString())));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				//查询有处理权限的记录
				Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
				// The subquery is correlated to the outer case through root, so it is tested per
				// case row; what it selects does not matter to EXISTS.
				Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				List<Predicate> subQueryPredicates = new ArrayList<>();
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
				// Only permission rows for the captured user id count, and only those with
				// dataType "qb" and oper "2"; all sides are compared as strings.
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "qb"));//案件类型（qb）
				subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "2"));
				subquery.where(subQueryPredicates.toArray(new Predicate[0]));
				// EXISTS instead of a join means a case with several matching permission rows
				// still appears once, so page contents and totals are not inflated.
				list.add(cb.exists(subquery));
				return cb.and(list.toArray(new Predicate[0]));
			}
			
		};
		// 构造查询条件 end
		page.setOrder("desc");
		// The sort is fixed to addDate descending, replacing any order bound from the request.
		page.setSort("addDate");
		Page<QbEntity> list=query.findAll(spec, toPageRequest(page), QbEntity.class);
		List<QbVo> voList=new ArrayList<QbVo>();
		for(QbEntity entity :list){
			QbVo vo=new QbVo();
			// One workflow lookup per row. The first work item's step name is the status; a case
			// with no work items shows 完成.
			List<WorkItem> wlist=wfClient.queryWorkItemInfo(entity.getId(), null);
			if(entity != null){
				BeanUtils.copyProperties(entity, vo);
				if(wlist!=null&&wlist.size()>0){
					vo.setStatus(wlist.get(0).getStepName());
				}else{
					vo.setStatus("完成");
				}
				// A title longer than 10 characters shows its first 10 plus "...": a 15-character
				// title becomes 13 characters. Company below is cut the same way.
				if(vo.getTitle()!=null&&vo.getTitle().length()>10){
					vo.setCxtitle(new StringBuilder(vo.getTitle().substring(0, 10)).append("...").toString());
				}else{
					vo.setCxtitle(vo.getTitle());
				}
				if(vo.getCompany()!=null&&vo.getCompany().length()>10){
					vo.setCxcompany(new StringBuilder(vo.getCompany().substring(0, 10)).append("...").toString());
				}else{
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
		// Order was set to desc above; flag 0 means descending and 1 any other order.
		if(page.getOrder().equals("desc")){
			model.addAttribute("flag", 0);
		}else{
			model.addAttribute("flag", 1);
		}
		getMenuPath(request, model, menuId);
		return "qbgl/ybqb/main";
	}
	
}
