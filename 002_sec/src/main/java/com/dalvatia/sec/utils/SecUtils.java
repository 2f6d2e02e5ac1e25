/*
 * Static helpers that read the current Shiro subject: its principal when that is a User (otherwise
 * null), the Org stored in its session under "_ORG", and a super-user check built on the
 * principal.
 */
package com.dalvatia.sec.utils;

import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.user.entity.User;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;

//系统工具类
public abstract class SecUtils {
	
	//获取当前登录用户
	public static User getCurrUser(){
		Object obj = SecurityUtils.getSubject().getPrincipal();
		if(obj instanceof User){
			User user = (User)obj;
			return user;
		}else{
			return null;
		}
	}
	
	//获取当前登录用户的机构
	public static Org getCurrUserOrg(){
		Session session = SecurityUtils.getSubject().getSession();
		return (Org) session.getAttribute("_ORG");
	}
	
	public static boolean isSuperUser(){
		User user = getCurrUser();
		// True only when the id equals "00" and the user name begins with "admin".
		if("00".equals(user.getId()) && user.getUname().startsWith("admin")){
			return true;
		}
		return false;
	}
	
	private SecUtils(){
		throw new IllegalArgumentException();
	}
	
}
