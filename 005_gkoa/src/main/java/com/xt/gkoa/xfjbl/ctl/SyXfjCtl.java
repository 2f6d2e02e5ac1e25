/*
 * Serves the /syxfj/main list page. It builds a JPA criteria filter from optional request
 * parameters plus a permission subquery, fetches one page of records sorted newest addDate first,
 * and turns each record into a view object. Each view object takes its status from the workflow
 * client and its isDone flag from the current user's data-permission rows. The filter values are
 * put back into the model for the page's form.
 */
package com.xt.gkoa.xfjbl.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.xfjbl.entity.XfjEntity;
import com.xt.gkoa.xfjbl.service.XfjService;
import com.xt.gkoa.xfjbl.vo.XfjVo;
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

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/syxfj")
public class SyXfjCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;

	@Autowired
	private QueryService query;

	@Autowired
	private WorkFlowEngineClient wfClient;

	@Autowired
	private XfjService xfjService;


	@RequestMapping("/main")
	@RequiresPermissions("syxfj:main")
	public String main(final SimplePageRequest page,Model model,HttpServletRequest request,
			@RequestParam(value="menuId",required=false)String menuId,
			@RequestParam(value="bjNo",required=false)final String bjNo,
			@RequestParam(value="title",required=false)final String title,
			@RequestParam(value="addTimeStart",required=false)final String addTimeStart,
			@RequestParam(value="addTimeEnd",required=false)final String addTimeEnd){
		// The user id is read once here and captured by the anonymous specification, so the filter
		// and the later permission lookup use the same user id.
		final String uid=SecUtils.getCurrUser().getId();
		Specification<XfjEntity> spec=new Specification<XfjEntity>(){
			@Override
			public Predicate toPredicate(
					Root<XfjEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();

				// An empty or missing filter adds no predicate; bjNo "ab" becomes LIKE '%AB%'
				// against the upper-cased column, a case-insensitive substring match.
				if(!StringUtils.isEmpty(bjNo)){
					list.add(cb.like(cb.upper(root.get("bjNo").as(String.class)),"%"+bjNo.toUpperCase()+"%"));
				}

				if(!StringUtils.isEmpty(title)){
					list.add(cb.like(cb.upper(root.get("title").as(String.class)),"%"+title.toUpperCase()+"%"));
				}

				// A new formatter is created on each call, so no formatter instance is shared
				// between requests.
				SimpleDateFormat formatter=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");     
				if(!StringUtils.isEmpty(addTimeStart)){
					try{
						// The start bound begins at 00:00:00 of the given day, e.g. "2020-01-05"
						// covers from 2020-01-05 00:00:00. A parse failure is reported as an
						// invalid argument.
						list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(addTimeStart+" 00:00:00 ")));     
					}catch(Exception e){throw new IllegalArgumentException("开始日期格式不正确："+addTimeStart, e);}
				}

				if(!StringUtils.isEmpty(addTimeEnd)){
					try{
						// The end bound extends to 23:59:59 of the given day, so records added at
						// any time that day still match.
						list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(addTimeEnd+" 23:59:59 ")));     
					}catch(Exception e){throw new IllegalArgumentException("结束日期格式不正确："+addTimeEnd, e);}
				}

				// This EXISTS subquery keeps only records that have a permission row for this user
				// whose busskey equals the record id, whose text2 is "ready" and whose dataType is
				// "xfjbl". A record without such a row is dropped whatever the other filters say.
				Subquery<DataPermEntity> subquery=query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot=subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				List<Predicate> subQueryPredicates = new ArrayList<Predicate>();

				subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "xfjbl"));

				subquery.where(subQueryPredicates.toArray(new Predicate[0]));

				list.add(cb.exists(subquery));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		// Any client-chosen sort is replaced here, so pages are always ordered by addDate, newest
		// first.
		page.setOrder("desc");
		page.setSort("addDate");
		Page<XfjEntity> list = query.findAll(spec, toPageRequest(page), XfjEntity.class);
		XfjVo vo = null;
		List<XfjVo> voList = new ArrayList<XfjVo>();
		WorkItem work = null;
		for(XfjEntity entity: list){
			vo = new XfjVo();
			// Work items are looked up one record at a time, so a page of n records makes n
			// workflow calls.
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(),null);
			if(entity!=null){
				BeanUtils.copyProperties(entity,vo);
				// The first work item's step name becomes the status; with no work items the
				// record shows "完成".
				if(wlist!=null && wlist.size()>0){
					work = wlist.get(0);
					vo.setStatus(work.getStepName());
				}else{
					vo.setStatus("完成");
				}
				
				// The user's permission rows for this record decide isDone. Each row overwrites
				// it, so the last row wins: oper "2" then "1" gives "1", while "1" then "2" gives
				// "2". With no rows, isDone is not set here.
				List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(entity.getId(), uid);
				if(alist!=null && alist.size()>0){
					for(DataPerm dataPerm: alist) {
						if(dataPerm.getOper().equals("1")) {
							vo.setIsDone("1");
						}else {
							vo.setIsDone("2");
						}
					}
					
				}
				voList.add(vo);
			}
		}

		model.addAttribute("list",voList);
		model.addAttribute("bjNo",bjNo);
		model.addAttribute("title",title);
		model.addAttribute("addTimeStart",addTimeStart);
		model.addAttribute("addTimeEnd",addTimeEnd);
		putPageInfo(model, page, list);
		// flag is 0 when the page order is "desc" and 1 otherwise.
		if(page.getOrder().equals("desc"))model.addAttribute("flag",0);
		else model.addAttribute("flag",1);
		getMenuPath(request, model, menuId);
		return "xfjbl/syxfj/main";
	}
}
