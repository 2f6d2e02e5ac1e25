/*
 * Serves /ybzw/main, a paged and filterable list of ZwEntity rows for the current user. Optional
 * title, type and date-range filters are combined with AND. They are joined by an EXISTS check on
 * DataPermEntity that matches the /syzw check and adds the condition oper "2". Matching rows
 * become ZwVo objects the same way as in SyzwCtl. The filter values are echoed back, and the
 * paging info, sort flag and menu path are added for the view "zwxx/ybzw/main".
 */
package com.xt.gkoa.zwxx.ctl;

import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.qbgl.service.QbService;
import com.xt.gkoa.zwxx.entity.ZwEntity;
import com.xt.gkoa.zwxx.service.impl.ZwServiceImpl;
import com.xt.gkoa.zwxx.vo.ZwVo;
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
 * @ClassName: YbzwCtl 
 */
@Controller
@RequestMapping("/ybzw")
public class YbzwCtl extends BaseWebCtl{
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private  WorkFlowEngineClient wfClient;
	@Autowired
	private QbService qbService;
	@Autowired
	private ZwServiceImpl zwService;
	@Autowired
	private AccessoryService accessoryService;
	@Autowired
	private OpinionService opinionService;

	@RequestMapping("/main")
	@RequiresPermissions("ybzw:main")
	public String main(SimplePageRequest page, Model model, HttpServletRequest request ,@RequestParam(value = "menuId",required = false) String menuId,
			   					@RequestParam(value = "title",required = false)  String title,
			                    @RequestParam(value = "type",required = false) String type,
			                    @RequestParam(value = "addTimeStart",required = false) String addTimeStart,
			                    @RequestParam(value = "addTimeEnd",required = false) String addTimeEnd) {
		Specification<ZwEntity> spec = new Specification<ZwEntity>() {
		// Captured when main creates the specification, so the predicate filters by this request's
		// user.
		final String uid = SecUtils.getCurrUser().getId();
		@Override
		public Predicate toPredicate(Root<ZwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
			List<Predicate> list = new ArrayList<Predicate>();
			if (!StringUtils.isEmpty(title)) {
				// Matches titles containing the input, ignoring case because both sides are
				// upper-cased: the input "ab" becomes the pattern "%AB%".
				list.add(cb.like(cb.upper(root.get("title").as(String.class)), "%"+title.toUpperCase() + "%"));
			}
			if (!StringUtils.isEmpty(type)) {
				// Matches type exactly, ignoring case.
				list.add(cb.equal(cb.upper(root.get("type").as(String.class)), type.toUpperCase()));
			}
			// A new formatter is made on each call, so no SimpleDateFormat instance is shared
			// between threads.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); //格式化 
			// The start value is expected as yyyy-MM-dd, and appending 00:00:00 makes the bound
			// the first second of that day, inclusive. parse reads from the start of the text and
			// ignores what follows, so the trailing space is harmless.
			if (!StringUtils.isEmpty(addTimeStart)) {
				try {
					// If the date can't be parsed, the request fails instead of running
					// without this bound.
					list.add(cb.greaterThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(addTimeStart+" 00:00:00 ")));
				} catch (Exception e) {
					throw new IllegalArgumentException("开始日期格式不正确：" + addTimeStart, e);
				}
			}
			if (!StringUtils.isEmpty(addTimeEnd)) {
				try {
					// Appending 23:59:59 includes the whole end day down to its last full second.
					list.add(cb.lessThanOrEqualTo(root.get("addDate").as(Date.class), formatter.parse(addTimeEnd+" 23:59:59 ")));
				} catch (Exception e) {
					throw new IllegalArgumentException("结束日期格式不正确：" + addTimeEnd, e);
				}
			}
			// Uses the same correlated permission check as /syzw, so duplicate permission rows do
			// not duplicate results.
			Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
			Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
			subquery.select(dpRoot);
			List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
			subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey")
					.as(String.class)));
			subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
			subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
			subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "zw"));
			// This is the one condition that the /syzw query does not have, so this list is
			// narrower than that one for the same user.
			subQueryPredicates.add(cb.equal(dpRoot.get("oper").as(String.class), "2"));
			subquery.where(subQueryPredicates.toArray(new Predicate[0]));
			list.add(cb.exists(subquery));
			return cb.and(list.toArray(new Predicate[0]));
		}
		  
      }; 
        // The filters and the permission check both run in the query, so the page counts reflect
        // only the matching rows.
        Page<ZwEntity> list =query.findAll(spec, toPageRequest(page), ZwEntity.class);
       List<ZwVo> voList=new ArrayList<ZwVo>();
        for(ZwEntity entity:list){
        	ZwVo vo=new ZwVo();
        	// Makes one workflow call per row, and the first work item's step name becomes the
        	// status.
        	List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
        	if(entity!=null){
				BeanUtils.copyProperties(entity, vo);
				if(wlist!=null&&wlist.size()>0){
					vo.setStatus(wlist.get(0).getStepName());
				}
				// Titles longer than 10 characters are cut to 10 and followed by "...".
				if(vo.getTitle().length()>10){
					vo.setCxtitle(vo.getTitle().substring(0, 10)+"...");
				}else{
					vo.setCxtitle(vo.getTitle());
				}
				if(vo.getType()!=null&&vo.getType().equals("0")){
					vo.setTypename("简报");
				}else if(vo.getType()!=null&&vo.getType().equals("1")){
					vo.setTypename("专报");
				}
				voList.add(vo);
			}
		
        }
	  model.addAttribute("list", voList);
		// Returns the filter values so that the view can show them again; each is null when the
		// request leaves it out.
		model.addAttribute("type", type);
		model.addAttribute("title", title);
		model.addAttribute("addTimeStart", addTimeStart);
		model.addAttribute("addTimeEnd", addTimeEnd);
      putPageInfo(model, page, list);
	  // Only the exact string "desc" gives flag 0; every other order value gives 1.
	  if(page.getOrder().equals("desc")){
		  model.addAttribute("flag", 0);
	  }else{
		  model.addAttribute("flag", 1);
	  }
		// Adds menu path data through the inherited getMenuPath, and menuId may be null because
		// the parameter is optional.
		getMenuPath(request,model,menuId);
		return "zwxx/ybzw/main";
	}
		
}
