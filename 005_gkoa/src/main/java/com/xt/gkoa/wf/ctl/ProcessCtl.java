/*
 * Exposes process-definition pages and actions under /wf, all handing off to the workflow client.
 * They delete deployments, return a paged JSON list, show a view page, stream a definition
 * resource and change state. They also trace a running instance, either as data or as an image
 * streamed to the response. The list endpoint wraps the client-filled list and total in a PageImpl
 * and serializes it with Jackson, just as the instance list does.
 */
package com.xt.gkoa.wf.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xt.gkoa.common.BaseWebCtl;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.exception.BizException;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.ProcessDefinitionInfo;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.DateTime;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 流程定义
 *
 */
@Controller
@RequestMapping("/wf")
public class ProcessCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	
	@Autowired
	private QueryService queryService;
	
	@Autowired
	private WorkFlowEngineClient wfClient;
	
	
	@RequestMapping("/process/delete")
	@ResponseBody
	public WebJsonResult deletePocess(
			@RequestParam(value = "ids", required = false) String[] ids) {
		// Ids are deleted one at a time; the first failure aborts with BizException, so ids before
		// it stay deleted and those after it are left alone.
		for(String id:ids){
			try {
				wfClient.deleteDeployment(
						id,
						true);
			} catch (Exception e) {
				throw new BizException(e);
			}
		}
		return success();
	}
	
	@RequestMapping("/process/list")
	@ResponseBody
	public String listProcess(
			SimplePageRequest page){
		// 查询流程定义列表
		List<ProcessDefinitionInfo>  works = new ArrayList<ProcessDefinitionInfo>();
		long count = wfClient.queryProcessDefinition(  page.getRows(),page.getPage(),works);
		// count is the client's overall total; PageImpl derives page numbers from it and the
		// requested page size.
		PageImpl<ProcessDefinitionInfo> res = new PageImpl<ProcessDefinitionInfo>(works, toPageRequest(page), count);
		try {
			ObjectMapper mapper = new ObjectMapper();
			// Gives Date fields a date-time text form instead of Jackson's default epoch
			// milliseconds.
			mapper.setDateFormat(new SimpleDateFormat(DateTime.DATE_FORMAT_DATETIME));
			String liststr = mapper.writeValueAsString(res);
			return liststr;
		} catch (JsonProcessingException jsone) {
			throw new BizException(jsone);
		}
	}
	
	@RequestMapping("/process")
	public String process(
			Model model) {
		
		model.addAttribute("ty_sf", getComboxCodes("TY_SF"));
		return "wf/process";
	}

	
	@RequestMapping("/process/readResource")
	public void readProcessResource(
			@RequestParam(value = "processDefinitionId", required = false) String processDefinitionId,
			@RequestParam(value = "resourceType", required = false) String resourceType,
			HttpServletResponse response) {
		try {
			wfClient.loadByDeployment(
					processDefinitionId,
					resourceType,
					response.getOutputStream()
					);
		} catch (IOException e) {
			// An IOException is only printed to standard error, so the request still completes
			// normally; other exceptions propagate.
			e.printStackTrace();
		}
	}
	
	@RequestMapping("/process/updateState")
	@ResponseBody
	public WebJsonResult updateProcessState(
			@RequestParam(value = "processDefinitionId", required = false) String processDefinitionId,
			@RequestParam(value = "state", required = false) String state) {
		
		// As in InstanceCtl's updateInstanceState, the state goes first and the definition id
		// second.
		wfClient.updateProcessState(
				state,
				processDefinitionId
				);
		
		return success();
	}
	
	/**
	 * 跟踪执行过程
	 * @param processInstanceId 流程实例ID
	 */
	@RequestMapping("/process/trace")
	@ResponseBody
	public List<Map<String, Object>> traceProcess(
			@RequestParam("processInstanceId") String processInstanceId) throws Exception {
		// The list of maps is serialized to JSON by @ResponseBody as it stands.
		List<Map<String,Object>> activityInfos = wfClient.traceProcess(processInstanceId);
		return activityInfos;
	}
	
	/**
	 * 获取流程图像
	 */
	@RequestMapping(value = "/process/trace/auto")
	public void traceAuto(@RequestParam("processInstanceId") String processInstanceId,HttpServletResponse response) throws Exception {
		// The image bytes go straight into the response stream; any exception propagates through
		// the throws clause.
		wfClient.readResource(processInstanceId,response.getOutputStream());
	}
}
