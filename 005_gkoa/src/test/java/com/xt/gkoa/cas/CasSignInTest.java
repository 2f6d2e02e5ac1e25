/*
 * Drives single sign-on from start to finish. A CasServer is started once per class on CAS_PORT,
 * and ticketFor walks from /sso to its login page over real HTTP, then takes the service ticket
 * from the redirect back. /shiro-cas turns that ticket into a Shiro sign-in stored in a
 * MockHttpSession. The tests check the principal and org kept in the session, that a ticket works
 * only once, that an invented ticket is refused, and that a grant made after sign-in reaches the
 * existing session.
 */
package com.xt.gkoa.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.xt.gkoa.AbstractWebTest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * CAS单点登录：入口/sso → CAS替身登录发票据 → CAS过滤器/shiro-cas → 以该用户登录到主页；票据重用或伪造被拒；授权即时生效
 */
public class CasSignInTest extends AbstractWebTest {

	/**
	 * Static because JUnit's BeforeClass and AfterClass methods are static. All tests in the class
	 * share this one server.
	 */
	private static CasServer cas;

	@BeforeClass
	public static void startCas() throws Exception {
		cas = new CasServer().start(CAS_PORT);
	}

	@AfterClass
	public static void stopCas() {
		cas.stop();
	}

	@Test
	public void ticketFromCasSignsTheUserInOnce() throws Exception {
		String ticket = ticketFor("zhky");
		MockHttpSession session = new MockHttpSession();
		// After a good ticket the user lands on /index.jsp, and Shiro keeps the principals under
		// PRINCIPALS_SESSION_KEY, read next.
		mvc.perform(get("/shiro-cas").param("ticket", ticket).session(session)).andExpect(redirectedUrl("/index.jsp"));
		PrincipalCollection principals = (PrincipalCollection) session.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY);
		assertEquals("zhky", ((User) principals.getPrimaryPrincipal()).getUname());
		// Signing in through CAS must also put the user's org in the session under _ORG.
		assertTrue(session.getAttribute("_ORG") != null);
		mvc.perform(get("/menu/accordions").session(session)).andExpect(status().isOk());

		MockHttpSession again = new MockHttpSession();
		// Reusing the same ticket in a fresh session is rejected, so a ticket is consumed at its
		// first validation.
		mvc.perform(get("/shiro-cas").param("ticket", ticket).session(again)).andExpect(redirectedUrl("/error.jsp"));
		assertNull(again.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY));
	}

	@Test
	public void madeUpTicketIsRefused() throws Exception {
		MockHttpSession session = new MockHttpSession();
		mvc.perform(get("/shiro-cas").param("ticket", "ST-1-madeup").session(session)).andExpect(redirectedUrl("/error.jsp"));
		// After a refused ticket the session holds no user, so a protected page sends it to
		// /login.jsp.
		mvc.perform(get("/menu/accordions").session(session)).andExpect(redirectedUrl("/login.jsp"));
	}

	@Test
	public void aGrantReachesAUserSignedInThroughCas() throws Exception {
		MockHttpSession admin = signIn("admin");
		// The admin creates tcas1 with an empty roleId, so the new user starts with no menu
		// rights.
		mvc.perform(post("/userManage/save").session(admin).param("name", "CAS用户").param("uname", "tcas1").param("org", "o_ywk")
				.param("valid", "1").param("sortno", "90").param("roleId", ""));
		MockHttpSession session = new MockHttpSession();
		mvc.perform(get("/shiro-cas").param("ticket", ticketFor("tcas1")).session(session));
		// Without any grant, /menu/main renders the error view for this user.
		mvc.perform(get("/menu/main").session(session)).andExpect(view().name("error"));
		mvc.perform(post("/userManage/saveUserAuth").session(admin).param("mids", "m_menu").param("fids", "f_menu_main")
				.param("userId", context.getBean(SecurityMgr.class).userService().findByUname("tcas1").getId()));
		// The same session, without signing in again, now reaches menu/main, so the grant takes
		// effect at once.
		mvc.perform(get("/menu/main").session(session)).andExpect(view().name("menu/main"));
	}

	/**
	 * 从入口/sso转到CAS替身的登录页，以uname登录，返回替身转回CAS过滤器时带的票据
	 */
	private String ticketFor(String uname) throws Exception {
		// /sso answers with a redirect to the CAS login URL, which carries this application as its
		// service parameter.
		String login = mvc.perform(get("/sso")).andReturn().getResponse().getRedirectedUrl();
		assertTrue(login, login.startsWith("http://localhost:" + CAS_PORT + "/cas/login?service="));
		HttpURLConnection conn = (HttpURLConnection) new URL(login).openConnection();
		// Redirect following is turned off so the 302 and its Location header, which holds the
		// ticket, can be read.
		conn.setInstanceFollowRedirects(false);
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			// Form body posted to the login URL; the test relies on password "x" being accepted
			// for any uname.
			out.write(("username=" + uname + "&password=x").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, conn.getResponseCode());
		String back = conn.getHeaderField("Location");
		assertTrue(back, back.startsWith("http://localhost/shiro-cas?ticket=ST-"));
		// Adding 7 skips the characters of "ticket=". For example, ".../shiro-cas?ticket=ST-5-abc"
		// gives "ST-5-abc".
		return back.substring(back.indexOf("ticket=") + 7);
	}
}
