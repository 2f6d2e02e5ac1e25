/*
 * Web endpoints for user administration: creating and editing accounts, listing users under an
 * organization subtree, adding and removing roles, changing the caller's password, and saving
 * per-user menu and function grants. Persistence goes through SecurityMgr's user, org, role and
 * menu services. Filtered queries go through QueryService with JPA specifications built in
 * anonymous classes. Password hashes in save and changePwd use the algorithm name and iteration
 * count from the injected HashedCredentialsMatcher, with no salt argument.
 */
package com.xt.gkoa.user.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.MyCustomRealm;
import com.xt.gkoa.menu.ctl.MenuCtl;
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
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.crypto.hash.SimpleHash;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/user")
public class UserCtl extends BaseWebCtl{
	
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService queryService;
	@Autowired
	private HashedCredentialsMatcher credentialsMatcher;
	
	@Autowired
	private MyCustomRealm realm;
	
	@RequestMapping("/main")
	public String main(Model model){
		// The TY_SF code list supplies option codes for the view; add and edit add the same list.
		model.addAttribute("ty_sf",this.getComboxCodes("TY_SF"));
		return "user/main";
	}
	
	@RequestMapping("/add")
	public String add(Model model,@RequestParam(value="orgid",required=false) String orgid){
		// orgid must name an existing org; only then is a blank user prefilled with that org's id
		// and name.
		Assert.notBlank(orgid);
		Org org = securityMgr.orgService().findOne(orgid);
		Assert.notNull(org, "未找到组织："+orgid);
		UserEntity user = new UserEntity();
		user.setOrg(org.getId());
		user.setOrgName(org.getName());
		model.addAttribute("ty_sf",this.getComboxCodes("TY_SF"));
		model.addAttribute("record",user);
		return "user/detail";
	}
	
	@RequestMapping("/edit")
	public String edit(@RequestParam(value="id",required=false) String id,Model model){
		Assert.notBlank(id,"用户主键不能为空！");
		// The org name is not taken from the loaded user. It is looked up and set for display when
		// the user has an org id.
		User u = securityMgr.userService().findById(id);
		if(StringUtils.hasText(u.getOrg())){
			Org org = securityMgr.orgService().findOne(u.getOrg());
			u.setOrgName(org.getName());
		}
		model.addAttribute("record",u);
		// The same user is also passed as the string produced by Object2JsonStr.
		model.addAttribute("data",Object2JsonStr(u));
		model.addAttribute("ty_sf",this.getComboxCodes("TY_SF"));
		return "user/detail";
	}
	
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(UserEntity vo){
		UserEntity user = null;
		// An empty id means a new account. The bound object is saved as is, except that its
		// password is set to the hash of the system default password.
		if(StringUtils.isEmpty(vo.getId())){
			user = vo;
			// The hash is the hex form of SimpleHash over the default password, using the
			// matcher's algorithm and iterations with a null salt.
			SimpleHash hash = new SimpleHash(credentialsMatcher.getHashAlgorithmName(),SystemParam.getDefaultPwd(),null,credentialsMatcher.getHashIterations());
			user.setPassword(hash.toHex());
		}else{
			// For an existing user, only name, uname and valid come from the request; the password
			// and other stored fields stay as loaded.
			user = (UserEntity) securityMgr.userService().findById(vo.getId());
			user.setName(vo.getName());
			user.setUname(vo.getUname());
			user.setValid(vo.getValid());
		}
		securityMgr.userService().save(user);
		return success();
	}
	
