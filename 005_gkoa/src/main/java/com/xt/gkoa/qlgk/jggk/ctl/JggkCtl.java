/*
 * Serves the /jggk/main list page to users holding the jggk:main permission. It turns the filter
 * fields of a JggkVo into a JPA criteria query and fetches one page of matching JggkEntity rows.
 * Each row is turned into a JggkVo that also carries the publisher name, department name and type
 * label. The model then gets the converted rows, the paging data, the type code list, a sort flag,
 * the menu path and the submitted filters, so the form can show them again.
 */
package com.xt.gkoa.qlgk.jggk.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
import com.xt.gkoa.qlgk.jggk.vo.JggkVo;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.code.entity.Code;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.code.entity.CodeEntity;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
@RequestMapping("/jggk")
public class JggkCtl extends BaseWebCtl{

	@Autowired
	private SecurityMgr securityMgr;
	
	/**
	 * Runs both the paged criteria query and the native lookup of type labels.
	 */
	@Autowired
	private QueryService query;
	
	@Autowired
	private JggkService JggkService;
	
	@RequestMapping("/main")
	@RequiresPermissions("jggk:main")
	public String main(SimplePageRequest page, Model model,final JggkVo jggkvo,@RequestParam(value="menuId",required=false) String menuId,HttpServletRequest request) {
	
		 // Each non-empty filter adds one predicate and all of them are ANDed, so with no filters
		 // set only the record-status check applies.
		 Specification<JggkEntity> spec = new Specification<JggkEntity>(){
		     @Override
		     public Predicate toPredicate(Root<JggkEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
		    	List<Predicate> list = new ArrayList<Predicate>();   
				//时间
		    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if(!StringUtils.isEmpty(jggkvo.getAddTimeStart())){
					// The day-only input is widened to that day's first second here, and to its
					// last second for the end bound, so both bounds take in whole days; parse
					// ignores the trailing space.
					String start = jggkvo.getAddTimeStart() +" 00:00:00 ";
			        // A value that does not parse lists nothing.
			        try {
						Date data = formatter.parse(start);
						list.add(cb.greaterThanOrEqualTo(root.<Date>get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						// A disjunction with no terms is always false, so once it is ANDed with
						// the rest, no row matches.
						list.add(cb.disjunction());
					}
				}
				if(!StringUtils.isEmpty(jggkvo.getAddTimeEnd())){
					String end = jggkvo.getAddTimeEnd()+" 23:59:59 ";
					try {
						Date data = formatter.parse(end);
						list.add(cb.lessThanOrEqualTo(root.<Date>get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}
				}
				
				//类型
				if(!StringUtils.isEmpty(jggkvo.getType())){
					list.add(cb.equal(root.<String>get("type").as(String.class), jggkvo.getType()));
				}
				//标题
				if(!StringUtils.isEmpty(jggkvo.getTitle())){
					// Both sides are upper-cased, so this is a case-insensitive substring match; a
					// % or _ typed into the title still acts as a LIKE wildcard.
					list.add(cb.like(cb.upper(root.<String>get("title").as(String.class)),"%"+jggkvo.getTitle().toUpperCase()+"%"));
				}
		        // 部门
		        if(!StringUtils.isEmpty(jggkvo.getBm())){
					list.add(cb.equal(root.<String>get("bm").as(String.class), jggkvo.getBm()));
				}
		        //控制删除
		        list.add(cb.notEqual(root.<String>get("recordStatus").as(String.class), "9"));
				// Rows whose recordStatus is "9" are always left out; under SQL rules a NULL
				// recordStatus also fails the <> test and is left out too.
				return cb.and(list.toArray(new Predicate[] {}));
		     }
	    };
		
		Page<JggkEntity> list = query.findAll(spec, toPageRequest(page), JggkEntity.class);
		//整理回显
		List<JggkVo> voList = new ArrayList<JggkVo>();
		// Each row on the page costs three more lookups: the publisher by userid, the department
		// by bm and the type label by type.
		for (JggkEntity entity: list) {
			JggkVo vo = new JggkVo();
			BeanUtils.copyProperties(entity, vo);
			User user = this.securityMgr.userService().findById(vo.getUserid());
			//发布者
			vo.setUsername(user.getName());
			//部门
			Org org = this.securityMgr.orgService().findOne(vo.getBm());
			vo.setBmname(org.getName());
			//类型状态
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("code", vo.getType());
			map.put("pcode", Constants.TYPE_LX);
			// The label comes from the code table row whose code equals the row's type under the
			// parent Constants.TYPE_LX; if several rows match, the first is used, and if none
			// match, typename stays unset.
			String sql = "select * from t_dalvatia_code where code=:code and pcode=:pcode";
			List<CodeEntity> codelist = query.nativeQuery(sql, CodeEntity.class, map);
			if(codelist!=null&&codelist.size()>0){
				vo.setTypename(codelist.get(0).getText());
			}
			voList.add(vo);
		}
		model.addAttribute("list", voList);
		
		putPageInfo(model, page, list);
		//类型
		List<Code> clist = this.securityMgr.codeService().findByPcode(Constants.TYPE_LX);
	
		//判断排序状态
		if(page.getOrder().equals("desc")){
			model.addAttribute("flag",0);
		}else{
			model.addAttribute("flag",1);
		}
		
		getMenuPath(request,model,menuId);
		model.addAttribute("clist", clist);
		// The filters are sent back so the search form shows the values just used.
		model.addAttribute("jggkvo", jggkvo);
		return "qlgk/jggk/main";
	}
}
