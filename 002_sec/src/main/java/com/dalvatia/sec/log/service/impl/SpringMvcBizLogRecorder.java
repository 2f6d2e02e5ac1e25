/*
 * Writes one business-log row for each Spring MVC handler method call marked with @BizLog, using
 * the bizLogDao fetched from the bean map in init(). log() returns early for phases other than
 * AfterCompletion and Exception, for handlers that are not HandlerMethod instances, and for
 * methods without the annotation.
 */
package com.dalvatia.sec.log.service.impl;

import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.log.BizLogRecorder;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.log.dao.BizLogDao;
import com.dalvatia.sec.log.entity.BizLogEntity;
import com.dalvatia.sec.utils.SecUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.method.HandlerMethod;

/**
 * Spring MVC业务日志记录器：标注了@BizLog的处理方法在完成或出错时写一条业务日志
 */
public class SpringMvcBizLogRecorder extends BaseSecurityService implements BizLogRecorder {

	private BizLogDao dao;

	@Override
	public void init() {
		dao = (BizLogDao) getBeans().get("bizLogDao");
		Assert.notNull(dao);
	}

	@Override
	public void log(Object request, Object response, Object handler, HandlerType handlerType, long duration) {
		if (handlerType != HandlerType.AfterCompletion && handlerType != HandlerType.Exception) {
			return;
		}
		// Handlers such as static resource handlers are not HandlerMethod instances and are
		// skipped.
		if (!(handler instanceof HandlerMethod)) {
			return;
		}
		HandlerMethod hm = (HandlerMethod) handler;
		BizLog bizLog = hm.getMethodAnnotation(BizLog.class);
		if (bizLog == null) {
			return;
		}
		BizLogEntity entity = new BizLogEntity();
		// Uses the bean type's name, so a save method on bean class a.b.C is logged as
		// "a.b.C.save".
		entity.setMethod(hm.getBeanType().getName() + "." + hm.getMethod().getName());
		entity.setInsertTime(new Date());
		User user = SecUtils.getCurrUser();
		// Null when SecUtils.getCurrUser() finds no user.
		entity.setOs(user == null ? null : user.getUname());
		entity.setType(bizLog.value().name());
		entity.setCost(duration);
		// Only an HttpServletRequest supplies the URI; a Throwable passed as response is appended,
		// e.g. "/user/save java.lang.IllegalStateException: bad".
		String remark = request instanceof HttpServletRequest ? ((HttpServletRequest) request).getRequestURI() : null;
		if (response instanceof Throwable) {
			remark = remark + " " + response;
		}
		entity.setRemark(remark);
		// Saved on the calling thread, so a failing save propagates to whoever called log().
		dao.save(entity);
	}
}
