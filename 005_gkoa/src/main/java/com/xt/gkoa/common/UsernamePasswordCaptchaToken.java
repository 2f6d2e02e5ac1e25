/*
 * Username and password token that also carries the captcha text typed on the login page, with a
 * no-argument constructor and setter for bean-style filling.
 */
package com.xt.gkoa.common;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * 带验证码的用户名密码令牌
 */
public class UsernamePasswordCaptchaToken extends UsernamePasswordToken {

	private static final long serialVersionUID = 1L;

	/** 页面填写的验证码 */
	private String captcha;

	public UsernamePasswordCaptchaToken() {
	}

	public UsernamePasswordCaptchaToken(String username, char[] password, boolean rememberMe, String host, String captcha) {
		super(username, password, rememberMe, host);
		this.captcha = captcha;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
