/*
 * Serves the user-administration pages and JSON endpoints: listing users under an organization
 * subtree, creating and editing users, assigning roles, changing or resetting passwords, and
 * editing per-user menu and function rights. Data access goes through the SecurityMgr services,
 * while filtered and paged queries are built as JPA Specifications and run by QueryService.
 * Passwords are always stored as the hex of a SimpleHash built from the injected credentials
 * matcher's algorithm and iteration count with no salt, so save, changePwd and resetPwd must hash
 * the same way for comparisons to match. After user rights are saved, the realm's authorization
 * cache is cleared.
 */
package com.xt.gkoa.userManage.ctr;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.MyCustomRealm;
import com.xt.gkoa.menu.ctl.MenuCtl;
import com.xt.gkoa.userManage.vo.UserVo;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.utils.SystemParam;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.org.entity.OrgEntity;
import com.dalvatia.sec.role.entity.RoleEntity;
import com.dalvatia.sec.user.entity.UserEntity;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import net.sf.json.JSONArray;

import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.crypto.hash.SimpleHash;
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
@RequestMapping("/userManage")
public class UserManageCtl extends BaseWebCtl{

	/**
	 * Entry point to the org, user, role and menu services that nearly every handler here calls.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	
	/**
	 * Runs the Specification-based queries, either paged or as a full list.
	 */
	@Autowired
	private QueryService queryService;
	
	/**
	 * Supplies the hash algorithm name and iteration count, so hashes written here are built the
	 * same way as the ones this matcher checks.
	 */
	@Autowired
	private HashedCredentialsMatcher credentialsMatcher;
	
	/**
	 * Held only so saveRoleAuth can drop cached authorization info after rights change.
	 */
	@Autowired
	private MyCustomRealm realm;
	
