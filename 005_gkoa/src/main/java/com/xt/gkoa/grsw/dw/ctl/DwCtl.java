/*
 * Serves the pages and JSON actions for records that belong to the signed-in user. It lists them
 * with an optional name filter and paging, and opens a detail form for a new or existing record.
 * It also saves changes and logically deletes records through DwService. Every read and write
 * compares the record's userid with the current user's id, so users only see or change their own
 * records.
 */
package com.xt.gkoa.grsw.dw.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.dw.entity.DwEntity;
import com.xt.gkoa.grsw.dw.service.DwService;
import com.xt.gkoa.grsw.dw.vo.DwVo;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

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
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dwxx")
public class DwCtl extends BaseWebCtl{
	@Autowired
	private SecurityMgr securityMgr;
	
	@Autowired
	private DwService dwService;
	
	@Autowired
	private QueryService query;
	
	@RequestMapping(value ="/main")
	public String main(SimplePageRequest page, Model model,
			HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "searchname", required = false) final String name) {
		// The instance initializer reads the current user id once, when the specification is built
		// during the request. It does not read it later, when the query evaluates the predicates.
		Specification<DwEntity> spec = new Specification<DwEntity>() {
			String uid;
			{
				uid = securityMgr.getCurrUser().getId();
			}
			@Override
			public Predicate toPredicate(Root<DwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list=new ArrayList<Predicate>();
				// The name filter is a case-insensitive substring match. For example, "ab" becomes
				// the pattern "%AB%" and is compared against upper(name). The filter is skipped
				// entirely when the name is null or empty.
				if(!StringUtils.isEmpty(name)){			
					list.add(cb.like(cb.upper(root.get("name").as(String.class)), 
						new StringBuilder("%").append(name.toUpperCase()).append("%").toString()));
				}
				list.add(cb.equal( root.get("userid").as(String.class),uid));	
				// Rows whose recordStatus is 9 are left out, the same rule DwDao.findDwByuserid
				// applies.
				list.add(cb.notEqual(root.get("recordStatus").as(Integer.class), 9));
			    return cb.and(list.toArray(new Predicate[0]));
			}
		};
		Page<DwEntity> list =query.findAll(spec, toPageRequest(page), DwEntity.class);
		List<DwVo> voList = new ArrayList<DwVo>();
		// Null entries are skipped. The other entities have their same-named properties copied
		// into a view object.
		for (DwEntity entity : list) {
			DwVo vo = new DwVo();
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);			
				voList.add(vo);
			}
		}
		model.addAttribute("list", voList);
		// The search text is returned to the page so the filter field keeps its value.
		model.addAttribute("name", name);
		this.putPageInfo(model, page, list);		
		this.getMenuPath(request, model, menuId);
		return "grsw/dw/main";
	}
	
	@BizLog(BizLog.LogType.ADD)
	@RequestMapping(value ="/add")
	public String add(Model model) {		
		return "grsw/dw/detail";
	}
	
	@BizLog(BizLog.LogType.ADD)
	@RequestMapping(value ="/edit")
	public String edit(Model model,@RequestParam(value = "id", required = false) String id) {
		DwEntity op=dwService.findOne(id);
		// A record owned by another user is treated as not found, so the form receives a null op.
		if (op != null && !SecUtils.getCurrUser().getId().equals(op.getUserid())) {
			op = null;
		}
		model.addAttribute("op", op);
		return "grsw/dw/detail";
	}
	
	
	@RequestMapping(value ="/save")
	@ResponseBody
	public WebJsonResult save(Model model,DwVo vo) {
		DwEntity entity=new DwEntity();
		// An empty id creates a new record owned by the current user. Otherwise the stored record
		// is loaded, and a different owner raises IllegalArgumentException with the id in its
		// message.
		if(StringUtils.isEmpty(vo.getId())){
			entity.setName(vo.getName());
			entity.setUserid(SecUtils.getCurrUser().getId());
		}else{
			entity=dwService.findOne(vo.getId());
			if(!SecUtils.getCurrUser().getId().equals(entity.getUserid())){
				throw new IllegalArgumentException("未找到单位：" + vo.getId());
			}
			entity.setName(vo.getName());			
		}
		dwService.save(entity);
		return success();
	}
	
	@BizLog(BizLog.LogType.DELETE)
	@RequestMapping(value = "delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
		String uid = SecUtils.getCurrUser().getId();
		// Ids that match no record, or a record owned by someone else, are skipped without error,
		// and the call still reports success.
		for (String str: ids	) {			
			DwEntity entity = dwService.findOne(str);
			if (entity != null && uid.equals(entity.getUserid())) {
				dwService.logicDelete(str);
			}
		}		
		return success();
	}
}
