package com.xt.gkoa.qlgk;

import com.jayway.jsonpath.JsonPath;
import com.xt.gkoa.AbstractWebTest;

import java.util.List;

import org.springframework.test.web.servlet.RequestBuilder;

/**
 * 权力公开测试的公用方法：取JSON应答的值、取页面模型中的列表
 */
public abstract class QlgkWebTest extends AbstractWebTest {

	/** 执行请求，按JsonPath取应答JSON中的值 */
	protected <T> T json(RequestBuilder request, String path) throws Exception {
		return JsonPath.read(mvc.perform(request).andReturn().getResponse().getContentAsString(), path);
	}

	/** 执行请求，取页面模型中的list */
	protected List<?> list(RequestBuilder request) throws Exception {
		return (List<?>) mvc.perform(request).andReturn().getModelAndView().getModel().get("list");
	}
}
