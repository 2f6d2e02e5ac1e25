/*
 * Spring MVC exception resolver that logs every exception and then chooses a response. Oversized
 * uploads always get a JSON failure message naming the configured limit. Other exceptions mapped
 * to a view get that view for page requests, or a JSON failure carrying the exception message for
 * Ajax requests. Unmapped exceptions return null, so Spring tries its next resolver.
 */
package com.xt.gkoa.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.log.BizLogRecorder;
import com.dalvatia.util.DateTime;
import com.dalvatia.web.support.WebUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.SimpleMappingExceptionResolver;

public class ExceptionResolver extends SimpleMappingExceptionResolver {

	/**
	 * The default recorder ignores every call, so exceptions are only printed to stderr until
	 * setBizLogRecorder injects a real one.
	 */
	private BizLogRecorder bizLogRecorder = new BizLogRecorder() {

		@Override
		public void log(Object request, Object response, Object handler,
				HandlerType type, long cost) {
		}
		
	};
	
	public BizLogRecorder getBizLogRecorder() {
		return bizLogRecorder;
	}

	public void setBizLogRecorder(BizLogRecorder bizLogRecorder) {
		this.bizLogRecorder = bizLogRecorder;
	}

	@Override
	public ModelAndView resolveException(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex) {
		return super.resolveException(request, response, handler, ex);
	}
	
	@Override
	protected ModelAndView doResolveException(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex) {
		if (ex != null) {
			ex.printStackTrace();
			// Passes -1 as the cost because no timing is measured for exceptions.
			bizLogRecorder.log(request, ex, handler, BizLogRecorder.HandlerType.Exception, -1);
		}
		
		//上传文件超过大小限制
		if (ex instanceof MaxUploadSizeExceededException) {
			WebJsonResult res = new WebJsonResult();
			res.setSuccess(false);
			// With the default GlobalData.UPLOAD_FILE_SIZE of 100, the message reads
			// "附件大小不能超过100M!".
			res.setMessage("附件大小不能超过"+GlobalData.UPLOAD_FILE_SIZE+"M!");
			ObjectMapper mapper = new ObjectMapper();
			mapper.setDateFormat(new SimpleDateFormat(DateTime.DATE_FORMAT_DATETIME));
			try {
				response.setCharacterEncoding("utf-8");
				// Writes JSON text under an HTML content type with UTF-8, so the Chinese message
				// survives the trip to the client.
				response.setContentType("text/html;charset=utf-8"); 
				response.getWriter().write(mapper.writeValueAsString(res));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An empty ModelAndView tells Spring the exception was handled and that no view should
			// be rendered, since the body is already written.
			return new ModelAndView();
		}

		// Looks up the configured exception mappings; null means this exception type is not
		// mapped.
		String viewName = determineViewName(ex, request);
		if (viewName != null) {
			// Uses WebUtils.isAjaxRequest to choose between the HTML error view and the JSON body.
			if (!WebUtils.isAjaxRequest(request)) {
				return getModelAndView(viewName, ex, request);
			} else {
				WebJsonResult res = new WebJsonResult();
				res.setSuccess(false);
				res.setMessage(ex.getMessage());
				ObjectMapper mapper = new ObjectMapper();
				mapper.setDateFormat(new SimpleDateFormat(DateTime.DATE_FORMAT_DATETIME));
				try {
					response.getWriter().write(mapper.writeValueAsString(res));
				} catch (IOException e) {
					e.printStackTrace();
				}
				return new ModelAndView();
			}
		} else {
			// Returning null lets the next resolver handle the exception, or lets it propagate.
			return null;
		}
	}
	
	@Override
	public void setExceptionMappings(Properties mappings) {
		super.setExceptionMappings(mappings);
	}
}
