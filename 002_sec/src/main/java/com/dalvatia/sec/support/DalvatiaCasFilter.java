/*
 * Extends Shiro's CAS filter so that a successful login puts the user's organization into the
 * session, and a failed one can be answered with JSON instead of a browser redirect.
 * onLoginSuccess requires the principal to be a User with an org id. It loads that Org through the
 * injected SecurityMgr, so setSecurityMgr must have run before any login succeeds.
 */
package com.dalvatia.sec.support;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.support.aware.SecurityMgrAware;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.util.DateTime;

import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.cas.CasFilter;
import org.apache.shiro.subject.Subject;

public class DalvatiaCasFilter extends CasFilter implements SecurityMgrAware {
	
	private SecurityMgr  securityMgr ;
	
	
	public DalvatiaCasFilter() {
		// Target of the redirect that CasFilter's own failure handling performs.
		this.setFailureUrl("/error.jsp");
	}
	
	@Override
	protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request, ServletResponse response) throws Exception {
		
		Object principal = subject.getPrincipal();
		Assert.isInstanceOf(User.class,principal);
		User u =(User)principal;
		Assert.notNull(u.getOrg(),"用户所在组织不能为空！");
		//登录成功后将用户所在组织存放到session中
		Org org = this.securityMgr.orgService().findOne(u.getOrg());
		Assert.notNull(org,"用户所在组织不能为空！");
        // The org is stored before delegating, so the session already holds it under "_ORG" when
        // CasFilter finishes the login.
        subject.getSession().setAttribute("_ORG", org);
        return super.onLoginSuccess(token, subject, request, response);
    }
	
    /**
     * Substring checks: an Accept of "text/html, application/json" already counts as AJAX, and so
     * does any X-Requested-With containing "XMLHttpRequest".
     */
    private boolean isAjaxRequest(HttpServletRequest httpRequest) {
        Assert.notNull(httpRequest);
        String acceptHeader = httpRequest.getHeader("accept");
        if(acceptHeader!=null &&acceptHeader.indexOf("application/json")>-1){
            return true;
        }
        String xRequestedWith = httpRequest.getHeader("X-Requested-With");
        if(xRequestedWith!=null&&xRequestedWith.indexOf("XMLHttpRequest")>-1){
            return true;
        }
        return false;
    }
    
	@Override
	protected boolean onLoginFailure(AuthenticationToken token,AuthenticationException ae,
									ServletRequest request, ServletResponse response) {
		
		// Login requests and plain browser requests get CasFilter's failure handling (redirect to
		// failureUrl). If that throws, control falls through to the JSON reply.
		if(this.isLoginRequest(request, response)||
				(request instanceof HttpServletRequest&&!isAjaxRequest((HttpServletRequest)request))){
			try {
				return super.onLoginFailure(token, ae, request, response);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		// The client sees success false with the marker message "_redirect_", and the login URL in
		// "url", so it can navigate by itself.
		WebJsonResult  res = new WebJsonResult();
		res.setSuccess(false);
		res.setMessage("_redirect_");	
		res.setAttr("url", this.getLoginUrl());
		
		ObjectMapper mapper  = new ObjectMapper();
        mapper.setDateFormat(new SimpleDateFormat(DateTime.DATE_FORMAT_DATETIME));
		
		try {
			response.getWriter().write(mapper.writeValueAsString(res));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returning false stops the filter chain for this request.
		return false;
			
	}

	@Override
	public void setSecurityMgr(SecurityMgr securityMgr) {
		this.securityMgr = securityMgr;
	}
}
