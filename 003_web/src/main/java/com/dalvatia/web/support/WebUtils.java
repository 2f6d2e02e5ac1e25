/*
 * Static helpers for web controllers: two builders create workflow start and submit objects
 * pre-filled with the current user's details, and one check detects AJAX requests from their
 * headers. Each builder calls SecUtils.getCurrUser() and uses the result directly, so a current
 * user must be available when they run.
 */
package com.dalvatia.web.support;

import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.WFStartInfo;
import com.dalvatia.sec.utils.SecUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public abstract class WebUtils {

	/**私有构造*/
	private WebUtils(){
		// Throwing here, together with abstract, stops the class from being instantiated, even
		// through reflection.
		throw new IllegalArgumentException();
	}
	
	/**
	 * Puts the sender id, name, org id, org name and send time under the same s_ keys into both
	 * the process variables and the task variables, and sets the start user id. Each new Date()
	 * call is separate, so the two send times can differ by a few milliseconds.
	 */
	public static WFStartInfo createWfStartInfo(){
		WFStartInfo wfStartInfo = new WFStartInfo();
		wfStartInfo.setStartUserId(SecUtils.getCurrUser().getId());
		wfStartInfo.getVariables().put("s_sender_id", SecUtils.getCurrUser().getId());
		wfStartInfo.getTaskVariables().put("s_sender_id", SecUtils.getCurrUser().getId());
		wfStartInfo.getVariables().put("s_sender_name", SecUtils.getCurrUser().getName());
		wfStartInfo.getTaskVariables().put("s_sender_name", SecUtils.getCurrUser().getName());
		wfStartInfo.getVariables().put("s_sender_org_id", SecUtils.getCurrUser().getOrg());
		wfStartInfo.getTaskVariables().put("s_sender_org_id", SecUtils.getCurrUser().getOrg());
		wfStartInfo.getVariables().put("s_sender_org_name", SecUtils.getCurrUser().getOrgName());
		wfStartInfo.getTaskVariables().put("s_sender_org_name", SecUtils.getCurrUser().getOrgName());
		wfStartInfo.getVariables().put("s_send_time", new Date());
		wfStartInfo.getTaskVariables().put("s_send_time", new Date());
		return wfStartInfo;
	}
	
	/**
	 * Works like createWfStartInfo, but fills only the task variables and sets the current user id
	 * instead of a start user id.
	 */
	public static SubmitInfo createWfSubmitInfo(){
		SubmitInfo submitInfo = new SubmitInfo();
		submitInfo.setCurrUserId(SecUtils.getCurrUser().getId());
		submitInfo.getTaskVariables().put("s_sender_id", SecUtils.getCurrUser().getId());
		submitInfo.getTaskVariables().put("s_sender_name", SecUtils.getCurrUser().getName());
		submitInfo.getTaskVariables().put("s_sender_org_id", SecUtils.getCurrUser().getOrg());
		submitInfo.getTaskVariables().put("s_sender_org_name", SecUtils.getCurrUser().getOrgName());
		submitInfo.getTaskVariables().put("s_send_time", new Date());
		return submitInfo;
	}

	/**
	 * 判断是否为Ajax异步请求
	 */
	public static boolean isAjaxRequest(HttpServletRequest request) {
		// Returns true if Accept contains application/json or X-Requested-With contains
		// XMLHttpRequest; for example, an Accept of "application/json, text/plain" matches. These
		// are case-sensitive substring checks, and a missing header gives false.
		String accept = request.getHeader("accept");
		if((accept != null && accept.indexOf("application/json") > -1)
			|| (request.getHeader("X-Requested-With")!= null 
			&& request.getHeader("X-Requested-With").indexOf("XMLHttpRequest") > -1)){
			return true;
		}
		return false;
	}
}
