/*
 * Serves the organization screens: page handlers fill a Model and return a view name, while
 * @ResponseBody handlers return paged lists, tree nodes or WebJsonResult outcomes. Organization
 * reads and writes go through securityMgr.orgService(), organization attributes through
 * OrgAttrService, and menu and function grants through securityMgr.menuService(). The id "00"
 * marks a virtual root that is never looked up; ORG_ROOT stands for it in forms and ORGVO_ROOT in
 * trees. Trees come either one level at a time (lazyTree) or fully built by the recursive
 * getSubNodes. Saving grants clears the realm's cached authorization afterwards.
 */
package com.xt.gkoa.org.ctl;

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
 * 机构与组织
 */
@Controller
@RequestMapping("/org")
public class OrgCtl extends BaseWebCtl {

	@Autowired
	private SecurityMgr securityMgr;

	@Autowired
	private QueryService queryService;
	
	@Autowired
	private OrgAttrService orgAttrService;

	/**
	 * Static tree node for the virtual root "00", shared by every request; tree() works on a clone
	 * before attaching children, while lazyTree() returns this instance itself.
	 */
	public static final NodeVo ORGVO_ROOT = new NodeVo("00", "无", false,
			null, "closed", null);
	/**
	 * In-memory parent record with id "00" handed to forms when the parent is the virtual root;
	 * nothing here saves it.
	 */
	public static final OrgEntity ORG_ROOT = new OrgEntity();

	static {
		// Sets the root node's leaf attribute to "false"; ORG_ROOT gets the same "00" id, so both
		// constants stand for one root.
		Map<String, String> map = new HashMap<String, String>();
		map.put("leaf", "false");
		ORGVO_ROOT.setAttributes(map);
		ORG_ROOT.setId("00");
		ORG_ROOT.setName("无");
		
	}

	/**
	 * @param model
	 * @return
	 */
	@RequestMapping("/main")
	public String main(Model model) {
		// Supplies the TY_SF combo-box codes from BaseWebCtl to the page.
		model.addAttribute("ty_sf", super.getComboxCodes("TY_SF"));

		return "org/main";
	}

	/**
	 * 传递pid父节点
	 * 
	 * @param pid
	 * @param model
	 * @return
	 */
	@RequestMapping("/add")
	public String add(
			@RequestParam(value = "pid", required = false) String pid,
			Model model) {
		// With no pid or "00" (the tree's root) the new org is top-level, so the virtual root is
		// passed as the parent record.
		if (StringUtils.isEmpty(pid) || "00".equals(pid)) {
			model.addAttribute("precord", ORG_ROOT);
		} else {
			// An unknown pid fails in Assert.notNull with the message shown, rather than rendering
			// a form with no parent.
			Org org = securityMgr.orgService().findOne(pid);
			Assert.notNull(org, "未找到上级组织！");
			model.addAttribute("precord", org);
		}
		return "org/detail";
	}

