/*
 * Spring MVC controller under /role that serves role administration pages and JSON calls through
 * SecurityMgr's role, user and menu services. Paged listings show only roles with orgid "00" and
 * valid true. New roles are saved with exactly those two values, so they appear in the list.
 * Grants are stored as a menu map and then a function map, after which the realm's cached
 * authorization is cleared. Two endpoints build NodeVo trees: a role's checked menus, and all
 * roles.
 */
package com.xt.gkoa.role.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.MyCustomRealm;
import com.xt.gkoa.menu.ctl.MenuCtl;
import com.xt.gkoa.role.vo.RoleVo;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.role.entity.RoleEntity;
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
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/role")
public class RoleCtl extends BaseWebCtl
{
    @Autowired
    private SecurityMgr securityMgr;
    
    @Autowired
    private QueryService query;
    
    @Autowired
    private MyCustomRealm realm;

    
    /**
     * Renders role/nmain with one page of active roles as RoleVo, together with the TY_SF codes,
     * paging info and the menu path for menuId.
     */
    @RequestMapping("/main")
    public String main(Model model,SimplePageRequest page, @RequestParam(value = "menuId", required = false) String menuId, HttpServletRequest request)
    {
        Specification<RoleEntity> spec = new Specification<RoleEntity>(){

			@Override
			public Predicate toPredicate(Root<RoleEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// Both conditions are joined with AND, so a role is listed only when it has orgid
				// "00" and valid true.
				list.add(cb.equal(root.get("orgid").as(String.class), "00"));
				list.add(cb.equal(root.get("valid").as(Boolean.class), true));
				return cb.and(list.toArray(new Predicate[]{}));
			}
        	
        };
        // Overwrites any order and sort the request carried, so this page is always ordered by
        // sortno ascending.
        page.setOrder("asc");
        page.setSort("sortno");
        Page<RoleEntity> list = query.findAll(spec,toPageRequest(page), RoleEntity.class);
		List<RoleVo> volist = new ArrayList<RoleVo>();
        for(RoleEntity entity : list){
        	RoleVo vo = new RoleVo();
        	// copyProperties copies by matching property name and assignable type, and sortno is
        	// then assigned directly on top of that copy.
        	BeanUtils.copyProperties(entity, vo);
        	vo.setSortno(entity.getSortno());
        	volist.add(vo);
        }
        model.addAttribute("ty_sf", getComboxCodes("TY_SF"));
        model.addAttribute("list", volist);
        putPageInfo(model,page,list);
        getMenuPath(request,model, menuId);
        
        // The flag is 0 for descending order and 1 otherwise. With the order set to asc above, the
        // view gets 1 unless a call in between changes it.
        if(page.getOrder().equals("desc")){
        	model.addAttribute("flag", 0);
        }else{
        	model.addAttribute("flag", 1);
        }
        
        return "role/nmain";
    }

    @RequestMapping("/add")
    public String add(Model model) {
    	model.addAttribute("ty_sf", getComboxCodes("TY_SF"));
        return "role/detail";
    }

    @RequestMapping("/auth/{id}")
    public String auth(@PathVariable String id, Model model) {
        model.addAttribute("roleId", id);
        return "role/auth";
    }

    /**
     * Puts the role into the model twice: as an object under record and as a JSON string under
     * data.
     */
    @RequestMapping("/edit")
    public String edit(@RequestParam(value = "id", required = false) String id, Model model) {
        Role role = securityMgr.roleService().findById(id);
        model.addAttribute("record", role);
        model.addAttribute("data", Object2JsonStr(role));
        model.addAttribute("ty_sf", getComboxCodes("TY_SF"));
        return "role/detail";
    }

    /**
     * An empty id means a new role. The bound object itself is saved with code copied from name,
     * valid true and orgid "00". Otherwise the stored role is loaded and only name, code and
     * sortno change, so any other posted field is ignored. Example: posting name Clerk with no id
     * saves code Clerk, valid true and orgid 00.
     */
    @RequestMapping("/save")
    @ResponseBody
    public WebJsonResult save(RoleEntity vo) {
        RoleEntity role = null;
        if (StringUtils.isEmpty(vo.getId())) {
        	role = vo;
        	role.setCode(vo.getName());
        	role.setValid(true);
        	role.setOrgid("00");
        } else {
            role = (RoleEntity)securityMgr.roleService().findById(vo.getId());
            role.setName(vo.getName());
            role.setCode(vo.getName());
            role.setSortno(vo.getSortno());
        }
        securityMgr.roleService().save(role);
        return success();
    }

