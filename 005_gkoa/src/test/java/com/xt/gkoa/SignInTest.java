/*
 * Checks startup and login against the shared H2 context. The root context must hold more than 90
 * SecRepository beans. A bad captcha or password must be refused with the matching Shiro failure
 * class. An admin login must reach index.jsp with menus built from the database.
 */
package com.xt.gkoa;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.dalvatia.sec.common.SecRepository;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 启动：全部实体和DAO在H2上建立；验证码登录；登录后的菜单
 */
public class SignInTest extends AbstractWebTest {

	@Test
	public void everyDaoStartsOnTheDatabase() {
		// getParent() is the root context from applicationContext.xml, where the repositories are
		// defined; the MVC child context alone would not list them.
		assertTrue(context.getParent().getBeansOfType(SecRepository.class).size() > 90);
	}

	@Test
	public void wrongCaptchaOrPasswordIsRefused() throws Exception {
		MockHttpSession session = new MockHttpSession();
		String code = captcha(session);
		// Appending "X" spoils the captcha, and the login filter reports that as
		// UnknownAccountException in the shiroLoginFailure attribute.
		mvc.perform(post("/login.jsp").session(session).param("username", "admin").param("password", "123456")
				.param("captcha", code + "X"))
				.andExpect(request().attribute("shiroLoginFailure", "org.apache.shiro.authc.UnknownAccountException"));
		// The lower-cased code passes the captcha check, so the comparison ignores case. The wrong
		// password then yields IncorrectCredentialsException.
		mvc.perform(post("/login.jsp").session(session).param("username", "admin").param("password", "654321")
				.param("captcha", code.toLowerCase()))
				.andExpect(request().attribute("shiroLoginFailure", "org.apache.shiro.authc.IncorrectCredentialsException"));
		// After both failures the session is still anonymous, so a protected URL redirects to
		// /login.jsp.
		mvc.perform(get("/menu/accordions").session(session)).andExpect(redirectedUrl("/login.jsp"));
	}

	@Test
	public void signInReachesTheMainPageWithTheUsersMenus() throws Exception {
		MockHttpSession session = new MockHttpSession();
		mvc.perform(post("/login.jsp").session(session).param("username", "admin").param("password", "123456")
				.param("captcha", captcha(session))).andExpect(redirectedUrl("/index.jsp"));
		mvc.perform(get("/").session(session)).andExpect(forwardedUrl("/index.jsp"));
		mvc.perform(get("/menu/accordions").session(session)).andExpect(jsonPath("$[*].text", hasItem("系统管理")));
		mvc.perform(get("/menu/authTree").param("id", "m_fwgl").session(session))
				.andExpect(jsonPath("$[0].attributes.url").value("/dbfw/main"));
	}
}
