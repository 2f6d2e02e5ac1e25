/*
 * Base class for MVC tests that builds the root and MVC Spring contexts as a hierarchy over
 * src/main/webapp and sends requests through MockMvc with the Shiro filter in front. A static
 * initializer sets system properties (H2 URLs, CAS and web-service ports, global properties)
 * before Spring reads them. Before each test, MockMvc is rebuilt and the Quartz scheduler is put
 * on standby. Subclasses log in with signIn, which first fetches a captcha into the same session.
 */
package com.xt.gkoa;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.xt.gkoa.common.CaptchaServlet;
import com.xt.gkoa.common.GlobalData;

import java.io.IOException;
import java.net.ServerSocket;

import javax.servlet.Filter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * 按web.xml的方式装配程序（根容器、MVC容器和Shiro过滤器），数据库为内存H2
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({ @ContextConfiguration("classpath:spring/applicationContext.xml"),
		@ContextConfiguration("classpath:spring/spring-mvc.xml") })
public abstract class AbstractWebTest {

	/** CAS替身的端口：各测试类共用一个上下文，故在上下文启动前取定空闲端口，CAS地址指向它（替身由CAS测试在此端口启动） */
	protected static final int CAS_PORT;

	static {
		// Runs when the class loads, before the runner builds the context, so property
		// placeholders resolve to these values. DB_CLOSE_DELAY=-1 keeps each in-memory database
		// alive between connections, so data written by one test stays visible to later tests
		// sharing the context. The lams database runs lams.sql on connection.
		System.setProperty("jdbc.url", "jdbc:h2:mem:gkoa;MODE=Oracle;BUILTIN_ALIAS_OVERRIDE=TRUE;DB_CLOSE_DELAY=-1");
		System.setProperty("lams.url", "jdbc:h2:mem:lams;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:lams.sql'");
		// Port 0 lets the operating system choose a free port. The socket is closed at once, so
		// the server started later on CAS_PORT can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			CAS_PORT = socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("cas.serverUrlPrefix", "http://localhost:" + CAS_PORT + "/cas");
		System.setProperty("cas.service", "http://localhost/shiro-cas");
		// Web服务发布在空闲端口上，不与运行中的程序冲突
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("ws.port", String.valueOf(free.getLocalPort()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// 启动参数（企业微信接口地址等）：程序中由web.xml的ContextListener在容器启动前读入，测试中没有它
		try {
			GlobalData.initProperties();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	protected WebApplicationContext context;

	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		// Adding shiroFilter makes every request pass the same authentication and authorization as
		// the deployed web.xml chain. Without it, every URL would answer without a login.
		mvc = MockMvcBuilders.webAppContextSetup(context).addFilters((Filter) context.getBean("shiroFilter")).build();
	}

	/**
	 * 种子中的定时任务在测试中不按时运行：测试直接调用任务的execute
	 */
	@Before
	public void holdScheduler() throws SchedulerException {
		((Scheduler) context.getBean("scheduler")).standby();
	}

	/**
	 * 应答JSON中按JsonPath取出的值
	 */
	protected <T> T json(MvcResult r, String path) throws Exception {
		return JsonPath.read(r.getResponse().getContentAsString(), path);
	}

	/**
	 * 以用户uname（密码123456）经登录过滤器登录，返回登录后的会话
	 */
	protected MockHttpSession signIn(String uname) throws Exception {
		MockHttpSession session = new MockHttpSession();
		// Only a 302 Found passes; any other status fails signIn, so a wrong user name or captcha
		// surfaces here.
		mvc.perform(post("/login.jsp").session(session).param("username", uname).param("password", "123456")
				.param("captcha", captcha(session))).andExpect(status().isFound());
		return session;
	}

	/**
	 * 取验证码图片，返回存入会话的验证码
	 */
	protected String captcha(MockHttpSession session) throws Exception {
		// Runs the captcha servlet directly rather than through MockMvc. The servlet stores the
		// code under "yzm" in the given session, which must be the same session later posted to
		// /login.jsp.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/captcha");
		request.setSession(session);
		new CaptchaServlet().service(request, new MockHttpServletResponse());
		return (String) session.getAttribute("yzm");
	}
}