	@RequestMapping("list")
	@ResponseBody
	public Page<UserEntity> list(@RequestParam(value="username",required=false) String username, @RequestParam(value="orgid",required=true) String orgid,@RequestParam(value="valid",required=false) Boolean valid, SimplePageRequest page){
		// orgid must name an existing org because that org's code is the prefix that selects the
		// subtree below.
		Assert.notBlank(orgid);
		Org org = securityMgr.orgService().findOne(orgid);
		Assert.notNull(org);
		Specification<UserEntity> spec = new Specification<UserEntity>() {
			@Override
			public Predicate toPredicate(Root<UserEntity> root, CriteriaQuery<?> query,CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// 模糊查询
				if(StringUtils.hasText(username)){
					// username matches name or uname as a substring, without the upper-casing used
					// in the contact search.
					list.add(cb.or(cb.like(root.get("name").as(String.class), new StringBuilder("%").append(username).append("%").toString()),
							cb.like(root.get("uname").as(String.class), new StringBuilder("%").append(username).append("%").toString())));
				}
				// The valid filter applies only when supplied; null returns both valid and invalid
				// users.
				if (valid != null) {
					list.add(cb.equal(root.get("valid").as(Boolean.class), valid));
				}
				// The EXISTS subquery keeps users whose org is a valid org whose code starts with
				// the chosen org's code. For example, org code 01 matches users in orgs 01, 0101
				// and 0102, but not in 02.
				Subquery<OrgEntity> subquery = query.subquery(OrgEntity.class);
				Root<OrgEntity> subRoot = subquery.from(OrgEntity.class);   
				subquery.select(subRoot);
				List<Predicate> list1 = new ArrayList<Predicate>();
				list1.add(cb.equal(root.get("org").as(String.class), subRoot.get("id").as(String.class)));
				list1.add(cb.equal(subRoot.get("valid").as(Boolean.class), Boolean.TRUE));
				// String.valueOf turns a null code into the text "null", which would make the
				// prefix null%.
				list1.add(cb.like(subRoot.get("code").as(String.class), new StringBuilder(String.valueOf(org.getCode())).append("%").toString()));
		        subquery.where(list1.toArray(new Predicate[]{}));   
		        list.add(cb.exists(subquery));
		        
				return cb.and(list.toArray(new Predicate[] {}));
			}
		};
		Page<UserEntity> pu = queryService.findAll(spec,this.toPageRequest(page),UserEntity.class);
		// Org names are filled in after paging, with one org lookup per user that has an org id.
		// An unknown org leaves the name unset.
		for(UserEntity u : pu.getContent()){
			if(StringUtils.hasText(u.getOrg())){
				Org o = securityMgr.orgService().findOne(u.getOrg());
				if(o!=null){
					u.setOrgName(o.getName());
				}
			}
		}
		return pu;
	}
	
	@RequestMapping("delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException{
		// userService.delete returns null on success, or a message that becomes the error text.
		String ret = securityMgr.userService().delete(ids);
		if(ret==null){
			return success();
		}else{
			return error(ret);
		}
	}
	
	@RequestMapping("deleteRoles")
	@ResponseBody
	public WebJsonResult deleteRoles(@RequestParam("rids") String[] rids,@RequestParam("uid") String uid) throws JsonProcessingException{
		securityMgr.userService().deleteUserRoles(uid, rids);
		return success();
	}
	
	@RequestMapping("/roleManager")
	public String userManger(@RequestParam(value="id",required=false) String id,Model model){
		Assert.notBlank(id,"用户ID不能为空！");
		User u = securityMgr.userService().findById(id);
		model.addAttribute("data",Object2JsonStr(u));
		return "user/roleManager";
	}
	
	@RequestMapping("listUserRoles")
	@ResponseBody
	public Page<RoleEntity> listUserRoles(@RequestParam(value="userid",required=false) String userid,SimplePageRequest page){
		Assert.hasText(userid, "角色不能为空！");
		Specification<RoleEntity> spec = new Specification<RoleEntity>() {
			@Override
			public Predicate toPredicate(Root<RoleEntity> root, CriteriaQuery<?> query,CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// The join through the users collection limits the page to roles held by userid.
				Join<RoleEntity,UserEntity> joins = root.join("users");
				list.add(cb.equal(joins.get("id"), userid));
				return cb.and(list.toArray(new Predicate[] {}));
			}
		};
		Page<RoleEntity> pu = queryService.findAll(spec,this.toPageRequest(page),RoleEntity.class);
		return pu;
	}
	
	
	@RequestMapping("listRoles")
	@ResponseBody
	public List<RoleEntity> listRoles(@RequestParam(value="oid",required=false) String oid,@RequestParam(value="uid",required=false) String uid){
		Assert.hasText(oid);
		Assert.hasText(uid);
		Specification<RoleEntity> spec = new Specification<RoleEntity>() {
			@Override
			public Predicate toPredicate(Root<RoleEntity> root, CriteriaQuery<?> query,CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// The user's current roles are reloaded each time the specification builds its
				// predicate.
				List<Role> roles = securityMgr.roleService().findByUserId(uid);
				CriteriaBuilder.In<Object> in = cb.in(root.get("id"));
				for(Role r : roles){
					in.value(r.getId());
				}
				list.add(cb.equal(root.get("orgid").as(String.class), oid));
				// NOT IN is added only when at least one role id was put into it. The result is
				// the roles of org oid that the user does not hold yet.
				if(roles.size()>0){
					list.add(cb.not(in));
				}
				
				return cb.and(list.toArray(new Predicate[] {}));
			}
		};
		// This query is not paged; every matching role is returned.
		List<RoleEntity> roleList = queryService.findAll(spec,RoleEntity.class);
		return roleList;
	}
	
