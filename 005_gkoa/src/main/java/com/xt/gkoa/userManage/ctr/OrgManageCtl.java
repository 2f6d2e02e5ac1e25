/*
 * Spring MVC controller for maintaining the organization hierarchy. It renders the add, edit,
 * attribute and permission pages, serves org trees and child-org pages as JSON, saves and deletes
 * orgs and their attributes, and saves menu and function grants per org. Org records are read and
 * written through securityMgr's org service. "00" is used as the id of a root that has no stored
 * record, and ORG_ROOT and ORGVO_ROOT stand in for it. After a grant is saved, the realm's cached
 * authorization info is cleared.
 */
package com.xt.gkoa.userManage.ctr;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.MyCustomRealm;
import com.xt.gkoa.menu.ctl.MenuCtl;
import com.xt.gkoa.org.entity.OrgAttrEntity;
import com.xt.gkoa.org.service.OrgAttrService;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.org.entity.OrgEntity;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 类描述：组织机构管理
 * @path com.xt.gkoa.userManage.ctr.OrgManageCtl
 */
@Controller
@RequestMapping("/orgManage")
public class OrgManageCtl extends BaseWebCtl {

	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService queryService;
	@Autowired
	private OrgAttrService orgAttrService;
	
	/**
	 * 根组织节点
	 */
	public static final NodeVo ORGVO_ROOT = new NodeVo("00","无",false,null,"closed",null);
	/**
	 * Placeholder parent with id "00" and name "无". Views receive it as "precord" whenever the
	 * parent is the root; it is never saved here.
	 */
	public static final OrgEntity ORG_ROOT;
	static {
		Map<String, String> attr = new HashMap<String, String>();
		// Besides its "closed" state, the shared root node carries a "leaf" attribute of "false".
		attr.put("leaf", "false");
		ORGVO_ROOT.setAttributes(attr);
		
		ORG_ROOT = new OrgEntity();
		ORG_ROOT.setId("00");
		ORG_ROOT.setName("无");
	};
	
	@RequestMapping("/main")
	public String main(Model model){
		// The TY_SF combo codes go to the view as "ty_sf"; edit and attr load the same list.
		model.addAttribute("ty_sf",getComboxCodes("TY_SF"));
		return "userManage/main";
	}
	
	@RequestMapping("/add")
	public String add(@RequestParam(value = "pid", required = false) String pid,Model model){
		// An empty pid or "00" (the tree's root) means a new top-level org, with the placeholder
		// as parent. Any other pid must resolve to an existing org.
		if (StringUtils.isEmpty(pid) || "00".equals(pid)) {
			model.addAttribute("precord",ORG_ROOT);
		} else {
			Org org=securityMgr.orgService().findOne(pid);
			Assert.notNull(org,"未找到上级组织！");
			model.addAttribute("precord",org);
		}
		// This is the raw pid, so it may be empty or null when adding at the top level.
		model.addAttribute("orgid", pid);
		return "userManage/orgdetail";
	}
	
	@RequestMapping("/edit")
	public String edit(@RequestParam(value = "id", required = false) String id,Model model){
		// With an empty id, only orgid and ty_sf are set, and the detail page opens with no
		// record.
		if (!StringUtils.isEmpty(id)) {
			Org org=securityMgr.orgService().findOne(id);
			Org porg=null;
			// A parent of "00" has no stored org, so the placeholder is shown instead of calling
			// findOne.
			if("00".equals(org.getPid())){
				porg=ORG_ROOT;
			}else{
				porg = securityMgr.orgService().findOne(org.getPid());
			}
			model.addAttribute("precord",porg);
			model.addAttribute("record",org);
			// The same org is also passed as a JSON string, built by Object2JsonStr from
			// BaseWebCtl.
			model.addAttribute("data", Object2JsonStr(org));
		}
		model.addAttribute("orgid", id);
		model.addAttribute("ty_sf",getComboxCodes("TY_SF"));
		return "userManage/orgdetail";
	}
	
