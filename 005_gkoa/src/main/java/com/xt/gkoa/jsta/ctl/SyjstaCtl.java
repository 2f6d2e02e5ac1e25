/*
 * Serves the /syjsta/main list page. It pages JstaEntity records that the current user has a
 * DataPermEntity row for with dataType "jsta" and text2 "ready", with optional no, title and
 * fwdate-range filters. Each record on the page is copied into a JstaVo. The VO's status is the
 * first workflow step name, or "完成" when the workflow returns no items. Its isDone flag comes from
 * the user's DataPerm oper values. The VOs, the echoed filters, paging info and the menu path go
 * into the model for the jsta/syjsta/main view.
 */
package com.xt.gkoa.jsta.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.jsta.entity.JstaEntity;
import com.xt.gkoa.jsta.service.JstaService;
import com.xt.gkoa.jsta.vo.JstaVo;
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
@RequestMapping("/syjsta")
public class SyjstaCtl extends BaseWebCtl {
	/**
	 * securityMgr supplies the data-permission lookup used for isDone, query runs the paged
	 * Specification, and wfClient reports each record's workflow steps.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired private QueryService query; 
	@Autowired private WorkFlowEngineClient wfClient;
	@Autowired private JstaService fwService;
	@RequestMapping ("/main")
	@RequiresPermissions("syjsta:main")
	public String main(SimplePageRequest page,Model model,
			@RequestParam(value ="menuId",required=false) String menuId,HttpServletRequest request,
			@RequestParam(value="no",required=false) String no,
			@RequestParam(value="title",required=false) String title,
			@RequestParam(value="start",required=false) String start,
			@RequestParam(value="stop",required=false) String stop
			) { 
		// Read once per request and captured by the Specification, which runs later inside
		// query.findAll.
		final String uid=SecUtils.getCurrUser().getId();
		Specification<JstaEntity> spec=new Specification<JstaEntity>(){
			public Predicate toPredicate(Root<JstaEntity> root, CriteriaQuery<?> query,
					CriteriaBuilder cb) {
				List<Predicate> list=new ArrayList<Predicate>();
				// no and title match case-insensitively anywhere in the field: an input of "ab"
				// becomes LIKE '%AB%' against UPPER(no).
				if(!StringUtils.isEmpty(no)){
					list.add(cb.like(cb.upper(root.get("no").as(String.class)), "%"+no.toUpperCase()+"%"));
				}
				if(!StringUtils.isEmpty(title)){
					list.add(cb.like(cb.upper(root.get("title").as(String.class)), "%"+title.toUpperCase()+"%"));
				}
				// A fresh formatter per call; start is padded to 00:00:00 and stop to 23:59:59, so
				// a yyyy-MM-dd range covers both whole end days.
				SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if(!StringUtils.isEmpty(start)){
					try {
						list.add(cb.greaterThanOrEqualTo(root.get("fwdate").as(Date.class), formatter.parse(start+" 00:00:00 ")));
					} catch (Exception e) {
						e.printStackTrace();
						// An unparsable date adds an empty disjunction, which is always false, so
						// the page comes back empty instead of the request failing.
						list.add(cb.disjunction());
					} 
				}
				if(!StringUtils.isEmpty(stop)){
					try {
						list.add(cb.lessThanOrEqualTo(root.get("fwdate").as(Date.class), formatter.parse(stop+" 23:59:59 ")));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				// Correlated EXISTS subquery: a record qualifies only if a permission row links
				// its id (as busskey) to this user with text2 "ready" and dataType "jsta".
				Subquery<DataPermEntity> subquery=query.subquery(DataPermEntity.class);
				Root<DataPermEntity> dpRoot=subquery.from(DataPermEntity.class);
				subquery.select(dpRoot);
				List<Predicate> subQueryPredicates=new ArrayList<Predicate>();
				subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
				subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
				subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
				subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "jsta"));
				subquery.where(subQueryPredicates.toArray(new Predicate[]{}));
				list.add(cb.exists(subquery));
				// Records with recordStatus "9" are dropped; all predicates are ANDed, so with no
				// filters only the permission and status checks apply.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				return cb.and(list.toArray(new Predicate[]{}));
			}
		};
		// Sort and order are overwritten to fwdate descending, whatever the request supplied.
		page.setOrder("desc");;page.setSort("fwdate");
		Page<JstaEntity> list=query.findAll(spec,toPageRequest(page),JstaEntity.class);
		List<JstaVo> voList=new ArrayList<JstaVo>();
		for (JstaEntity entity : list) {
			JstaVo vo=new JstaVo();
			//查询文件步骤
			List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(),null);
			if(entity!=null){
				BeanUtils.copyProperties(entity, vo);
				// The first returned work item's step name is shown; a null or empty result shows
				// "完成".
				if(wlist!=null&&wlist.size()>0){
					vo.setStatus(wlist.get(0).getStepName());
				}
				else{
					vo.setStatus("完成");
				}
				// isDone ends up from the last DataPerm row in the list: oper "1" gives "1", any
				// other value "2"; with no rows it is not set here.
				List<DataPerm> alist=securityMgr.dataPermService().findByBusskeyAndUserId(entity.getId(), uid);
				if(alist!=null&&alist.size()>0){
					for (DataPerm dataPerm : alist) {
						if(dataPerm.getOper().equals("1")){
							vo.setIsDone("1");
						}else{
							vo.setIsDone("2");
						}
					}
				}
				voList.add(vo);
			}
		}
		// Filter values are echoed back so the search form keeps them; start and stop are exposed
		// as startdate and enddate.
		model.addAttribute("list", voList);
		model.addAttribute("no", no);
		model.addAttribute("title", title);
		model.addAttribute("startdate", start);
		model.addAttribute("enddate", stop);
		putPageInfo(model, page, list);
		// flag tells the view the current order: 0 for descending, 1 for anything else.
		if(page.getOrder().equals("desc")){
			model.addAttribute("flag", 0);
		}else{
			model.addAttribute("flag", 1);

		}
		getMenuPath(request, model, menuId);
		return "jsta/syjsta/main";
	}
}
