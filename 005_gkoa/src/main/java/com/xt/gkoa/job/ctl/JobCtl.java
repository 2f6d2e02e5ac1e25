/*
 * Spring MVC controller under /job that manages scheduled job records. It renders the list and
 * detail pages and serves paged JobInfoEntity JSON through QueryService. Every other operation
 * goes through securityMgr.jobService(). Saving creates or updates a record. The pause, update,
 * resume, add and delete-job endpoints each load the JobInfo by id first and then pass it to the
 * matching jobService method.
 */
package com.xt.gkoa.job.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.job.entity.JobInfo;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.job.entity.JobInfoEntity;
import com.dalvatia.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Job控制器
 */
@Controller
@RequestMapping("/job")
public class JobCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService queryService;

	//表单时间与列表JSON同为yyyy-MM-dd HH:mm:ss，空为null
	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// The true flag makes an empty date field bind as null rather than fail to parse.
		binder.registerCustomEditor(Date.class, new CustomDateEditor(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), true));
	}

	//主页面
	@RequestMapping("/main")
	public String main(Model model) {
		// The main page gets the TY_SF code list for its combo boxes.
		model.addAttribute("ty_sf", getComboxCodes("TY_SF"));
		return "job/main";
	}

	//添加页
	@RequestMapping("/add")
	public String add(Model model) {
		return "job/detail";
	}

	//删除
	@RequestMapping("delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
		// Removes job records by their ids in a single call; this differs from deleteJob, which
		// loads one JobInfo and passes it to jobService.deleteJob.
		securityMgr.jobService().delete(ids);
		return success();
	}

	//编辑
	@RequestMapping("/edit")
	public String edit(@RequestParam(value = "id", required = false)String id, Model model) {
		// required=false lets the request reach this method without an id, so a blank id is
		// checked here.
		Assert.notBlank(id, "角色主键不能为空！");
		JobInfo job=securityMgr.jobService().findOne(id);
		model.addAttribute("record", job);
		// The record goes to the view both as an object and as a JSON string.
		model.addAttribute("data", Object2JsonStr(job));
		return "job/detail";
	}

	//页面列表数据
	@RequestMapping("/list")
	@ResponseBody
	public Page<JobInfoEntity> list(SimplePageRequest page) {
		Page<JobInfoEntity> userPage = queryService.findAll(null, toPageRequest(page), JobInfoEntity.class);
		return userPage;
	}

	//保存数据
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(JobInfoEntity vo) {
		JobInfoEntity job=null;
		// A blank id means a new job, and the bound object is saved as-is.
		if(StringUtils.isEmpty(vo.getId())){
			job=vo;
		}else{
			// For an existing id the stored entity is loaded and only the fields below are
			// overwritten; every other field keeps its stored value.
			job=(JobInfoEntity)securityMgr.jobService().findOne(vo.getId());
			job.setCircle(vo.getCircle());
			job.setCreateTime(vo.getCreateTime());
			job.setDisp(vo.getDisp());
			job.setEndTime(vo.getEndTime());
			job.setInterval(vo.getInterval());
			job.setParam(vo.getParam());
			job.setResult(vo.getResult());
			job.setClazz(vo.getClazz());
			job.setCronExpression(vo.getCronExpression());
			job.setStartTime(vo.getStartTime());
		}
		securityMgr.jobService().save(job);
		return success();
	}

	@RequestMapping("pauseJob")
	@ResponseBody
	public WebJsonResult pauseJob(@RequestParam("id")String id) {
		// Each of these endpoints reads the current stored JobInfo by id, so edits must be saved
		// before calling it.
		JobInfo vo=securityMgr.jobService().findOne(id);
		securityMgr.jobService().pauseJob(vo);
		return success();
	}

	@RequestMapping("updateJob")
	@ResponseBody
	public WebJsonResult updateJob(@RequestParam("id")String id) {
		JobInfo vo=securityMgr.jobService().findOne(id);
		securityMgr.jobService().updateJob(vo);
		return success();
	}

	@RequestMapping("resumeJob")
	@ResponseBody
	public WebJsonResult resumeJob(@RequestParam("id")String id) {
		JobInfo vo=securityMgr.jobService().findOne(id);
		securityMgr.jobService().resumeJob(vo);
		return success();
	}

	@RequestMapping("addJob")
	@ResponseBody
	public WebJsonResult addJob(@RequestParam("id")String id) {
		JobInfo vo=securityMgr.jobService().findOne(id);
		securityMgr.jobService().addJob(vo);
		return success();
	}

	@RequestMapping("deleteJob")
	@ResponseBody
	public WebJsonResult deleteJob(@RequestParam("id")String id) {
		JobInfo vo=securityMgr.jobService().findOne(id);
		securityMgr.jobService().deleteJob(vo);
		return success();
	}
}
