/*
 * Spring MVC controller under /menu for administering menus and their buttons (functions). It
 * serves JSON tree nodes for tree widgets, paged listings filtered by parent, detail pages for
 * create and edit, and save and delete endpoints. Menus come from SecurityMgr and its menuService,
 * while paged and function queries go through QueryService with JPA Specifications. menuToNode
 * turns each Menu into a NodeVo. A root with id "00", built in code (MENUVO_ROOT and MENU_ROOT),
 * stands in wherever a parent id of "00" appears. The tree endpoints return that root alone when
 * asked for root with no id, and return children by parent id when a node is expanded.
 */
package com.xt.gkoa.menu.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.menu.entity.FunctionEntity;
import com.dalvatia.sec.menu.entity.MenuEntity;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/menu")
public class MenuCtl extends BaseWebCtl {

	@Autowired
    private SecurityMgr securityMgr;
	
    @Autowired
    private QueryService queryService;

    /**
     * A single static node shared by every tree and authTree call that asks for the root; the
     * static block adds its leaf=false attribute.
     */
    public static final NodeVo MENUVO_ROOT= new NodeVo("00", "无", false, "icon-menu-default", "closed", null);

    /**
     * Placed in the model as "precord" whenever the parent id is "00", so detail pages can show a
     * parent without looking one up.
     */
    public static final MenuEntity MENU_ROOT= new MenuEntity();

    static {
		// Sets what the constructors leave out: the node's "leaf" attribute, matching what
		// menuToNode writes for real menus, and the entity's id, name, leaf flag and icon.
		Map<String, String> attr = new HashMap<String, String>();
		attr.put("leaf", "false");
		MENUVO_ROOT.setAttributes(attr);
		MENU_ROOT.setId("00");
		MENU_ROOT.setName("无");
		MENU_ROOT.setLeaf(false);
		MENU_ROOT.setIcon("icon-menu-default");
    }
    
	/**
	 * Leaf menus get state "open" and others "closed", so a tree widget only offers to expand
	 * non-leaf nodes. For example, a leaf menu yields state "open" with attributes leaf="true",
	 * plus url and outLink as strings.
	 */
	private static NodeVo menuToNode(Menu m){
		NodeVo mv = new NodeVo();
		mv.setId(m.getId());
		mv.setText(m.getName());
		mv.setParent(m.getPid());
		if(m.getLeaf()){
			mv.setState("open");
		}else{
			mv.setState("closed");
		}
		mv.setIconCls(m.getIcon());
		Map<String, String> attr = new HashMap<String, String>();
		attr.put("url", m.getUrl());
		attr.put("leaf", String.valueOf(m.getLeaf()));
		attr.put("outLink", String.valueOf(m.getOutLink()));
		mv.setAttributes(attr);
		return mv;
	}
	
	@RequestMapping("/accordions")
	@ResponseBody
    public List<NodeVo> accordions(){
		// The list is sized to the result, and menus keep the order the service returns.
		List<Menu> menus = securityMgr.menuService().findAccordionMenus();
		List<NodeVo> vos = new ArrayList<NodeVo>(menus.size());
		for(Menu m:menus){
			vos.add(menuToNode(m));
		}
		return vos;
	}

    @RequestMapping("/add")
    public String add(@RequestParam(value = "pid", required = false) String pid, Model model){
    	Assert.notBlank(pid, "请选择上级菜单！");
    	// "00" is the code-built root, so no lookup is made; any other id must resolve, or the
    	// assert fails.
    	if("00".equals(pid)){
    		model.addAttribute("precord", MENU_ROOT);	
    	}else{
    		Menu m = securityMgr.menuService().findMenu(pid);
    		Assert.notNull(m, "未找到上级菜单！");
    		model.addAttribute("precord", m);
    	}
		// Supplies the TY_SF code list that the detail form's combobox needs.
		model.addAttribute("ty_sf", this.getComboxCodes("TY_SF"));
        return "menu/detail";
    }

