/*
 * Spring MVC controller for training records and their attachments, which are linked by ssid with
 * the type "gbpxfj". main builds a JPA Specification from optional filters and pages the results
 * through QueryService, while view and add load one record with its attachments for a template.
 * save creates or updates a record and then relinks uploaded attachments to it; delete removes
 * records only when every id was added by the current user, then removes their attachments.
 * saveFile and delFile manage single attachments, and isOtherUsersRecord is the ownership test
 * used by save and delFile.
 */
package com.xt.gkoa.qlgk.gbpx.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.qlgk.gbpx.entity.GbpxEntity;
import com.xt.gkoa.qlgk.gbpx.service.GbpxService;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 干部培训Controller
 */
@Controller
@RequestMapping(value = "/qlgk/gbpx")
public class GbpxCtl extends BaseWebCtl {

	@Autowired
	private SecurityMgr securityMgr;
	
	@Autowired
	private QueryService query;
	
	@Autowired
	private WorkFlowEngineClient wfClient;
	
	@Autowired
	private GbpxService gbpxService;
	
	@Autowired
	private AccessoryService accessoryService;

	/**
	 * 干部培训主页
	 */
	@RequestMapping(value = "/main")
	@RequiresPermissions("gbzgjypx:main")
	public String main(final SimplePageRequest page, Model model,HttpServletRequest request
			,@RequestParam(value = "menuId", required = false) String menuId
			,@RequestParam(value = "content", required = false) final String content //学习内容
			,@RequestParam(value = "teacher", required = false) final String teacher //培训老师
			,@RequestParam(value = "author", required = false) final String author //编写人员
			,@RequestParam(value = "addTimeStart", required = false) final String addTimeStart //添加时间开始
			,@RequestParam(value = "addTimeEnd", required = false) final String addTimeEnd //添加时间结束
			) {
	
		/** 构造查询条件 **/
		Specification<GbpxEntity> spec = new Specification<GbpxEntity>() {
			// Each non-empty filter adds one predicate and all are ANDed, so with no filters only
			// the recordStatus check remains.
			public Predicate toPredicate(Root<GbpxEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// 学习内容
				if (!StringUtils.isEmpty(content)) {
					// Case-insensitive contains match: the column and the input are both
					// uppercased and the input is wrapped in %, so "abc" becomes "%ABC%".
					list.add(cb.like(
							cb.upper(root.get("content").as(String.class)),
							new StringBuilder("%").append(content.toUpperCase())
									.append("%").toString()));
				}
				// 培训老师
				if (!StringUtils.isEmpty(teacher)) {
					list.add(cb.like(
							cb.upper(root.get("teacher").as(String.class)),
							new StringBuilder("%").append(teacher.toUpperCase())
									.append("%").toString()));
				}
				// 编写人员
				if (!StringUtils.isEmpty(author)) {
					list.add(cb.like(
							cb.upper(root.get("author").as(String.class)),
							new StringBuilder("%").append(author.toUpperCase())
									.append("%").toString()));
				}
				// The pattern needs a time part, so the date-only inputs below get a time appended
				// before parsing.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 添加时间(开始)
				if (!StringUtils.isEmpty(addTimeStart)) {
					try {
						// A yyyy-MM-dd start value is parsed as the very start of that day, making
						// the lower bound inclusive.
						list.add(cb.greaterThanOrEqualTo(root
								.get("rdate").as(Date.class),
								formatter.parse(addTimeStart+" 00:00:00")));
					} catch (Exception e) {
						e.printStackTrace();
						// When the start value can't be parsed, an always-false disjunction is
						// added, so the page shows no rows instead of silently ignoring the
						// filter.
						list.add(cb.disjunction());
					}
				}
				// 添加时间(结束)，包含当天
				if (!StringUtils.isEmpty(addTimeEnd)) {
					try {
						// Appending 23:59:59 keeps records added at any time on the end day inside
						// the range.
						list.add(cb.lessThanOrEqualTo(root
								.get("rdate").as(Date.class),
								formatter.parse(addTimeEnd+ " 23:59:59")));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				// 不显示已删除记录
				list.add(cb.notEqual(root.get("recordStatus").as(String.class),
						"9"));

				return cb.and(list.toArray(new Predicate[list.size()]));
			}
		};

		// The Specification is combined with the paging and sorting taken from the request.
		Page<GbpxEntity> list = query.findAll(spec, toPageRequest(page),GbpxEntity.class);
		putPageInfo(model, page, list);
		getMenuPath(request, model, menuId);
		model.addAttribute("list", list.getContent());
		
		// The filter values are written back so the search form redisplays them.
		model.addAttribute("content", content);
		model.addAttribute("teacher", teacher);
		model.addAttribute("author", author);
		model.addAttribute("addTimeStart", addTimeStart);
		model.addAttribute("addTimeEnd", addTimeEnd);
		
		return "qlgk/gbpx/main";
	}
	
	/**
	 * 查看记录
	 */
	@RequestMapping(value = "/view")
	public String view(@RequestParam(value="id",required=true)String id,Model model,HttpServletRequest request,
			@RequestParam(value="menuId",required=false)String menuId) {
		Assert.notBlank(id, "主键不能为空！");
		
		GbpxEntity gbpx = gbpxService.findOne(id);
		
		List<AccessoryEntity> list = new ArrayList<AccessoryEntity>();
			// Attachments are fetched only when the lookup returned a record as judged by
			// StringUtils.isEmpty; otherwise fjList stays an empty list.
			if(!StringUtils.isEmpty(gbpx)){
				list = accessoryService.queryBySsidAndSstype(gbpx.getId(), "gbpxfj");
			}
		
		getMenuPath(request, model, menuId);
		
		model.addAttribute("gbpx", gbpx);
		model.addAttribute("fjList", list);
		
		return "qlgk/gbpx/view";
	}
	
	/**
	 * 跳转添加页面
	 */
	@RequestMapping("/add")
	@RequiresPermissions("gbzgjypx:add")
	public String add(Model model,@RequestParam(value = "id", required = false) String id,HttpServletRequest request
			,@RequestParam(value = "menuId", required = false) String menuId){
		String user = SecUtils.getCurrUser().getName();
		// Without an id the form opens blank for a new record; with an id it is filled for
		// editing.
		if (!StringUtils.isEmpty(id)) {
			GbpxEntity gbpxEntity = gbpxService.findOne(id);
			List<AccessoryEntity> list = new ArrayList<AccessoryEntity>();
			if(!StringUtils.isEmpty(gbpxEntity.getId())){
				list = accessoryService.queryBySsidAndSstype(gbpxEntity.getId(), "gbpxfj");
			}
			model.addAttribute("gbpx", gbpxEntity);
			model.addAttribute("fjList", list);
		}
		getMenuPath(request, model, menuId);
		model.addAttribute("user", user);
		return "qlgk/gbpx/add";
	}
	
	/**
	 * 保存干部培训
	 * @param gbpx
	 * @param rdatestr //下达日期
	 */
	@RequestMapping(value = "/save")
	@ResponseBody
	public WebJsonResult save(GbpxEntity gbpx,
			@RequestParam(value="rdatestr",required=true)String rdatestr,
			@RequestParam(value = "accid", required = false) String accid) {
		// The author is set from the current user, but this value is stored only for new records,
		// because an update copies selected fields onto the loaded entity and author is not among
		// them.
		gbpx.setAuthor(SecUtils.getCurrUser().getName());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// rdatestr must include the time part; a parse failure jumps to the catch and returns
			// "save error" before anything is written.
			Date date=sdf.parse(rdatestr);
			
			// An empty id means create; the generated id is read back from the saved entity.
			if (StringUtils.isEmpty(gbpx.getId())) {
				gbpx.setRdate(date);//下达日期
				gbpx = gbpxService.save(gbpx);
				
			}else {
				// The stored entity is loaded so that fields not copied below, such as addUser,
				// keep their saved values.
				GbpxEntity gbpxEntity = gbpxService.findOne(gbpx.getId());
				// Updating a record owned by another user is refused before any field is changed.
				if(isOtherUsersRecord(gbpx.getId())){
					return error("没有权限修改");
				}
				
				gbpxEntity.setId(gbpx.getId());
				gbpxEntity.setContent(gbpx.getContent());
				gbpxEntity.setRdate(date);
				gbpxEntity.setTeacher(gbpx.getTeacher());
				gbpxEntity.setAddress(gbpx.getAddress());
				gbpx = gbpxService.save(gbpxEntity);
			}
			
			if(!StringUtils.isEmpty(accid)){
				if(!StringUtils.isEmpty(gbpx.getId())){
					// accid is a comma-separated list of attachment ids, each pointed at this
					// record by setting its ssid.
					String[] ssids = accid.split(",");//把已经添加的附件ID进行处理，保存到业务表中
					for (String ssid : ssids) {
						AccessoryEntity acc = accessoryService.findOne(ssid);
						// An attachment whose current ssid is another user's record is skipped; an
						// attachment with no ssid yet passes, because isOtherUsersRecord returns
						// false for empty ids.
						if(isOtherUsersRecord(acc.getSsid())){
							continue;
						}
						acc.setSsid(gbpx.getId());
						accessoryService.save(acc);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return error("save error");
		}
		WebJsonResult wr = success();
		// The client receives the id of the created or updated record as gbpxid.
		wr.setAttr("gbpxid", gbpx.getId());
		return wr;
	}
	
	/** 删除 */
	@RequestMapping(value = "delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	@RequiresPermissions("gbzgjypx:delete")
	public WebJsonResult delete(@RequestParam("ids") String[] ids)
			throws JsonProcessingException {
		WebJsonResult wr = success();
		
		// Every id is checked before anything is deleted, so a single record owned by someone else
		// blocks the whole batch.
		for (String str: ids) {
			if(!gbpxService.findOne(str).getAddUser().equals(SecUtils.getCurrUser().getId())){
				wr.setSuccess(false);
				wr.setMessage("没有权限删除");
			}
		}
		
		if(wr.isSuccess()){
			// The records are deleted first, then the "gbpxfj" attachments linked to each id.
			gbpxService.delete(ids);
			for (String str : ids) {
				accessoryService.deleteBySsid(str, "gbpxfj");
			}
		}
		return wr;
	}
	
	@RequestMapping(value = "/saveFile")
	@ResponseBody
	public WebJsonResult saveFile( @RequestParam(value="gbpxfj",required = false)String ssid
			,@RequestParam("file") MultipartFile file
			,Model model
			){
		// ssid is optional, so a file can be uploaded before its record exists; save later links
		// it through accid.
		AccessoryEntity acc = accessoryService.saveFile(ssid, file, "gbpxfj");
		
		WebJsonResult wr = success();
		wr.setAttr("acc", acc);
		return wr;
	}
	
	@RequestMapping(value = "/delFile")
	@ResponseBody
	public WebJsonResult delFile(@RequestParam(value="id",required = false)String id
		,Model model
			){
			
		// The ownership check runs only for a non-empty id that resolves to an attachment;
		// logicDelete is called in every other case.
		if(!StringUtils.isEmpty(id)){
			AccessoryEntity acc = accessoryService.findOne(id);
			if(acc != null && isOtherUsersRecord(acc.getSsid())){
				return error("没有权限删除");
			}
		}
		accessoryService.logicDelete(id);
		WebJsonResult wr = success();
		
		return wr;
	}
	
	/** 判断记录是否属于其他用户 */
	private boolean isOtherUsersRecord(String gbpxId) {
		// An empty id counts as belonging to no one, so callers let it through.
		if (StringUtils.isEmpty(gbpxId)) {
			return false;
		}
		GbpxEntity owner = gbpxService.findOne(gbpxId);
		// True only when the record exists and its addUser differs from the current user's id; a
		// missing record gives false.
		return owner != null && !SecUtils.getCurrUser().getId().equals(owner.getAddUser());
	}
}