    /**
     * Uses the same active-role filter as main but keeps the request's own order and sort, and
     * returns the Page as JSON.
     */
    @RequestMapping("list")
    @ResponseBody
    public Page<RoleEntity> list(SimplePageRequest page) {
    	
    	Specification<RoleEntity> spec = new Specification<RoleEntity>(){

			@Override
			public Predicate toPredicate(Root<RoleEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				list.add(cb.equal(root.get("orgid").as(String.class), "00"));
				list.add(cb.equal(root.get("valid").as(Boolean.class), true));
				return cb.and(list.toArray(new Predicate[]{}));
			}
        	
        };
    	
        return query.findAll(spec,toPageRequest(page), RoleEntity.class);
    }

    @RequestMapping("delete")
    @ResponseBody
    public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
        securityMgr.roleService().delete(ids);
        return success();
    }
    
    @RequestMapping("/roleUsers/{roleId}")
    public String roleUsers(@PathVariable String roleId, Model model) {
    	// Only users whose valid flag is true are passed to role/roleusers, together with the role
    	// itself.
    	List<User> userlist = securityMgr.userService().findByRole(roleId);
    	List<User> ulist = new ArrayList<User>();
    	if(userlist.size() > 0){
    		for(User u : userlist){
    			if(u.getValid()){
    				ulist.add(u);
    			}
    		}
    	}
        Role role =  securityMgr.roleService().findById(roleId);
        model.addAttribute("role", role);
        model.addAttribute("list", ulist);
        return "role/roleusers";
    }

    /**
     * Saves the menu map and then the function map for roleid. It then clears all cached
     * authorization info in the realm, so that later permission checks read the new grants instead
     * of a cached set.
     */
    @RequestMapping("/saveAuth")
    @ResponseBody
    public WebJsonResult saveAuth(@RequestParam("mids") String[] mids, @RequestParam("fids") String[] fids, @RequestParam("roleid") String roleid) {
        securityMgr.menuService().saveRoleMenuMap(roleid, mids);
        securityMgr.menuService().saveRoleFunctionMap(roleid, fids);
        realm.clearAllCachedAuthorizationInfo();
        return success();
    }

    @RequestMapping("/menuAuthTree")
    @ResponseBody
    public List<NodeVo> menuAuthTree(@RequestParam(value = "id", required = false) String id, @RequestParam(value = "roleid", required = false) String roleid,
        @RequestParam(value = "root", required = false) String root) {
        List<NodeVo> menuVos = null;
        List<Menu> authedMenus = securityMgr.menuService().findValidMenuByRoleId(roleid);
        List<Function> funcs = securityMgr.menuService().findValidFunctionByRoleId(roleid);
        // A root request clones the shared MENUVO_ROOT, so that setChildren does not alter the
        // static node for every caller, and hangs the top level under it. If cloning fails, the
        // trace is printed and null is returned.
        if ("true".equalsIgnoreCase(root) && id == null) // 载入节点
        {
            try {
                NodeVo rootVo = MenuCtl.MENUVO_ROOT.clone();
                rootVo.setChildren(securityMgr.menuService().getCheckedMenusByPid("00", authedMenus, funcs, true));
                menuVos = Collections.singletonList(rootVo);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else {
            // A child request returns the children of id, or of "00" when id is missing, checked
            // against the role's menus and functions loaded above.
            menuVos = securityMgr.menuService().getCheckedMenusByPid((id == null) ? "00" : id, authedMenus, funcs, true);
        }
        return menuVos;
    }

    /**
     * Builds a flat list of leaf NodeVo entries from every role. Unlike main, it applies no orgid
     * or valid filter, only the RoleEntity type check.
     */
    @RequestMapping("/tree")
    @ResponseBody
    public List<NodeVo> tree(String[] roles)
    {
        List<NodeVo> roleVos = new ArrayList<NodeVo>();
        List<Role> rolelist = securityMgr.roleService().findAll();
        for (Role role : rolelist) {
            if (role instanceof RoleEntity) {
                NodeVo vo = new NodeVo();
                vo.setId(role.getId());
                // A role is checked when its id equals any entry in roles, and the loop stops at
                // the first match. Example: roles {r1, r3} checks only roles r1 and r3.
                if (!(StringUtils.isEmpty(roles))){
                    for (String s : roles) {
                        if (role.getId().equals(s)){
                            vo.setChecked(true);
                            break;
                        }
                    }
                }
                vo.setText(role.getName());
                vo.setState("close");
                Map<String, String> attr = new HashMap<String, String>();
                attr.put("leaf", "true");
                vo.setAttributes(attr);
                roleVos.add(vo);
            }
        }
        return roleVos;
    }
}