    @RequestMapping("/addBtn")
    public String addBtn(@RequestParam(value = "mid", required = false) String mid, Model model){
    	Assert.notBlank(mid, "请选择所属菜单！");
    	if("00".equals(mid)){
    		model.addAttribute("precord", MENU_ROOT);	
    	}else{
    		Menu m = securityMgr.menuService().findMenu(mid);
    		Assert.notNull(m, "未找到上级菜单！");
    		model.addAttribute("precord", m);
    	}
		model.addAttribute("ty_sf", this.getComboxCodes("TY_SF"));
        return "menu/btnDetail";
    }
    
	@RequestMapping("/authTree")
	@ResponseBody
    public List<NodeVo> authTree(@RequestParam(value = "id", required = false) String id,
    		@RequestParam(value = "rootId", required = false) String rootId,
    		@RequestParam(value = "root", required = false) String root){
		List<NodeVo> menuVos =  null;
		// An empty id falls back to rootId. For example, id="" with rootId=null gives null and
		// takes the root branch if root=true, while id="" with rootId="" stays "" and queries
		// children of "".
		if(StringUtils.isEmpty(id)){
			id = rootId;
		}
		// The root is returned only on the first load (root is "true" in any case and id is still
		// null); an expand request carries an id and falls through.
		if("true".equalsIgnoreCase(root) && id ==null){
			return Collections.singletonList(MENUVO_ROOT);
		}else{
			menuVos = new ArrayList<NodeVo>();
			// A null id means the top level, so it asks for children of "00", limited to menus the
			// current user is permitted.
			List<Menu> menus = securityMgr.findPermittedMenusByPid(id!=null?id:"00");
			for(Menu m:menus){
				// Only MenuEntity instances become nodes; any other Menu implementation the
				// service returns is dropped.
				if(m instanceof MenuEntity){
					menuVos.add(menuToNode(m));
				}
			}
		}
		return menuVos;
	}

	@RequestMapping(value = "delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException{
        // The service returns null on success or a message string, which is passed back to the
        // client as the error text.
        String ret = securityMgr.menuService().delete(ids);
        if(ret == null)
        	return success();
        return error(ret);
    }

	@RequestMapping("/edit")
	public String edit(@RequestParam(value = "id", required = false) String id, Model model){
        // Without an id, only the empty form and TY_SF codes are rendered, which is how a blank
        // edit page is opened.
        if(!StringUtils.isEmpty(id)){
        	Menu m = securityMgr.menuService().findMenu(id);
        	Assert.notNull(m, "未找到菜单！");
        	Menu pm = null;
        	// A top-level menu gets MENU_ROOT as its parent; any other parent is looked up, and
        	// that lookup is not asserted, so precord can be null.
        	if("00".equals(m.getPid())){
        		pm = MENU_ROOT;	
        	}else{
        		pm = securityMgr.menuService().findMenu(m.getPid());
        	}
    		model.addAttribute("precord", pm);
            model.addAttribute("record", m);
            // The menu is also serialized to JSON so the page can fill its form from "data".
            model.addAttribute("data",Object2JsonStr(m));
        }
		model.addAttribute("ty_sf", this.getComboxCodes("TY_SF"));
        return "menu/detail";
    }

	@RequestMapping("/editBtn")
	public String editBtn(@RequestParam(value = "id", required = false) String id, Model model){
        if(!StringUtils.isEmpty(id)){
        	Function f = securityMgr.menuService().findFunction(id);
    		// The function's own menu serves as the parent record, so no separate lookup is
    		// needed.
    		model.addAttribute("precord", f.getMenu());
            model.addAttribute("record", f);
            model.addAttribute("data",Object2JsonStr(f));
        }
		model.addAttribute("ty_sf", this.getComboxCodes("TY_SF"));
        return "menu/btnDetail";
	}
	
