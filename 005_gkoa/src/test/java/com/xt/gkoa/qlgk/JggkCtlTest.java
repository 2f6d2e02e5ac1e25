/*
 * Checks the result-publication list. Two records are saved straight through the service, then
 * listed by title, type and department. The type, department and user shown on a row are resolved
 * from the saved codes.
 */
package com.xt.gkoa.qlgk;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
import com.xt.gkoa.qlgk.jggk.vo.JggkVo;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * 结果公开：按类型、标题、部门浏览，类型名取自事项类别代码
 */
public class JggkCtlTest extends QlgkWebTest {

	@Autowired
	private JggkService jggkService;

	@Test
	public void browseByTypeTitleAndDepartment() throws Exception {
		publish("jggk测试出差", "gwcc", "o_ywk", "u_ywky");
		publish("jggk测试选拔", "gbxbry", "o_zhk", "402881e44e86c26d014e86c940550007");
		MockHttpSession s = signIn("zhky");
		// Both records match the title filter jggk测试.
		assertEquals(2, list(get("/jggk/main").param("title", "jggk测试").session(s)).size());
		List<?> gwcc = list(get("/jggk/main").param("title", "jggk测试").param("type", "gwcc").session(s));
		assertEquals(1, gwcc.size());
		JggkVo vo = (JggkVo) gwcc.get(0);
		// Type code gwcc shows as 公务出差, o_ywk as 业务科 and u_ywky as 业务科科员.
		assertEquals("公务出差", vo.getTypename());
		assertEquals("业务科", vo.getBmname());
		assertEquals("业务科科员", vo.getUsername());
		// Filtering by o_zhk leaves only the second record.
		assertEquals(1, list(get("/jggk/main").param("title", "jggk测试").param("bm", "o_zhk").session(s)).size());
	}

	private void publish(String title, String type, String bm, String userid) {
		// Only title, type, department and user are set before saving.
		JggkEntity e = new JggkEntity();
		e.setTitle(title);
		e.setType(type);
		e.setBm(bm);
		e.setUserid(userid);
		jggkService.save(e);
	}
}