	@RequestMapping("addRoles")
	@ResponseBody
	public WebJsonResult addRoles(@RequestParam("rids") String[] rids,@RequestParam("uid") String uid) throws JsonProcessingException{
		securityMgr.userService().saveUserRoles(uid, rids);
		return success();
	}
	
	@RequestMapping("/changePwd")
	@ResponseBody
	public WebJsonResult changePwd(@RequestParam("oldPassword") String oldPassword,@RequestParam("newPassword") String newPassword){
		User u = SecUtils.getCurrUser();
		// The old password is hashed the same way as stored passwords and compared as hex. On a
		// mismatch the method returns failure without saving.
		SimpleHash hash = new SimpleHash(credentialsMatcher.getHashAlgorithmName(),oldPassword,null,credentialsMatcher.getHashIterations());
		WebJsonResult wr = success();
		if(!hash.toHex().equals(u.getPassword())){
			wr.setSuccess(false);
			wr.setMessage("输入的旧密码不正确！");
			return wr;
		}
		hash = new SimpleHash(credentialsMatcher.getHashAlgorithmName(),newPassword,null,credentialsMatcher.getHashIterations());
		// The new hash is set on the object returned by SecUtils.getCurrUser, and that object is
		// saved.
		u.setPassword(hash.toHex());
		securityMgr.userService().save(u);
		return wr;

	}
	
	/**
	 * 加载树，懒加载
	 * @param id
	 * @param userid
	 * @param root  是否是根(true/false)
	 */
	@RequestMapping("/menuAuthTree")
	@ResponseBody
	public List<NodeVo> menuAuthTree(@RequestParam(value="id",required=false) String id,@RequestParam(value="userid",required=false) String userid,@RequestParam(value="root",required=false) String root){
		List<NodeVo> menuVos = null;
		// The menus and functions granted to userid are loaded first and passed to
		// getCheckedMenusByPid along with the parent id.
		List<Menu> authedMenus = securityMgr.menuService().findValidMenuByUserId(userid);
		List<Function> funcs = securityMgr.menuService().findValidFunctionByUserId(userid);
		// The first request (root=true, no id) returns a single clone of MenuCtl.MENUVO_ROOT whose
		// children are the nodes under "00"; cloning leaves the shared static node unchanged.
		// Later lazy requests send the expanded node's id, which defaults to "00".
		if("true".equalsIgnoreCase(root)&&id==null){
			try {
				NodeVo rootVo = MenuCtl.MENUVO_ROOT.clone();
				rootVo.setChildren(securityMgr.menuService().getCheckedMenusByPid("00",authedMenus,funcs,true));
				menuVos = Collections.singletonList(rootVo);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}else{
			menuVos = securityMgr.menuService().getCheckedMenusByPid((id==null?"00":id),authedMenus,funcs,true);
		}
		return menuVos;
	}

	@RequestMapping("/saveRoleAuth")
	@ResponseBody
	public WebJsonResult saveRoleAuth(@RequestParam("mids") String[] mids,@RequestParam("fids") String[] fids,@RequestParam("userId") String userId){
		// Menu grants are saved before function grants, and the realm cache is cleared only after
		// both have been saved.
		securityMgr.menuService().saveUserMenuMap(userId, mids);
		securityMgr.menuService().saveUserFunctionMap(userId, fids);
		realm.clearAllCachedAuthorizationInfo();		// 清除所有用户权限信息
		return success();
	}
}
