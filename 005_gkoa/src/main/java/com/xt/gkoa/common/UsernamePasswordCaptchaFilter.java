/*
 * Shiro form-login filter that builds a UsernamePasswordCaptchaToken from the username, password,
 * remember-me flag, host and the captcha request parameter.
 */
package com.xt.gkoa.common;

import com.dalvatia.sec.common.CaptchaFormAuthenticationFilter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.web.util.WebUtils;

/**
 * 登录表单过滤器：由用户名、密码和验证码（参数captcha）生成UsernamePasswordCaptchaToken，供MyCustomRealm校验
 */
public class UsernamePasswordCaptchaFilter extends CaptchaFormAuthenticationFilter {

	public static final String DEFAULT_CAPTCHA_PARAM = "captcha";

	@Override
	protected AuthenticationToken createToken(ServletRequest request, ServletResponse response) {
		String username = getUsername(request);
		String password = getPassword(request);
		// A missing password becomes an empty char array; getCleanParam trims the captcha and
		// returns null when it is blank.
		return new UsernamePasswordCaptchaToken(username, password == null ? new char[0] : password.toCharArray(),
				isRememberMe(request), getHost(request), WebUtils.getCleanParam(request, DEFAULT_CAPTCHA_PARAM));
	}
}