	/**
	 * Builds a checkbox tree of the valid menus under pid, checking each menu that authedMenus
	 * contains (by equals). Leaf menus get their functions as children; non-leaf menus recurse
	 * only when cascade is true and otherwise stay "closed" for lazy loading. For example, with
	 * cascade=true, non-leaf A holding leaf B with two functions gives A with children [B] and B
	 * with two function nodes. If B had none, B's state would switch to "open".
	 */
	public List<NodeVo> getCheckedMenusByPid(final String pid, final Collection<Menu> authedMenus, final Collection<Function> authedFuncs, final boolean cascade){
		List<NodeVo> menuVos = new ArrayList<NodeVo>();
		List<Menu> menus = securityMgr.findValidMenusByPid(pid);
		for(Menu m:menus){
			if(m instanceof MenuEntity){
				NodeVo mv = new NodeVo();
				mv.setId(m.getId());
				mv.setText(m.getName());
				mv.setParent(m.getPid());
				mv.setState("closed");
				if(authedMenus.contains(m)){
					mv.setChecked(true);
				}else{
					mv.setChecked(false);
				}
				Map<String, String> attr = new HashMap<String, String>();
				attr.put("url", m.getUrl());
				attr.put("leaf", String.valueOf(m.getLeaf()));
				// The "type" attribute lets the client tell menu nodes from the function nodes
				// built in getFunctionByMenu.
				attr.put("type", "menu");
				mv.setAttributes(attr);
				if(m.getLeaf()){
					mv.setChildren(this.getFunctionByMenu(m.getId(), authedFuncs));
					if(mv.getChildren().size() == 0){
						mv.setState("open");
					}
				}else{
					if(cascade){
						mv.setChildren(this.getCheckedMenusByPid(mv.getId(), authedMenus, authedFuncs, cascade));
					}
				}
				menuVos.add(mv);
			}
		}
		return menuVos;
	}
	
	/**
	 * Loads every function of menu mid, with no validity filter, and turns each into a leaf node
	 * in state "open". A node is checked when authedFuncs contains that function.
	 */
	public List<NodeVo> getFunctionByMenu(final String mid, final Collection<Function> authedFuncs){
        Specification<FunctionEntity> spec = new Specification<FunctionEntity>() {
            public Predicate toPredicate(Root<FunctionEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                List<Predicate> list = new ArrayList<Predicate>();
                // Matches on the id of the related menu, compared as a String with mid.
                list.add(cb.equal(root.get("menu").get("id").as(String.class), mid));
                return cb.and(list.toArray(new Predicate[0]));
            }
        };
        // Unpaged, so every function of the menu is returned in one list.
        List<FunctionEntity> funcList = queryService.findAll(spec, FunctionEntity.class);
        List<NodeVo> funcVos = new ArrayList<NodeVo>();
        for(FunctionEntity f:funcList){
			NodeVo mv = new NodeVo();
			mv.setId(f.getId());
			mv.setText(f.getName());
			mv.setState("open");
			if(authedFuncs.contains(f)){
				mv.setChecked(true);
			}else{
				mv.setChecked(false);
			}
			Map<String, String> attr = new HashMap<String, String>();
			attr.put("leaf", "true");
			attr.put("type", "function");
			mv.setAttributes(attr);
			funcVos.add(mv);
        }
        return funcVos;
	}

    @RequestMapping("list")
    @ResponseBody
    public Page<MenuEntity> list (@RequestParam("pid")final String pid, SimplePageRequest page) {
        Specification<MenuEntity> spec = new Specification<MenuEntity>() {
            public Predicate toPredicate(Root<MenuEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                List<Predicate> list = new ArrayList<Predicate>();
                list.add(cb.equal(root.get("pid").as(String.class), pid));
                return cb.and(list.toArray(new Predicate[0]));
            }
        };
        Page<MenuEntity> userPage = queryService.findAll(spec,this.toPageRequest(page), MenuEntity.class);
		return userPage;
    }

