/*
 * Exposes process-instance pages and actions under /wf, each handing off to the workflow client: a
 * view page, a paged JSON list, a raw resource stream and a state change. For the list, the client
 * fills a list and returns the total. Both are wrapped in a Spring PageImpl, which Jackson
 * serializes with a date-time format.
 */
package com.xt.gkoa.wf.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xt.gkoa.common.BaseWebCtl;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.exception.BizException;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.ProcessInst;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 执行流程
 *
 */
@Controller
@RequestMapping("/wf")
public class InstanceCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	
	@Autowired
	private QueryService queryService;
	
	@Autowired
	private WorkFlowEngineClient wfClient;
	
	@RequestMapping("/instance")
	public String instance(
			Model model) {
		model.addAttribute("ty_sf", getComboxCodes("TY_SF"));
		return "wf/instance";
	}
	
	@RequestMapping("/instance/list")
	@ResponseBody
	public String listInstance(
			SimplePageRequest page){
		// 查询流程实例列表
		List<ProcessInst>  processInsts = new ArrayList<ProcessInst>();
		// The client fills processInsts; count is the overall total, so with 45 instances and 20
		// rows PageImpl reports 3 pages.
		long count = wfClient.queryProcessInstance( page.getRows(),page.getPage(),processInsts);
		PageImpl<ProcessInst> res = new PageImpl<ProcessInst>(processInsts, toPageRequest(page), count);
		try {
			ObjectMapper mapper = new ObjectMapper();
			// Without this format Jackson writes Date fields as epoch milliseconds.
			mapper.setDateFormat(new SimpleDateFormat(DateTime.DATE_FORMAT_DATETIME));
			String liststr = mapper.writeValueAsString(res);
			return liststr;
		} catch (JsonProcessingException jsone) {
			throw new BizException(jsone);
		}
	}

	
	@RequestMapping("/instance/readResource")
	public void readInstanceResource(
			@RequestParam(value = "processInstanceId", required = false) String processInstanceId,
			@RequestParam(value = "resourceType", required = false) String resourceType,
			HttpServletResponse response) {
		try {
			wfClient.loadByProcessInstance(
					processInstanceId,
					resourceType,
					response.getOutputStream()
					);
		} catch (Exception e) {
			// Any failure, including getOutputStream itself, is rethrown as BizException.
			throw new BizException(e);
		}
	}
	
	@RequestMapping("/instance/updateState")
	@ResponseBody
	public WebJsonResult updateInstanceState(
			@RequestParam(value = "processInstanceId", required = false) String processInstanceId,
			@RequestParam(value = "state", required = false) String state) {
		
		// The client takes the state first and the instance id second, the reverse of the request
		// parameters.
		wfClient.updateInstanceState(
				state,
				processInstanceId
				);
		
		// success() is returned once the client call returns without throwing.
		return success();
	}
	
}