	/**
	 * 传递id当前节点，父节点由当前节点的pid查得
	 * 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping("/edit")
	public String edit(
			@RequestParam(value = "id", required = false) String id,
			Model model) {
		// With an empty id nothing is loaded, and the form opens with only the combo-box codes.
		if (!StringUtils.isEmpty(id)) {
			Org org = securityMgr.orgService().findOne(id);
			Assert.notNull(org, "未找到指定组织！");

			Org porg = null;
			// A top-level org has pid "00", which is not a stored record, so ORG_ROOT is used as
			// its parent instead of a lookup.
			if ("00".equals(org.getPid())) {
				porg = ORG_ROOT;
			} else {
				porg = securityMgr.orgService().findOne(org.getPid());
			}

			model.addAttribute("precord", porg);
			model.addAttribute("record", org);
			// The record is also passed to the page serialized as JSON under "data".
			model.addAttribute("data", Object2JsonStr(org));
		}
		model.addAttribute("ty_sf", super.getComboxCodes("TY_SF"));
		return "org/detail";
	}

	/**
	 * 传递pid当前节点id的所有子节点列表
	 * 
	 * @param pid
	 * @param page
	 * @return
	 */
	@RequestMapping("list")
	@ResponseBody
	public Page<OrgEntity> list(@RequestParam("pid") String pid,
			SimplePageRequest page) {
		// Matches direct children only: the single predicate compares pid with the given value, so
		// grandchildren are not included, and pid "00" lists the top-level orgs.
		Specification<OrgEntity> spec = new Specification<OrgEntity>() {
			@Override
			public Predicate toPredicate(Root<OrgEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {

				List<Predicate> list = new ArrayList<Predicate>();
				// 查询父节点是pid的所有数据
				list.add(cb.equal(root.get("pid").as(String.class), pid));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};

		// Paging and sorting come from the request through toPageRequest in BaseWebCtl.
		Page<OrgEntity> userPage = queryService.findAll(spec,
				toPageRequest(page), OrgEntity.class);

		return userPage;
	}

	/**
	 * 默认不关联查询【id为空默认查询根目录无】
	 * 
	 * @param id
	 * @param root
	 * @return
	 */
	@RequestMapping("/lazyTree")
	@ResponseBody
	public List<NodeVo> lazyTree(
			@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "root", required = false) String root) {
		List<NodeVo> orgVos = null;

		// Only root=true with no id returns the root node itself; any id, or no root flag, returns
		// that node's children, and a missing id means the children of "00".
		if ("true".equalsIgnoreCase(root) && id == null) {

			orgVos = Collections.singletonList(ORGVO_ROOT);
		} else {

			orgVos = new ArrayList<NodeVo>();
			List<Org> orgs = securityMgr.orgService().findValidOrgsByPid(
					id == null ? "00" : id);

			for (Org org : orgs) {
				// Entries that are not OrgEntity are skipped and give no node.
				if (org instanceof OrgEntity) { // 如果是权限系统中的机构

					NodeVo vo = new NodeVo();
					vo.setId(org.getId());
					vo.setText(org.getName());

					vo.setParent(org.getPid());
					// 非级连查询所有结点都是closed上级
					vo.setState("closed");

					orgVos.add(vo);
				}
			}

		}

		return orgVos;
	}

	/**
	 * 级联查询所有下级节点【id为空默认查询根目录无】，orgs中的节点标记为选中
	 * 
	 * @param id
	 * @param root
	 * @param orgs
	 * @return
	 */
	@RequestMapping("/tree")
	@ResponseBody
	public List<NodeVo> tree(
			@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "root", required = false) String root,
			String[] orgs) {
		List<NodeVo> orgVos = null;

		// With root=true and no id, the whole subtree is attached under a copy of ORGVO_ROOT and that
		// single node is returned.
		if ("true".equalsIgnoreCase(root) && id == null) {

			NodeVo rvo;
			try {
				// Cloning means the children are set on the copy, so the shared ORGVO_ROOT
				// constant does not change.
				rvo = ORGVO_ROOT.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
			rvo.setChildren(this.getSubNodes(ORGVO_ROOT.getId(), true));

			orgVos = Collections.singletonList(rvo);
		} else {

			orgVos = getSubNodes(id == null ? "00" : id, true);

		}

		// Checked marking only looks at the top level of orgVos, not at nested children; with
		// root=true and no id that level holds just the root copy, so only an orgs entry of "00"
		// can check anything.
		if (!StringUtils.isEmpty(orgs)) {
			for (int i = 0; i < orgVos.size(); i++) {
				for (String s : orgs) {
					if (orgVos.get(i).getId().equals(s)) {
						orgVos.get(i).setChecked(true);
						// One matching id is enough to check the node, so the inner loop stops at
						// the first match.
						break;
					}
				}
			}
		}

		return orgVos;
	}

	/**
	 * Builds the nodes for the children of id and recurses into each child when cascade is set,
	 * making one findValidOrgsByPid call per node visited; for "00" with two orgs that each have
	 * one child, that is 1 + 2 + 2 = 5 calls. Orgs that are not OrgEntity are dropped together
	 * with their subtrees, and a null id means "00".
	 */
	private List<NodeVo> getSubNodes(String id, boolean cascade) {
		List<NodeVo> orgVos = new ArrayList<NodeVo>();

		List<Org> orgs = securityMgr.orgService().findValidOrgsByPid(
				id == null ? "00" : id);

		for (Org org : orgs) {
			if (org instanceof OrgEntity) { // 如果是权限系统中的机构

				NodeVo vo = new NodeVo();
				vo.setId(org.getId());
				vo.setText(org.getName());

				vo.setParent(org.getPid());
				// Every node is marked closed, even when its children are already filled in.
				vo.setState("closed");
				if(cascade){
					vo.setChildren(getSubNodes(vo.getId(),cascade));
				}

				orgVos.add(vo);
			}
		}
		return orgVos;
	}

	/**
	 * 新增时直接保存；修改时只更新原有记录的名称和编码
	 * 
	 * @param vo
	 * @return
	 */
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(OrgEntity vo) {
		OrgEntity org = null;
		// An empty id means a new record, and the bound vo itself is saved as valid. An existing
		// record is reloaded and only its name and code change, so other submitted fields are
		// ignored.
		if (StringUtils.isEmpty(vo.getId())) {
			org = vo;
			org.setValid(true);
			// The code is copied from the name on both create and edit.
			org.setCode(vo.getName());
		} else {
			org = (OrgEntity) securityMgr.orgService().findOne(vo.getId());
			Assert.notNull(org, "未找到指定组织！");
			org.setName(vo.getName());
			org.setCode(vo.getName());
		}
		securityMgr.orgService().save(org);

		return success();
	}

	@RequestMapping("delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids)
			throws JsonProcessingException {
		// orgService().delete returns null on success and otherwise a message, which is passed
		// back through error().
		String ret = securityMgr.orgService().delete(ids);
		if (ret == null) {
			return success();
		} else {
			return error(ret);
		}

	}

	/**
	 * 传递id当前节点
	 * 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping("/attr")
	public String attr(
			@RequestParam(value = "id", required = false) String id,
			Model model) {
		
		// A blank id fails here, before any lookup.
		Assert.notBlank(id, "请选择上级组织！");

		// For the virtual root no attribute is loaded, and the page gets ORG_ROOT as precord with
		// no record.
		if ("00".equals(id)) {
			// 如果是当前节点是顶级节点，只添加
			model.addAttribute("precord", ORG_ROOT);
		} else {
			// Here id is looked up as an OrgAttrEntity id, and a miss fails in Assert.notNull.
			OrgAttrEntity orgattr = orgAttrService.findOne(id);
			Assert.notNull(orgattr, "未找到指定id的属性！");
			
			model.addAttribute("record", orgattr);
		}
		model.addAttribute("ty_sf", super.getComboxCodes("TY_SF"));
		return "org/attr";
	}

	@RequestMapping("/attrsave")
	@ResponseBody
	public WebJsonResult save(OrgAttrEntity vo) {
		OrgAttrEntity orgAttr = null;
		// An empty id saves the bound vo as new; otherwise the stored attribute is reloaded and
		// only org, name, value and valid are copied from the request.
		if (StringUtils.isEmpty(vo.getId())) {
			orgAttr = vo;
		} else {
			orgAttr = orgAttrService.findOne(vo.getId());
			Assert.notNull(orgAttr, "未找到指定id的属性！");
			orgAttr.setOrg(vo.getOrg());
			orgAttr.setName(vo.getName());
			orgAttr.setValue(vo.getValue());
			orgAttr.setValid(vo.getValid());
		}
		orgAttrService.save(orgAttr);

		return success();
	}
	
	@RequestMapping("/auth/{id}")
	public String auth(@PathVariable String id,Model model){
		model.addAttribute("orgId", id);

		return "org/auth";
	}
	
	@RequestMapping("/menuAuthTree")
	@ResponseBody
	public List<NodeVo> menuAuthTree(
			@RequestParam(value = "id", required = false) String id,@RequestParam(value = "orgId", required = false) String orgId,
			@RequestParam(value = "root", required = false) String root){
		
		List<NodeVo> menuVos = null;
		// The granted menus and functions for orgId are loaded before branching, so both branches
		// mark the same grants as checked.
		List<Menu> authedMenus = securityMgr.menuService().findValidMenuByOrgId(orgId);
		List<Function> funcs = securityMgr.menuService().findValidFunctionByOrgId(orgId);		
		
		if ("true".equalsIgnoreCase(root) && id == null) {
			
			try {
				// The MenuCtl root constant is cloned so its children are set on the copy and not
				// on the shared node.
				NodeVo rootVo = MenuCtl.MENUVO_ROOT.clone();
				rootVo.setChildren(securityMgr.menuService().getCheckedMenusByPid("00",authedMenus,funcs,true));
				menuVos = Collections.singletonList(rootVo);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		} else {
			//从后台取得数据
			menuVos = securityMgr.menuService().getCheckedMenusByPid(id==null?"00":id,authedMenus,funcs,true);
		}

		return menuVos;
	}

	
	@RequestMapping("/saveAuth")
	@ResponseBody
	public WebJsonResult saveAuth(@RequestParam("mids") String[] mids,
			@RequestParam("fids")
			String[] fids,
			@RequestParam("orgId")
			String orgId){
		// The org's menu map is written from mids first, then its function map from fids.
		securityMgr.menuService().saveOrgMenuMap(orgId,mids);
		securityMgr.menuService().saveOrgFunctionMap(orgId,fids);
		
		// Cached authorization in the realm is cleared after both saves, so it is not reused with
		// the grants from before this call.
		realm.clearAllCachedAuthorizationInfo();
		
		return success();
	}

	/**
	 * Realm whose cached authorization saveAuth clears.
	 */
	@Autowired
	private MyCustomRealm realm;
	
}