	/**
	 * Lists users only when orgid is given; otherwise only the TY_SF codes are put in the model
	 * and the page renders without a user list.
	 */
	@RequestMapping("/main")
	public String main(Model model, String orgid, @RequestParam(value="valid",required=false) Boolean valid,SimplePageRequest page){
		if(!StringUtils.isEmpty(orgid)){
			final Org org1=securityMgr.orgService().findOne(orgid);
			// Stops with an assertion error when orgid names no organization, before any query
			// runs.
			Assert.notNull(org1);
			Specification<UserEntity> spec=new Specification<UserEntity>() {
				@Override
				public Predicate toPredicate(Root<UserEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<>();
					// An EXISTS subquery links each user's org id to a valid organization whose
					// code starts with the selected org's code, so users of invalid organizations
					// are left out.
					Subquery<OrgEntity> subquery = query.subquery(OrgEntity.class);
					Root<OrgEntity> orgRoot = subquery.from(OrgEntity.class);
					subquery.select(orgRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.get("org").as(String.class), orgRoot.get("id").as(String.class)));
					subQueryPredicates.add(cb.equal(orgRoot.get("valid").as(Boolean.class), true));
					// For example, a selected code of 01 matches 01, 0101 and 0102.
					subQueryPredicates.add(cb.like(orgRoot.get("code").as(String.class), org1.getCode()+"%"));//编码前缀匹配：当前组织及其下级组织的人员
					subquery.where(subQueryPredicates.toArray(new Predicate[0]));
					list.add(cb.exists(subquery));
					return cb.and(list.toArray(new Predicate[list.size()]));
				}
			};
			// Sort is forced to ascending sortno whatever the request asked for, so the flag check
			// below always finds asc and sets flag 1.
			page.setOrder("asc");
			page.setSort("sortno");
			Page<UserEntity> userPage=queryService.findAll(spec,this.toPageRequest(page),UserEntity.class);
			List<UserVo> list=new ArrayList<UserVo>();
			for(UserEntity u:userPage){
				UserVo vo=new UserVo();
				BeanUtils.copyProperties(u, vo);
				// Org name and role names are looked up only for users that have an org; users
				// without one keep both fields empty.
				if(StringUtils.hasText(u.getOrg())){
					Org o=securityMgr.orgService().findOne(u.getOrg());
					if(o!=null){
						vo.setOrgName(o.getName());
					}
					List<Role> roles=securityMgr.roleService().findByUserId(u.getId());
					if(roles!=null&&roles.size()>0){
						// Joins role names with commas and no trailing comma, e.g. roles Admin and
						// Clerk give Admin,Clerk.
						String rolename="";
						for(int i=0;i<roles.size();i++){
							if(i==roles.size()-1){
								rolename+=roles.get(i).getName();
							}else{
								rolename+=roles.get(i).getName()+",";
							}
						}
						vo.setRolename(rolename);
					}
				}
				list.add(vo);
			}
			model.addAttribute("ty_sf", this.getComboxCodes("TY_SF"));
			model.addAttribute("list",list);
			this.putPageInfo(model, page, userPage);
			if(page.getOrder().equals("desc")){
				model.addAttribute("flag",0);
			}else{
				model.addAttribute("flag",1);
			}
			model.addAttribute("orgid", orgid);
		}
		// Added outside the branch so the codes are present even when no orgid was given.
		model.addAttribute("ty_sf", this.getComboxCodes("TY_SF"));
		return "userManage/usermain";
	}
	
	@RequestMapping("/add")
    public String add(Model model, @RequestParam(value = "orgid", required = false) String orgid) {
        Assert.notBlank(orgid);
        Org org = securityMgr.orgService().findOne(orgid);
        Assert.notNull(org, "未找到组织：" + orgid);

        UserEntity user = new UserEntity();
        user.setOrg(org.getId());
        user.setOrgName(org.getName());
        List<Role> roleList = securityMgr.roleService().findAll();
        model.addAttribute("roleList", roleList);
        model.addAttribute("ty_sf", this.getComboxCodes("TY_SF"));
        model.addAttribute("record", user);
        model.addAttribute("orgid", orgid);
        return "userManage/userdetail";
    }
	
	@RequestMapping("/edit")
	public String edit(@RequestParam(value="id",required=false) String id,Model model){
		// u is used without a null check, so an id with no matching user fails when getOrg is
		// called.
		Assert.notBlank(id,"用户主键不能为空！");
		User u = securityMgr.userService().findById(id);
		if(StringUtils.hasText(u.getOrg())){
			Org org=securityMgr.orgService().findOne(u.getOrg());
			u.setOrgName(org.getName());
		}
		List<Role> roles = securityMgr.roleService().findByUserId(u.getId());		
		// Comma-joined role ids, e.g. r1,r2, used by the form to preselect roles; the role
		// attribute is set only when the user has at least one role.
		String roleStrings="";
		if(roles!=null&&roles.size()>0){
			for(int i=0;i<roles.size();i++){
				if(i==roles.size()-1){
					roleStrings+=roles.get(i).getId();
				}else{
					roleStrings+=roles.get(i).getId()+",";
				}
			}
			model.addAttribute("role", roleStrings);
		}
		List<Role> roleList = securityMgr.roleService().findAll();
		
		model.addAttribute("roleList", roleList);
		model.addAttribute("record",u);
		model.addAttribute("data", super.Object2JsonStr(u));
		model.addAttribute("orgid",u.getOrg());
		model.addAttribute("ty_sf", this.getComboxCodes("TY_SF"));
		return "userManage/userdetail";
	}
	
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(UserEntity vo ,String roleId){
		UserEntity user=null;
		if(StringUtils.isEmpty(vo.getId())){
			user=vo;
			if(vo.getOrg()!=null){
				user.setOrgName(securityMgr.orgService().findOne(vo.getOrg()).getName());
			}
			
			// New users get the hash of SystemParam's default password, using the matcher's
			// algorithm and iterations and a null salt.
			SimpleHash  hash=new SimpleHash(credentialsMatcher.getHashAlgorithmName(),SystemParam.getDefaultPwd(),null,credentialsMatcher.getHashIterations());
			user.setPassword(hash.toHex());			
		}else{
			// Only org, name, uname, valid, sortno and weixinid are copied from the form, so the
			// stored password and other fields stay as they were.
			user=(UserEntity)securityMgr.userService().findById(vo.getId());
			if(vo.getOrg()!=null){
				user.setOrg(vo.getOrg());
				user.setOrgName(securityMgr.orgService().findOne(vo.getOrg()).getName());
			}else{
				// With no org in the request, the name is refreshed from the stored org id so
				// orgName tracks the current organization name.
				if(user.getOrg()!=null){
					user.setOrgName(securityMgr.orgService().findOne(user.getOrg()).getName());
					
				}
			}	
			user.setName(vo.getName());
			user.setUname(vo.getUname());
			user.setValid(vo.getValid());
			user.setSortno(vo.getSortno());
			user.setWeixinid(vo.getWeixinid());
		}
		user=(UserEntity)securityMgr.userService().save(user);
		// Roles are passed to saveUserRoles only when roleId is non-empty, so an empty roleId
		// makes no role call at all.
		if(!StringUtils.isEmpty(roleId)){
			String[] roles=roleId.split(",");
			securityMgr.userService().saveUserRoles(user.getId(), roles);
		}
		return success();
	}
	@RequestMapping(value="delete") 
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException{
		// The service returns null on success or a message that is passed back as the error text.
		String ret=securityMgr.userService().delete(ids);
		if(ret==null){
			return success();			
		}else{
			return error(ret);
		}
	}
	
	@RequestMapping(value="deleteRoles")
	@ResponseBody
	public WebJsonResult deleteRoles(@RequestParam("rids") String[] rids,@RequestParam("uid") String uid) throws JsonProcessingException{
		securityMgr.userService().deleteUserRoles(uid, rids);

		return success();
		
	}
	
	@RequestMapping(value="/roleManager")
	public String userManger(@RequestParam(value="id",required=false) String id, Model model){
		Assert.notBlank(id,"用户ID不能为空！");
		User u = securityMgr.userService().findById(id);
		model.addAttribute("data", super.Object2JsonStr(u));
		return "user/roleManager";
	}
	@RequestMapping(value="listUserRoles")
	@ResponseBody
	public Page<RoleEntity> listUserRoles(@RequestParam(value="userid",required=false) String userid,SimplePageRequest page){
		// Pages the roles linked to the user through the RoleEntity users association, matched by
		// user id.
		Assert.hasText(userid,"角色不能为空！");
		Specification<RoleEntity> spec=new Specification<RoleEntity>() {
			@Override
			public Predicate toPredicate(Root<RoleEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<>();
				Join<RoleEntity, UserEntity> joins=root.<RoleEntity, UserEntity>join("users");
				list.add(cb.equal(joins.get("id"), userid));
				return cb.and(list.toArray(new Predicate[list.size()]));
			}
		};
		Page<RoleEntity> rolePage=queryService.findAll(spec,this.toPageRequest(page),RoleEntity.class);
		return rolePage;
	}
	
	
	@RequestMapping(value="listRoles")
	@ResponseBody
	public List<RoleEntity> listRoles(@RequestParam(value="oid",required=false) String oid,@RequestParam(value="uid",required=false) String uid){
		Assert.hasText(oid);
		Assert.hasText(uid);
		Specification<RoleEntity> spec=new Specification<RoleEntity>() {
			@Override
			public Predicate toPredicate(Root<RoleEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<>();
				// The user's roles are looked up inside toPredicate, so the lookup runs each time
				// the predicate is built.
				List<Role> roles=securityMgr.roleService().findByUserId(uid);
				CriteriaBuilder.In<Object> in = cb.in(root.get("id"));
				for (Role r : roles) {
					in.value(r.getId());
				}
				list.add(cb.equal(root.get("orgid").as(String.class),oid));
				// The NOT IN clause is added only when the user has roles, so an empty IN list
				// never reaches the query.
				if(roles.size()>0){
					list.add(cb.not(in));
				}
				return cb.and(list.toArray(new Predicate[list.size()]));
			}
		};
		List<RoleEntity> roleList=queryService.findAll(spec,RoleEntity.class);
		return roleList;
	}
	
	
	
	@RequestMapping(value="addRoles")
	@ResponseBody
	public WebJsonResult addRoles(@RequestParam("rids") String[] rids,@RequestParam("uid") String uid) throws JsonProcessingException{
		// Links each listed role id to user uid.
		securityMgr.userService().saveUserRoles(uid, rids);
		return success();
	}
	
	@RequestMapping(value="/changePwd")
	@ResponseBody
	public WebJsonResult changePwd(@RequestParam("oldPassword") String oldPassword ,@RequestParam("newPassword") String newPassword){
		// Hashes the entered old password the same way as stored ones and compares hex strings; on
		// a mismatch it returns failure and saves nothing.
		User u = SecUtils.getCurrUser();
		SimpleHash	hash=new SimpleHash(credentialsMatcher.getHashAlgorithmName(),oldPassword,null,credentialsMatcher.getHashIterations());
		WebJsonResult wr=this.success();
		if(!hash.toHex().equals(u.getPassword())){
			wr.setSuccess(false);
			wr.setMessage("输入的旧密码不正确！");
			return wr;
		}
		hash=new SimpleHash(credentialsMatcher.getHashAlgorithmName(),newPassword,null,credentialsMatcher.getHashIterations());
		u.setPassword(hash.toHex());
		securityMgr.userService().save(u);
		return wr;
	}
	
	@RequestMapping(value="/resetPwd")
	@ResponseBody
	public WebJsonResult resetPwd(@RequestParam(value="id")String id){
		User u = securityMgr.userService().findById(id);
		WebJsonResult wr=this.success();
		if(u!=null){
			// Resets to a fixed literal rather than SystemParam.getDefaultPwd, which save uses for
			// new users.
			SimpleHash	hash=new SimpleHash(credentialsMatcher.getHashAlgorithmName(),"123456",null,credentialsMatcher.getHashIterations());
			u.setPassword(hash.toHex());
			securityMgr.userService().save(u);
		}else{
			wr.setMessage("用户不存在");
			wr.setSuccess(false);
		}
		return wr;
	}
	
	@RequestMapping(value="/menuAuthTree")
	@ResponseBody
	public List<NodeVo> menuAuthTree(@RequestParam(value="id",required=false) String id,@RequestParam(value="userid",required=false) String userid,@RequestParam(value="root",required=false) String root){
		// Builds the menu tree with each node checked or unchecked against the menus and functions
		// granted to userid.
		List<NodeVo> menuVos = null;
		List<Menu> authedMenus = securityMgr.menuService().findValidMenuByUserId(userid);
		List<Function> funcs = securityMgr.menuService().findValidFunctionByUserId(userid);
		
		// A root request with no id wraps the top-level nodes under parent 00 in a cloned root
		// node; cloning keeps setChildren off the shared MENUVO_ROOT constant.
		if("true".equalsIgnoreCase(root) && id==null){
			try {
				NodeVo rootVo = MenuCtl.MENUVO_ROOT.clone();
				rootVo.setChildren(securityMgr.menuService().
								getCheckedMenusByPid("00", authedMenus, funcs,true));
				menuVos = Collections.singletonList(rootVo);
			} catch (CloneNotSupportedException e) {
				// If cloning fails the trace is printed and menuVos stays null, so the response
				// body is null.
				e.printStackTrace();
			}
		}
		else {
			// Without the root flag the children of id are returned, or of 00 when id is absent.
			menuVos=securityMgr.menuService().getCheckedMenusByPid(id==null?"00":id, authedMenus, funcs,true);
		}
		
		return menuVos;
	}
	
	@RequestMapping(value="/saveUserAuth")
	@ResponseBody
	public WebJsonResult saveRoleAuth(@RequestParam(value="mids") String[] mids,@RequestParam(value="fids") String[] fids,@RequestParam(value="userId") String userId){
		
		// Menu and function mappings are saved first, so cached permissions are cleared only after
		// the new mappings exist.
		securityMgr.menuService().saveUserMenuMap(userId, mids);
		securityMgr.menuService().saveUserFunctionMap(userId, fids);
		
		//清除应用权限缓存
		realm.clearAllCachedAuthorizationInfo();
		
		return success();
	}
	
	@RequestMapping(value="/auth/{id}")
	public String auth(@PathVariable String id,Model model){
		// Renders the rights page for one user; user is used without a null check, so an unknown
		// id fails on getOrg.
		User user=securityMgr.userService().findById(id);
		model.addAttribute("userId", id);
		model.addAttribute("orgid", user.getOrg());
		return "userManage/userauth";
	}
	@RequestMapping(value="/showRole")
	@ResponseBody
	public JSONArray showRole(@RequestParam(value="q",required=false) String q,SimplePageRequest page){
		// Returns every role as an id and name pair for a dropdown.
		List<Role> roleList=securityMgr.roleService().findAll();
		List<Map<String,String>> roleList1=new ArrayList<Map<String,String>>();
		for(Role role:roleList){
			Map<String,String> map=new HashMap<String,String>();
			map.put("id", role.getId());
			map.put("name", role.getName());
			roleList1.add(map);
		}
		JSONArray json=new JSONArray();
		json.addAll(roleList1);
		return json;
	}
	
	@RequestMapping(value="/showOrg")
	@ResponseBody
	public JSONArray showOrg(@RequestParam(value="q",required=false) String q,SimplePageRequest page){
		// Lists only the valid organizations whose parent id is 00, not deeper levels, as id and
		// name pairs.
		List<Org> orglist=securityMgr.orgService().findValidOrgsByPid("00");
		List<Map<String,String>> orglists=new ArrayList<Map<String,String>>();
		for(Org org:orglist){
			Map<String,String> map=new HashMap<String,String>();
			map.put("id", org.getId());
			map.put("name", org.getName());
			orglists.add(map);
		}
		JSONArray json=new JSONArray();
		json.addAll(orglists);
		return json;
	}
}