    @RequestMapping("listBtn")
    @ResponseBody
    public Page<FunctionEntity> listBtn (@RequestParam("mid")final String mid, SimplePageRequest page) {
        Specification<FunctionEntity> spec = new Specification<FunctionEntity>() {
            public Predicate toPredicate(Root<FunctionEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                List<Predicate> list = new ArrayList<Predicate>();
                list.add(cb.equal(root.get("menu").get("id").as(String.class), mid));
                return cb.and(list.toArray(new Predicate[0]));
            }
        };
        Page<FunctionEntity> userPage = queryService.findAll(spec,this.toPageRequest(page), FunctionEntity.class);
		return userPage;
    }
    
    @RequestMapping("/main")
    @RequiresPermissions("menu:main")
    public String main(Model model){
		model.addAttribute("ty_sf", this.getComboxCodes("TY_SF"));
        return "menu/main";
    }
    
    @RequestMapping("/save")
    @ResponseBody
    public WebJsonResult save(MenuEntity vo) {
		MenuEntity menu = null;
    	// A blank id means a new menu, saved exactly as bound from the request, with its pid
    	// included.
    	if(StringUtils.isEmpty(vo.getId())){
    		menu =  vo;
    	}else{
        	// For an existing menu, only the listed fields are copied onto the stored record, so
        	// pid and any other field keep their stored values; the parent cannot be changed
        	// through this path.
        	menu = (MenuEntity)securityMgr.menuService().findMenu(vo.getId());
        	Assert.notNull(menu, "未找到菜单！");
        	menu.setName(vo.getName());
        	menu.setLeaf(vo.getLeaf());
        	menu.setValid(vo.getValid());
        	menu.setCode(vo.getCode());
        	menu.setUrl(vo.getUrl());
        	menu.setSortno(vo.getSortno());
        	menu.setIcon(vo.getIcon());
        	menu.setIcon2(vo.getIcon2());
    	}
    	securityMgr.menuService().save(menu);
        return success();
    }

    @RequestMapping("/saveBtn")
    @ResponseBody
    public WebJsonResult saveBtn(FunctionEntity vo, @RequestParam(value = "mid", required = true) String mid) {
    	FunctionEntity func = null;
    	// A new function is attached to menu mid, which must exist. For an existing function, only
    	// name, code, valid and sortno are copied, so its menu stays the same and mid goes unused.
    	if(StringUtils.isEmpty(vo.getId())){
    		Menu m = securityMgr.menuService().findMenu(mid);
    		Assert.notNull(m);
    		vo.setMenu(m);
    		func =  vo;
    	}else{
    		func = (FunctionEntity)securityMgr.menuService().findFunction(vo.getId());
    		func.setName(vo.getName());
    		func.setCode(vo.getCode());
    		func.setValid(vo.getValid());
    		func.setSortno(vo.getSortno());
    	}
        securityMgr.menuService().saveFunction(func);
        return success();
    }
    
	@RequestMapping("/tree")
	@ResponseBody
    public List<NodeVo> tree(@RequestParam(value = "id", required = false) String id,
    		@RequestParam(value = "root", required = false) String root){
		List<NodeVo> menuVos =  null;
		// Works like authTree but has no rootId fallback and uses findValidMenusByPid, so nodes
		// are not filtered by the user's permissions.
		if("true".equalsIgnoreCase(root) && id ==null){
			return Collections.singletonList(MENUVO_ROOT);
		}else{
			menuVos = new ArrayList<NodeVo>();
			// A null id means the top level, "00", the same as in authTree.
			List<Menu> menus = securityMgr.findValidMenusByPid(id!=null?id:"00");
			for(Menu m:menus){
				if(m instanceof MenuEntity){
					menuVos.add(menuToNode(m));
				}
			}
		}
		return menuVos;
	}
}
