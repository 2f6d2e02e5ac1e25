/*
 * Renders the unit address book. The main handler builds a JPA Specification over GrxxEntity from
 * an optional name and an optional comma-separated department list, then pages the matches through
 * QueryService. It copies each match into a GrxxVo and puts the list, the filter values, the
 * paging info and the menu path on the model for grsw/txl/main. The bm handler returns the
 * grsw/txl/bm view without adding anything to the model.
 */
package com.xt.gkoa.dwtxl.ctl;

import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.grxx.entity.GrxxEntity;
import com.xt.gkoa.grsw.grxx.service.GrxxService;
import com.xt.gkoa.grsw.grxx.vo.GrxxVo;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

@Controller
@RequestMapping("/dwtxl")
public class DwtxlCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private GrxxService grxxService;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private AccessoryService accessoryService;
	@SuppressWarnings("null")
	@RequestMapping("/main")
	public String main(SimplePageRequest page, Model model,final GrxxEntity entity,final @RequestParam(value="name",required = false) String name,final @RequestParam(value="department",required = false) String department,
			@RequestParam(value = "menuId", required = false) String menuId,HttpServletRequest request) throws UnsupportedEncodingException{
		// The anonymous specification captures the final request parameters, and every predicate
		// it collects is joined with AND.
		Specification<GrxxEntity> spec = new Specification<GrxxEntity>() {
			@Override
			public Predicate toPredicate(Root<GrxxEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				if(!StringUtils.isEmpty(name)){
					// This is a case-insensitive contains match: name "li" becomes upper(name)
					// LIKE '%LI%'.
					list.add(cb.like(cb.upper(root.get("name").as(String.class)), new StringBuilder("%").append(name.toUpperCase()).append("%").toString()));
				}
				if(!StringUtils.isEmpty(department)){
					CriteriaBuilder.In<String> in = null;
					// A department value of "d1,d2" becomes department IN ('d1','d2'). Trailing
					// empty pieces are dropped by split, but empty pieces in the middle are kept
					// as values.
					String[] depts = department.split(",");
							in = cb.in(root.get("department").as(String.class));
							for(String string:depts){
								in.value(string);
								}
						list.add(in);
					
					   	
				}
				//人员隐藏（单位通讯录）
				list.add(cb.notEqual(root.get("name").as(String.class), "省局管理员"));
				// The fixed-name exclusion is always added, so the AND never receives an empty
				// array, even when no filter is given.
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		Page<GrxxEntity> list = query.findAll(spec,toPageRequest(page),GrxxEntity.class);
		List<GrxxVo> voList = new ArrayList<GrxxVo>();
		// Null entries are skipped, so voList can be shorter than the page's content.
		for (GrxxEntity grxxEntity : list) {
			GrxxVo vo = new GrxxVo();
			if(grxxEntity != null){
				// Spring's BeanUtils takes the source first and the target second.
				BeanUtils.copyProperties(grxxEntity, vo);
				voList.add(vo);
			}
		}
		model.addAttribute("list",voList);
		// The filter values go back to the view so the search form can show what was searched.
		model.addAttribute("name" ,name);
		model.addAttribute("department",department);
		putPageInfo(model, page, list);
		getMenuPath(request, model, menuId);
		return "grsw/txl/main";
	}
	
	@RequestMapping("/bm")
	public String bm(Model model){
		return "grsw/txl/bm";
	}
	
}
