/*
 * Extends AbstractWebTest with a logged-in admin session and helpers. The helpers post name/value
 * parameter pairs, assert a success flag, read view models or JSON, and pull bean properties.
 * JUnit runs superclass @Before methods first, so MockMvc exists before signInAdmin logs in.
 */
package com.xt.gkoa.admin;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.dalvatia.core.support.SecurityMgr;
import com.jayway.jsonpath.JsonPath;
import com.xt.gkoa.AbstractWebTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 系统管理测试：管理员已登录，按参数对提交并取应答JSON
 */
public abstract class AdminTestBase extends AbstractWebTest {

	protected MockHttpSession admin;

	@Before
	public void signInAdmin() throws Exception {
		// Each test method gets a fresh session, so no login state carries over between tests.
		admin = signIn("admin");
	}

	protected SecurityMgr sm() {
		return context.getBean(SecurityMgr.class);
	}

	/** 以session提交url，params为名、值相间，返回应答文本 */
	protected String call(MockHttpSession session, String url, String... params) throws Exception {
		MockHttpServletRequestBuilder rb = post(url).session(session);
		// Parameters alternate name, value; an odd count throws ArrayIndexOutOfBoundsException on
		// the missing value. A repeated name adds another value, as with "ids", a, "ids", b.
		for (int i = 0; i < params.length; i += 2) {
			rb.param(params[i], params[i + 1]);
		}
		return mvc.perform(rb).andReturn().getResponse().getContentAsString();
	}

	/** 管理员提交给返回WebJsonResult的处理方法，须成功 */
	protected void ok(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder rb = post(url).session(admin);
		for (int i = 0; i < params.length; i += 2) {
			rb.param(params[i], params[i + 1]);
		}
		mvc.perform(rb).andExpect(jsonPath("$.success").value(true));
	}

	/** 以session请求url（GET），返回视图模型 */
	protected Map<String, Object> modelOf(MockHttpSession session, String url, String... params) throws Exception {
		MockHttpServletRequestBuilder rb = MockMvcRequestBuilders.get(url).session(session);
		for (int i = 0; i < params.length; i += 2) {
			rb.param(params[i], params[i + 1]);
		}
		// Returns the model of the handler's ModelAndView. A handler that writes the body directly
		// yields no ModelAndView, so this call then fails with a NullPointerException.
		return mvc.perform(rb).andReturn().getModelAndView().getModel();
	}

	/** 对象的属性值；list为集合时取各元素的该属性 */
	protected static Object prop(Object obj, String name) {
		// Recurses per element, so a list of two beans whose code is "1" and "2" gives ["1", "2"].
		// A list nested inside a list gives a list of lists.
		if (obj instanceof Iterable) {
			List<Object> values = new ArrayList<Object>();
			for (Object o : (Iterable<?>) obj) {
				values.add(prop(o, name));
			}
			return values;
		}
		return new BeanWrapperImpl(obj).getPropertyValue(name);
	}

	/** 应答JSON中按JsonPath取出的值 */
	protected List<Object> read(String json, String path) {
		// The path must select an array, such as with [*] or a filter; a single scalar result
		// fails the cast to List.
		return JsonPath.read(json, path);
	}

	/** 管理员新增用户（密码为默认密码），返回其id */
	protected String newUser(String uname, String org, String roleIds) throws Exception {
		ok("/userManage/save", "name", "测试" + uname, "uname", uname, "org", org, "valid", "1", "sortno", "90", "roleId", roleIds);
		return sm().userService().findByUname(uname).getId();
	}
}
