/*
 * Shiro form login filter that treats any HTTP POST as a login submission and stores the logged-in
 * user's organization in the session under _ORG. It answers unauthenticated AJAX requests with a
 * JSON redirect instead of the usual login redirect. setSecurityMgr must be called before a login
 * succeeds, because onLoginSuccess uses it to look up the organization.
 */
package com.dalvatia.sec.common;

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

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;
import org.apache.shiro.web.util.WebUtils;

public class CaptchaFormAuthenticationFilter extends FormAuthenticationFilter
		implements SecurityMgrAware {

	private SecurityMgr securityMgr;

	@Override
	protected boolean isLoginSubmission(ServletRequest request,
			ServletResponse response) {
		// Only the HTTP method decides here; the request URL is not checked.
		if (request instanceof HttpServletRequest
				&& WebUtils.toHttp(request).getMethod()
						.equalsIgnoreCase(POST_METHOD)) {
			// 登录页面提交
			return true;
		}
		return false;
	}

	protected boolean onLoginSuccess(AuthenticationToken token,
			Subject subject, ServletRequest request, ServletResponse response)
			throws Exception {
		Object ps = subject.getPrincipal();
		// The principal must be a User with a non-null org id whose Org record exists; otherwise
		// an assertion fails before the session is touched or the parent's success handling runs.
		Assert.isInstanceOf(User.class, ps);
		User u = (User) ps;
		Assert.notNull(u.getOrg(), "用户所在组织不能为空！");
		Org org = securityMgr.orgService().findOne(u.getOrg());
		Assert.notNull(org, "用户所在组织不能为空！");
		subject.getSession().setAttribute("_ORG", org);
		return super.onLoginSuccess(token, subject, request, response);
	}
	
	/**
	 * @param securityMgr securityMgr注入
	 */
	@Override
	public void setSecurityMgr(SecurityMgr securityMgr) {
		this.securityMgr = securityMgr;
	}

	private boolean isAjaxRequest(HttpServletRequest httpRequest) {
		Assert.notNull(httpRequest);
		String acceptHeader = httpRequest.getHeader("accept");
		// A request counts as AJAX if its Accept header contains application/json or its
		// X-Requested-With header contains XMLHttpRequest; either header may be absent.
		if (acceptHeader != null && acceptHeader.indexOf("application/json") > -1) {
			return true;
		}
		String xRequestedWith = httpRequest.getHeader("X-Requested-With");
		if (xRequestedWith != null
				&& xRequestedWith.indexOf("XMLHttpRequest") > -1) {
			return true;
		}

		return false;
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request,
			ServletResponse response) throws Exception {
		if (isLoginRequest(request, response)) {
			return super.onAccessDenied(request, response);
		} else {
			// A request that is not an HttpServletRequest also falls to the JSON branch, since the
			// condition requires the HTTP type.
			if (request instanceof HttpServletRequest
					&& !isAjaxRequest((HttpServletRequest) request)) {
				return super.onAccessDenied(request, response);
			} else {
				// The client receives success false, message _redirect_ and the login URL in
				// attribute url, and must perform the redirect itself.
				WebJsonResult res = new WebJsonResult();
				res.setSuccess(false);
				res.setMessage("_redirect_");
				res.setAttr("url", getLoginUrl());
				ObjectMapper mapper = new ObjectMapper();
				mapper.setDateFormat(new SimpleDateFormat(DateTime.DATE_FORMAT_DATETIME));
				try {
					response.getWriter().write(mapper.writeValueAsString(res));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Returning false stops the filter chain, even when writing the body failed and
				// only a stack trace was printed.
				return false;
			}
		}
	}
}