	/**
	 * 
	 * 方法描述：加载下级组织
	 * @param pid
	 * @param page
	 * @return
	 */
	@RequestMapping("list")
	@ResponseBody
	public Page<OrgEntity> list(@RequestParam("pid") String pid,SimplePageRequest page) {
		// The only filter is equality on pid, so invalid orgs are listed too. For example, pid
		// "00" pages through all top-level orgs.
		Specification<OrgEntity> spec=new Specification<OrgEntity>(){
			@Override
			public Predicate toPredicate(Root<OrgEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				list.add(cb.equal(root.get("pid").as(String.class), pid));
				return cb.and(list.toArray(new Predicate[list.size()]));
			}
		};

		// Paging and sorting come from the SimplePageRequest, converted by toPageRequest.
		Page<OrgEntity> userPage = queryService.findAll(spec, toPageRequest(page), OrgEntity.class);
		return userPage;
	}
	
	@RequestMapping("/lazyTree")
	@ResponseBody
	public List<NodeVo> lazyTree(@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "root", required = false) String root){
		List<NodeVo> orgVos = null;
		// Returns only the root node when root is "true" in any case and id is absent. For
		// example, root=TRUE with no id gives [ORGVO_ROOT], while root=true with id=12 gives the
		// children of 12. Only one level is loaded, and every node is "closed" so the client can
		// expand it later.
		if(!"true".equalsIgnoreCase(root) || id!=null){
			orgVos=new ArrayList<NodeVo>();
			List<Org> orgs = securityMgr.orgService().findValidOrgsByPid(id==null?"00":id);
			for(Org org:orgs){
				// Only OrgEntity instances become nodes; any other Org subtype is skipped.
				if(org instanceof OrgEntity){
					NodeVo vo=new NodeVo();
					vo.setId(org.getId());
					vo.setText(org.getName());
					vo.setParent(org.getPid());
					vo.setState("closed");
					orgVos.add(vo);
				}
			}
		}else{
			// The list is immutable and holds the shared static node itself, not a copy.
			orgVos = Collections.singletonList(ORGVO_ROOT);
		}
		return orgVos;
	}

	@RequestMapping("/tree")
	@ResponseBody
	public List<NodeVo> tree(@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "root", required = false) String root){
		List<NodeVo> orgVos = null;
		// Unlike lazyTree, this builds the whole subtree in one response by recursing through
		// getSubNodes.
		if("true".equalsIgnoreCase(root) && id==null){
			NodeVo rvo;
			try {
				rvo = ORGVO_ROOT.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
			// The children are attached to a copy of the root node, made for each root request.
			rvo.setChildren(getSubNodes(ORGVO_ROOT.getId(),true));
			orgVos = Collections.singletonList(rvo);
		}else{
			orgVos=getSubNodes(id==null?"00":id,true);
		}
		return orgVos;
	}
	
	/**
	 * When cascade is true, each child's children come from another call, so one query runs per
	 * node visited and the nesting depth matches the hierarchy. A null id is treated as "00".
	 */
	private List<NodeVo> getSubNodes(String id,boolean cascade){
		List<NodeVo> orgVos=new ArrayList<NodeVo>();
		List<Org> orgs = securityMgr.orgService().findValidOrgsByPid(id==null?"00":id);
		for(Org org:orgs){
			if(org instanceof OrgEntity){
				NodeVo vo=new NodeVo();
				vo.setId(org.getId());
				vo.setText(org.getName());
				vo.setParent(org.getPid());
				vo.setState("closed");
				if(cascade){
					vo.setChildren(getSubNodes(vo.getId(), cascade));
				}
				orgVos.add(vo);
			}
		}
		return orgVos;
	}
	
	/**
	 * 
	 * 方法描述：新增及修改组织信息
	 * @param vo
	 * @return
	 */
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(OrgEntity vo){
		OrgEntity org=null;
		// A new org is stored as submitted, marked valid, and given its name as its code.
		if (StringUtils.isEmpty(vo.getId())) {
			org=vo;
			org.setValid(true);
			org.setCode(vo.getName());
			org.setSortno(vo.getSortno());
			org.setRemark(vo.getRemark());
		} else {
			// On update, only name, code (again the name), sortno and remark are copied, so pid
			// and valid keep their stored values.
			org=(OrgEntity)securityMgr.orgService().findOne(vo.getId());
			org.setName(vo.getName());
			org.setCode(vo.getName());
			org.setSortno(vo.getSortno());
			org.setRemark(vo.getRemark());
		}
		securityMgr.orgService().save(org);
		return success();
	}
	
	@RequestMapping("delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids)
			throws JsonProcessingException {
		// The org service returns null on success; any other value is a message that is sent back
		// as the error.
		String ret = securityMgr.orgService().delete(ids);
		if (ret == null) {
			return success();
		} else {
			return error(ret);
		}
	}
	
	@RequestMapping("/attr")
	public String attr(@RequestParam(value = "id", required = false) String id,Model model){
		Assert.notBlank(id,"请选择上级组织！");
		// "00" shows the root placeholder. Any other id is looked up as an attribute id, not an
		// org id.
		if("00".equals(id)){
			model.addAttribute("precord",ORG_ROOT);
		}else{
			OrgAttrEntity orgattr=orgAttrService.findOne(id);
			Assert.notNull(orgattr, "未找到指定id的属性！");
			model.addAttribute("record",orgattr);
		}
		model.addAttribute("ty_sf",getComboxCodes("TY_SF"));
		return "org/attr";
	}
	
	/**
	 * 
	 * 方法描述：新增及修改组织属性信息
	 * @param vo
	 * @return
	 */
	@RequestMapping("/attrsave")
	@ResponseBody
	public WebJsonResult save(OrgAttrEntity vo){
		OrgAttrEntity orgAttr=null;
		// On update, org, name, value and valid are copied from the request onto the stored
		// attribute.
		if (StringUtils.isEmpty(vo.getId())) {
			orgAttr=vo;
		} else {
			orgAttr=orgAttrService.findOne(vo.getId());
			orgAttr.setOrg(vo.getOrg());
			orgAttr.setName(vo.getName());
			orgAttr.setValue(vo.getValue());
			orgAttr.setValid(vo.getValid());
		}
		orgAttrService.save(orgAttr);
		return success();
	}
	
	@RequestMapping("/auth/{id}")
	public String auth(@PathVariable String id , Model model){
		model.addAttribute("orgId", id);
		return "userManage/orgauth";
	}
	
	@RequestMapping("/menuAuthTree")
	@ResponseBody
	public List<NodeVo> menuAuthTree(@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "orgId", required = false) String orgId,
			@RequestParam(value = "root", required = false) String root){
		List<NodeVo> menuVos=null;
		// The org's granted menus and functions are loaded before branching, so either branch can
		// mark checked nodes. An absent orgId is passed through unchanged.
		List<Menu> authedMenus = securityMgr.menuService().findValidMenuByOrgId(orgId);
		List<Function> funcs = securityMgr.menuService().findValidFunctionByOrgId(orgId);
		if("true".equalsIgnoreCase(root) && id==null){
			try {
				NodeVo rootVo = MenuCtl.MENUVO_ROOT.clone();
				rootVo.setChildren(securityMgr.menuService().getCheckedMenusByPid("00",authedMenus,funcs,true));
				menuVos = Collections.singletonList(rootVo);
			} catch (CloneNotSupportedException e) {
				// If cloning fails, the stack trace is printed and the method returns null.
				e.printStackTrace();
			}
		}else{
			menuVos=securityMgr.menuService().getCheckedMenusByPid(id==null?"00":id,authedMenus,funcs,true);
		}
		return menuVos;
	}
	
	@Autowired
	private MyCustomRealm realm;
	
	@RequestMapping("/saveAuth")
	@ResponseBody
	public WebJsonResult saveAuth(@RequestParam("mids") String[] mids,@RequestParam("fids") String[] fids,@RequestParam("orgId") String orgId) {
		// Menu mappings are saved first, then function mappings. The authorization cache is
		// cleared only after both saves, so the next permission check reads the new grants.
		securityMgr.menuService().saveOrgMenuMap(orgId, mids);
		securityMgr.menuService().saveOrgFunctionMap(orgId, fids);
		realm.clearAllCachedAuthorizationInfo();
		return success();
	}
	
}
