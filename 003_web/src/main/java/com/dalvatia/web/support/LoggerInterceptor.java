/*
 * Times each Spring MVC request and passes the request, response, handler, phase and elapsed
 * milliseconds to a business-log recorder, but only while SystemParam.isSaveBizLog() returns true.
 * preHandle stores the start time in a thread-bound variable, and postHandle and afterCompletion
 * each read it back to compute the cost since that start, so preHandle must run first on the same
 * thread. The default recorder does nothing with these calls until another one is injected through
 * setBizLogRecorder.
 */
package com.dalvatia.web.support;

import com.dalvatia.core.log.BizLogRecorder;
import com.dalvatia.core.utils.SystemParam;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.NamedThreadLocal;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class LoggerInterceptor extends HandlerInterceptorAdapter {
	/**
	 * Each thread sees only its own start time, so requests running at the same time on different
	 * threads do not overwrite each other's value.
	 */
	private NamedThreadLocal<Long> startTimeThreadLocal = new NamedThreadLocal<Long>("StopWatch-StartTime");
	/**
	 * The default recorder has an empty log body, so nothing is recorded until a real recorder is
	 * set.
	 */
	private BizLogRecorder bizLogRecorder = new BizLogRecorder(){//lint !e26 !e727
		@Override
		public void log(Object request, Object response, Object handler,BizLogRecorder.HandlerType type, long cost) {
			//TODO 业务日志记录
		}
	};
	
	public BizLogRecorder getBizLogRecorder() {
		return bizLogRecorder;
	}

	public void setBizLogRecorder(BizLogRecorder bizLogRecorder) {
		this.bizLogRecorder = bizLogRecorder;
	}

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		if(SystemParam.isSaveBizLog()){
			//计算所执行方法的开始时间
			long beginTime = System.currentTimeMillis();//1、开始时间
			startTimeThreadLocal.set(beginTime);//线程绑定变量（该数据只有当前请求的线程可见）
			// The pre-handle entry is logged with a cost of 0 because no time has passed yet.
			bizLogRecorder.log(request, response, handler, BizLogRecorder.HandlerType.PreHandle,0);
		}
		// The adapter's default returns true, so the handler chain continues.
		return super.preHandle(request, response, handler);
	}

	
   @Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
	   	if(SystemParam.isSaveBizLog()){
	   		long endTime = System.currentTimeMillis();//2、结束时间
	   		long beginTime = startTimeThreadLocal.get();//得到线程绑定的局部变量（开始时间）
	   		// The cost is in milliseconds since preHandle; for example, a start of 1000 and an end
	   		// of 1250 gives 250.
	   		long consumeTime = endTime - beginTime;//3、消耗的时间
	   		bizLogRecorder.log(request, response, handler,BizLogRecorder.HandlerType.PostHandle, consumeTime);
	   	}
		super.postHandle(request, response, handler, modelAndView);
	}	
	
	/*** 
	 * 在DispatcherServlet完全处理完请求后被调用 */
	@Override
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		if(SystemParam.isSaveBizLog()){
			long endTime = System.currentTimeMillis();//2、结束时间
			long beginTime = startTimeThreadLocal.get();//得到线程绑定的局部变量（开始时间）
			// This uses the same start time as postHandle, so the cost covers the whole request,
			// including view rendering.
			long consumeTime = endTime - beginTime;//3、消耗的时间
			bizLogRecorder.log(request, response, handler,BizLogRecorder.HandlerType.AfterCompletion, consumeTime);	
		}
		super.afterCompletion(request, response, handler, ex);
	}

}
