/*
 * Startup servlet that pulls the securityMgr and queryService beans from the Spring root context.
 * It then fills agentidMap from the AGENTID code set, mapping each code's text to its code.
 * Finally it creates the storage directories named in Constants. Errors in the bean and code
 * loading are logged rather than rethrown, and directory creation runs either way. The directories
 * depend on GlobalData.initProperties having already set the Constants paths.
 */
package com.xt.gkoa.common;

import com.dalvatia.core.code.entity.Code;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.common.QueryService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 系统初始化
 */
public class InitServlet extends HttpServlet {

	protected Logger logger = Logger.getLogger(this.getClass());

	private static final long serialVersionUID = 1L;
	
	/** 系统管理相关服务 */
	private SecurityMgr securityMgr = null;
	/** 值集查询服务 */
	private QueryService queryService = null;
	/** 流程对应应用ID（名称 -> 编码） */
	public static Map<String, String> agentidMap = new HashMap<String, String>();

	@Override
	public void init() throws ServletException {
		super.init();
		System.err.println("----------System Init------------");
		try {
			ServletContext servletContext = this.getServletContext();
			WebApplicationContext wac = null;
			// Throws IllegalStateException if the Spring root context is not loaded; the outer
			// catch logs it.
			wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);

			securityMgr = (SecurityMgr) wac.getBean("securityMgr");
			queryService = (QueryService) wac.getBean("queryService");
			
			//加载应用ID
			List<Code> list = securityMgr.codeService().findByPcode(Constants.GLOBAL_CODE_AGENTID);
			for (Code code:list) {
				try {
					// Keyed by the code's text, so two codes with the same text leave only the
					// later code in the map. A failure on one entry is printed and the loop
					// continues.
					agentidMap.put(code.getText(), code.getCode());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			Assert.notNull(securityMgr);
			Assert.notNull(queryService);

		} catch (Exception e) {
			logger.error("", e);
		}
		// Runs even when the try above failed, because it depends only on the Constants paths.
		initDir();
	}
	/**
	 * File.mkdir creates a single level. If a parent is missing, or a path was left empty, nothing
	 * is created, and the boolean result is ignored.
	 */
	private void initDir(){
		File root = new File(Constants.ROOT_DIR); //校验默认文件存储路径是否存在
		if(!root.exists()) //不存在时新建目录
		{
			root.mkdir();
		}
		File his = new File(Constants.HIS_DIR); //校验默认历史版本文件存储路径是否存在
		if(!his.exists()) //不存在时新建目录
		{
			his.mkdir();
		}
		File index = new File(Constants.ROOT_INDEXDIR); //校验默认索引文件存储路径是否存在
		if(!index.exists()) //不存在时新建目录
		{
			index.mkdir();
		}
		File tmpFile = new File (Constants.TMPFILE_DIR); //校验临时文件存储路径是否存在
		if(!tmpFile.exists()) //不存在时新建目录
		{
			tmpFile.mkdir();
		}
	}
}
