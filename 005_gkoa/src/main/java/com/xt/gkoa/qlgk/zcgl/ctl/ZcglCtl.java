/*
 * Handles the asset pages and JSON endpoints under /zcgl. The main page builds a JPA Specification
 * from optional filters, pages ZcEntity rows through QueryService, copies them into ZcVo objects
 * and hands them to the view with the ZCFL code list. The add endpoint creates a ZcEntity when no
 * id is given and otherwise updates the stored one. The control endpoint marks an asset as
 * scrapped, and delete removes records one id at a time. The two show endpoints return JSON arrays
 * of ZcglEntity records or ZCFL codes for client-side pickers.
 */
package com.xt.gkoa.qlgk.zcgl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.qlgk.zcgl.entity.ZcEntity;
import com.xt.gkoa.qlgk.zcgl.entity.ZcglEntity;
import com.xt.gkoa.qlgk.zcgl.service.ZcService;
import com.xt.gkoa.qlgk.zcgl.service.ZcglService;
import com.xt.gkoa.qlgk.zcgl.vo.ZcVo;
import com.xt.gkoa.qlgk.zcgl.vo.ZcglVo;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.code.entity.Code;
import com.dalvatia.core.code.service.CodeService;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/zcgl")
public class ZcglCtl extends BaseWebCtl {
	/**
	 * 主要JPA支持类或数据操作对象用于数据过滤名称分页、查询、获取当前用户等
	 */
    @Autowired
    private SecurityMgr securityMgr;
    /**
     * Runs the paged Specification queries for both the asset list and the asset tree.
     */
    @Autowired
    private QueryService query;
    /**
     * 启动工作流
     */
    @Autowired
    private WorkFlowEngineClient wfClient;
    /**
     * 业务处理类，用于本PRO数据库操作
     */
    @Autowired
    private ZcService zcService;
    @Autowired
    private OpinionService opinionService;
    /**
     * 附件上传下载
     */
    @Autowired
    private AccessoryService accessoryService;
    @Autowired
    private ZcglService zcglService;
    /**
     *   资产管理首页页面
     * @param page
     * @param model
     * @param zcVo
     * @param request
     * @param menuId
     * @return
     */
	@RequestMapping(value="/main")
	@RequiresPermissions("zcgl:main")
	public String main(SimplePageRequest page,final Model model,final ZcVo zcVo,final HttpServletRequest request,@RequestParam(value="menuId",required=false) final String menuId,
			@RequestParam(value="bm",required=false)final String bm,
			@RequestParam(value="zcfl",required=false)final String zcfl,
			@RequestParam(value="zcstatus",required=false)final String zcstatus,
			@RequestParam(value="syuser",required=false) final String syuser) {
		// Runs when the query executes. Each non-empty filter adds one predicate, and all of them
		// are ANDed, so an empty filter narrows nothing.
		Specification<ZcEntity> spec = new Specification<ZcEntity>(){
			@Override
			public Predicate toPredicate(Root<ZcEntity> root,CriteriaQuery<?> query,CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				//条件执行
				if(!StringUtils.isEmpty(bm)) {
					CriteriaBuilder.In<String> in =null;
					// bm is a comma-separated list of org ids: "a,b" becomes orgid IN ('a','b').
					String[] depts = bm.split(",");
					in=cb.in(root.get("orgid").as(String.class));
					for(String string:depts){
						in.value(string);
					}
					list.add(in);
				}
				if(!StringUtils.isEmpty(zcfl)) {
					// Category must match exactly, ignoring case.
					list.add(cb.equal(cb.upper(root.get("zcfl").as(String.class)),zcfl.toUpperCase()));
				}
				if(!StringUtils.isEmpty(zcstatus)) {
					// Status and user filters match as substrings, ignoring case: "ab" matches any
					// value containing "AB".
					list.add(cb.like(cb.upper(root.get("status").as(String.class)), "%" + zcstatus.toUpperCase() + "%"));
				}
				if(!StringUtils.isEmpty(syuser)) {
					list.add(cb.like(cb.upper(root.get("saveusername").as(String.class)), "%" + syuser.toUpperCase() + "%"));
				}
				// Users for whom isAdmin is false only see assets whose saveusername equals their
				// own name, ignoring case, whatever syuser says.
				if(!isAdmin(SecUtils.getCurrUser())){
					list.add(cb.equal(cb.upper(root.get("saveusername").as(String.class)),securityMgr.getCurrUser().getName().toUpperCase()));
				}
				// Rows whose recordStatus is "9" are left out of every listing, including ones
				// that use no filter.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		// The page number, size and sort come from the request through the base controller's
		// toPageRequest.
		Page<ZcEntity> list = query.findAll(spec,super.toPageRequest(page), ZcEntity.class);
		List<ZcVo> voList = new ArrayList<ZcVo>();
		// Properties are copied by matching names, and null entries are skipped, so voList can be
		// shorter than the page.
		for (ZcEntity zcEntity : list) {
			ZcVo vo = new ZcVo();
			if(zcEntity!=null){
				BeanUtils.copyProperties(zcEntity, vo);
				voList.add(vo);
			}
		}
		model.addAttribute("list", voList);
		// Codes under parent "ZCFL" fill the category choices on the page.
		CodeService codeService = securityMgr.codeService();
		List<Code> zcflcodes = codeService.findByPcode("ZCFL");
		model.addAttribute("zcfllist",zcflcodes);
		//查询列表执行
		super.putPageInfo(model, page, list);
		// The view gets the current sort direction as 0 for "desc" and 1 for anything else.
		if(page.getOrder().equals("desc")){
			model.addAttribute("flag",0);
		}else{
			model.addAttribute("flag",1);
		}
		// The filter values go back to the view so the search form keeps them. The category value
		// is stored under "zcfl1".
		model.addAttribute("bm",bm);
		model.addAttribute("zcfl1",zcfl);
		model.addAttribute("zcstatus",zcstatus);
		model.addAttribute("syuser",syuser);
		//导航显示
		getMenuPath(request, model, menuId);
		return "qlgk/zcgl/main";
	}

	/**
	 *   添加编辑保存操作
	 *产资名称 	zcname
	 * 资产编号	 zcbh
	 * 资产类别 zclb
	 * 规格型号	ggxh
	 * 使用人ID	 saveuserid
	 * 使用人 	saveusername
	 * 部门ID 	orgid
	 * 购置日期  gzdate
	 */
	@RequestMapping(value = "/add")
	@ResponseBody
	@RequiresPermissions("zcgl:add")
	public WebJsonResult add(@RequestParam(value ="id",required=false) String id,
								 @RequestParam(value ="zcname",required=false) String zcname,
								 @RequestParam(value ="zcbh",required=false) String zcbh,
								 @RequestParam(value ="zclb",required=false) String zclb,
								 @RequestParam(value ="ggxh",required=false) String ggxh,
								 @RequestParam(value ="saveuserid",required=false) String saveuserid,
								 @RequestParam(value ="saveusername",required=false) String saveusername,
								 @RequestParam(value ="orgid",required=false) String orgid,
								 @RequestParam(value ="gzdate",required=false) String gzdate)
												throws JsonProcessingException, UnsupportedEncodingException {
		WebJsonResult wr = success();
		// Text fields are URL-decoded as UTF-8 and nulls stay null. orgid and gzdate are used as
		// received.
		zcname = zcname==null?null:URLDecoder.decode(zcname,"utf-8");
		zcbh=zcbh==null?null:URLDecoder.decode(zcbh,"utf-8");
		zclb=zclb==null?null:URLDecoder.decode(zclb,"utf-8");
		ggxh=ggxh==null?null:URLDecoder.decode(ggxh,"utf-8");
		saveuserid=saveuserid==null?null:URLDecoder.decode(saveuserid,"utf-8");
		saveusername=saveusername==null?null:URLDecoder.decode(saveusername,"utf-8");
		// An empty id means a new asset. Any other id updates an existing one.
		if(StringUtils.isEmpty(id)){
			ZcEntity zcEntity2 =  new ZcEntity();
			zcEntity2.setName(zcname);
			zcEntity2.setZcbh(zcbh);
			zcEntity2.setZcfl(zclb);
			zcEntity2.setGgxh(ggxh);
			zcEntity2.setSaveuserid(saveuserid);
			zcEntity2.setSaveusername(saveusername);
			zcEntity2.setOrgid(orgid);
			// gzdate is expected as yyyy-MM-dd, and the appended time makes it midnight of that
			// day. If parsing fails, the trace is printed and gzdate stays unset, but the save
			// still happens.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				zcEntity2.setGzdate(formatter.parse(gzdate+" 00:00:00 "));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			//资产状态。0表示正常，1表示报废
					zcEntity2.setStatus("0");
			// orgname is filled only when the org lookup for orgid returns something, so an
			// unknown orgid leaves it empty.
			if(!StringUtils.isEmpty(securityMgr.orgService().findOne(orgid))){
				zcEntity2.setOrgname(securityMgr.orgService().findOne(orgid).getName());
			}
			zcService.save(zcEntity2);
			wr= success();
		}else{ //修改操作
			// Updates load the stored entity first, so fields this request does not set, such as
			// status, keep their stored values.
			ZcEntity zcEntity = zcService.findOne(id);
			// Only an entity whose id is present is updated. Otherwise the response reports a
			// parameter error.
			if(!StringUtils.isEmpty(zcEntity.getId())){ //数据库存在当前业务数据
				zcEntity.setId(zcEntity.getId());
				zcEntity.setName(zcname);
				zcEntity.setZcbh(zcbh);
				zcEntity.setZcfl(zclb);
				zcEntity.setGgxh(ggxh);
				zcEntity.setSaveuserid(saveuserid);
				zcEntity.setSaveusername(saveusername);
				zcEntity.setOrgid(orgid);
				if(!StringUtils.isEmpty(securityMgr.orgService().findOne(orgid))){
					zcEntity.setOrgname(securityMgr.orgService().findOne(orgid).getName());
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					zcEntity.setGzdate(formatter.parse(gzdate+" 00:00:00 "));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(securityMgr.orgService().findOne(orgid)!=null){
					zcEntity.setOrgname(securityMgr.orgService().findOne(orgid).getName());
				}
				zcService.save(zcEntity);
				wr= success();
			}else{
				// success() starts out successful, so failure has to be set on it explicitly.
				wr.setSuccess(false);
				wr.setMessage("参数错误");
			}
		}
		return wr;
	}

	/**
	 * 报废
	 * @param id
	 * @throws JsonProcessingException
	 */
	@RequestMapping(value = "/control")
	@ResponseBody
	@RequiresPermissions("zcgl:add")
	public WebJsonResult control(@RequestParam(value = "id",required = false) String id,
									@RequestParam(value = "method",required = false) String method)
													throws JsonProcessingException {
		WebJsonResult wr = success();
		// A blank id is rejected here, before any lookup.
		Assert.notBlank(id,"资产管理主键不能为空！");
		ZcEntity zcEntity = zcService.findOne(id);
		// "destroy" is the only supported method and sets status "1". Any other value, or none,
		// returns a failure and changes nothing.
		if("destroy".equals(method)){
			zcEntity.setStatus("1");
			zcService.save(zcEntity);
			wr = success();
		}else{
			wr.setSuccess(false);
			wr.setMessage("参数错误");
		}
		return wr;
	}
	@RequestMapping(value ="/showZcTree")
	@ResponseBody
	public JSONArray showZcTree(@RequestParam(value="q",required=false)final String q,SimplePageRequest page){
		// Matches a case-insensitive substring of the name, paged like the main list, and leaves
		// out recordStatus "9".
		Specification<ZcglEntity> spec = new Specification<ZcglEntity>(){
			@Override
			public Predicate toPredicate(Root<ZcglEntity> root,CriteriaQuery<?> query,CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				if(!StringUtils.isEmpty(q)){
					list.add(cb.like(cb.upper(root.get("name").as(String.class)),"%"+q.toUpperCase()+"%"));
				}
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		Page<ZcglEntity> zclist =  query.findAll(spec, toPageRequest(page),ZcglEntity.class);
		List<ZcglVo> voList = new ArrayList<ZcglVo>();
		for (ZcglEntity zcglEntity : zclist) {
			ZcglVo vo = new ZcglVo();
			if(zcglEntity!=null){
				BeanUtils.copyProperties(zcglEntity, vo);
				voList.add(vo);
			}
		}
		// JSONArray serializes the copied VOs into the response body.
		JSONArray array = new JSONArray();
		array.addAll(voList);
		return array;
	}
	@RequestMapping(value ="/showZcfl")
	@ResponseBody
	public JSONArray showZcfl(@RequestParam(value="q",required=false)final String q,SimplePageRequest page){
		// q and page are not used here. Every code under "ZCFL" is returned.
		CodeService codeService = securityMgr.codeService();
		List<Code> zcflcodes = codeService.findByPcode("ZCFL");
		JSONArray json = new JSONArray();
		json.addAll(zcflcodes);
		return json;
	}

	/**
	 * 	删除资产数据(逻辑删除)
	 * @param ids
	 * @return
	 * @throws JsonProcessingException
	 */
	@RequestMapping(value = "delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	@RequiresPermissions("zcgl:delete")
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
		WebJsonResult wr = success();
		// Ids are processed in order, and a blank id stops the loop with the ids before it already
		// handled.
		for (String id : ids) {
			Assert.notBlank(id,"通讯录主键不能为空！");
			ZcEntity zc = zcService.findOne(id);
			if(!StringUtils.isEmpty(zc.getId())){
				// Goes through the service's logicDelete, which the javadoc describes as a logical
				// delete, rather than removing the row.
				zcService.logicDelete(zc.getId());
			}else{
				wr.setSuccess(false);
				wr.setMessage("删除失败");
			}
		}
		wr = success();
		return wr;
	}
	
}
