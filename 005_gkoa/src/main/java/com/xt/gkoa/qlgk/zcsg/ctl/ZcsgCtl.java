/*
 * Spring MVC controller for purchase requests. Each request header (ZcsgEntity) has line items
 * (ZcsgslEntity) and one asset row (ZcglEntity) per purchased unit, and all of them are moved
 * through a workflow keyed by the request id. The list, add and edit views read and render these
 * records. save writes a header and its items, and for a new record it starts the "zcsg" process.
 * submit, back and isLastStep advance that process and copy the handler's remark into the header
 * field that belongs to the current step. All of these methods share data-permission rows with
 * dataType "zcsg": oper "1" with text2 "ready" marks a pending task and oper "2" marks a handled
 * one. The list's to-do and done filters read exactly these rows. Final approval copies each asset
 * row into the ledger (ZcEntity) and posts a JggkEntity.
 */
package com.xt.gkoa.qlgk.zcsg.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
import com.xt.gkoa.qlgk.zcgl.entity.ZcEntity;
import com.xt.gkoa.qlgk.zcgl.entity.ZcglEntity;
import com.xt.gkoa.qlgk.zcgl.service.ZcService;
import com.xt.gkoa.qlgk.zcgl.service.ZcglService;
import com.xt.gkoa.qlgk.zcsg.entity.ZcsgEntity;
import com.xt.gkoa.qlgk.zcsg.entity.ZcsgslEntity;
import com.xt.gkoa.qlgk.zcsg.service.ZcsgService;
import com.xt.gkoa.qlgk.zcsg.service.ZcsgslService;
import com.xt.gkoa.qlgk.zcsg.vo.ZcsgVo;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.code.entity.Code;
import com.dalvatia.core.code.service.CodeService;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.core.wf.SubmitInfo;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.core.wf.WFStartInfo;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.data.entity.DataPermEntity;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.util.StringUtils;
import com.dalvatia.web.support.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

/**
 * 固定资产申购 controller
 */
@Controller
@RequestMapping("/zcsg")
public class ZcsgCtl extends BaseWebCtl {
	
	/**
	 * Supplies the current user and the code, org, user and data-permission services. isLastStep
	 * casts it to DefaultSecurityMgr to reach the workflow step configuration.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private ZcsgService zcsgService;
	@Autowired
	private OpinionService opinionService;
	@Autowired
	private AccessoryService accessoryService;
	@Autowired
	private ZcsgslService zcsgslService;
	@Autowired
	private ZcglService zcglService;
	@Autowired
	private ZcService zcService;
	@Autowired
	private JggkService jggkService;
	@Autowired
	private BltxService bltxService;
	
	/**资产申购计划列表ctl
	 */
	@RequestMapping(value="/main")
	@RequiresPermissions("zcsg:main")
	public String main(SimplePageRequest page,Model model,ZcsgVo zcsgVo
			,HttpServletRequest request
			,@RequestParam(value="menuId",required=false) String menuId
			,@RequestParam(value="sqbm",required=false) final String sqbm
			,@RequestParam(value="jbr",required=false) final String jbr
			,@RequestParam(value="gzreason",required=false) final String gzreason
			,@RequestParam(value="addTimeStart",required=false) final String addTimeStart
			,@RequestParam(value="addTimeEnd",required=false) final String addTimeEnd
			,@RequestParam(value="ctl",required=false) final String ctl
			) {
		// Read once here and captured as final so the anonymous Specification below can use it
		// inside its subqueries.
		final String uid = SecUtils.getCurrUser().getId();
		// Builds one AND of optional filters. Each filter is added only when its parameter is
		// non-empty, so a request with no parameters lists every record whose recordStatus is not
		// "9".
		Specification<ZcsgEntity> spec = new Specification<ZcsgEntity>() {

			@Override
			public Predicate toPredicate(Root<ZcsgEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				if(!StringUtils.isEmpty(sqbm)){
					// The department filter matches the stored department name (sqbmname), not the
					// department id.
					Expression<String> name = root.get("sqbmname").as(String.class);  
					// Case-insensitive substring match made by upper-casing both sides; for
					// example jbr "ab" matches a stored "xABy".
					Predicate p = cb.like(cb.upper(name), "%" + sqbm.toUpperCase() + "%");
					list.add(p);
				}
				if(!StringUtils.isEmpty(jbr)){
					Expression<String> name = root.get("jbr").as(String.class);  
					Predicate p = cb.like(cb.upper(name), "%" + jbr.toUpperCase() + "%");
					list.add(p);
				}
				if(!StringUtils.isEmpty(gzreason)){
					Expression<String> name = root.get("gzreason").as(String.class);  
					Predicate p = cb.like(cb.upper(name), "%" + gzreason.toUpperCase() + "%");
					list.add(p);
				}
				// The inputs carry only a date, so a time is appended: the start becomes 00:00:00
				// and the end 23:59:59, which makes the end day count in full. parse reads from
				// the start of the string and ignores the trailing space.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (!StringUtils.isEmpty(addTimeStart)) {
					Expression<Date> dt = root.get("addDate").as(Date.class); 
					try {
						list.add(cb.greaterThanOrEqualTo(dt,formatter.parse(addTimeStart+" 00:00:00 ")));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				if (!StringUtils.isEmpty(addTimeEnd)) {
					Expression<Date> dt = root.get("addDate").as(Date.class); 
					try {
						list.add(cb.lessThanOrEqualTo(dt,formatter.parse(addTimeEnd+" 23:59:59 ")));
					} catch (Exception e) {
						e.printStackTrace();
						list.add(cb.disjunction());
					}
				}
				// ctl "2" lists records the current user has already handled. ctl "1" lists the
				// user's pending tasks, which also requires text2 "ready". Any other value adds no
				// permission filter.
				if(!StringUtils.isEmpty(ctl)){
					if("2".equals(ctl)){
						//关联数据权限表 查询已办
						Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);  
						Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);  
						subquery.select(dpRoot);  
						List<Predicate> subQueryPredicates = new ArrayList<Predicate>();                     
						subQueryPredicates.add(cb.equal(
								root.get("id").as(String.class), 
								dpRoot.get("busskey").as(String.class)));                        
						subQueryPredicates.add(cb.equal(
								dpRoot.get("userId").as(String.class), 
								uid)); 
						subQueryPredicates.add(cb.equal(
								dpRoot.get("dataType").as(String.class), 
								"zcsg")); 
						subQueryPredicates.add(cb.equal(
								dpRoot.get("oper").as(String.class), 
								"2")); 
						Predicate[] subQueryArray = new Predicate[subQueryPredicates.size()];                  
						subQueryArray = subQueryPredicates.toArray(subQueryArray);            
						subquery.where(subQueryArray);
						list.add(cb.exists(subquery));
					}else if("1".equals(ctl)){
						//关联数据权限表 查询待办
						Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);  
						Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);  
						subquery.select(dpRoot);  
						List<Predicate> subQueryPredicates = new ArrayList<Predicate>();                     
						subQueryPredicates.add(cb.equal(
								root.get("id").as(String.class), 
								dpRoot.get("busskey").as(String.class)));                        
						subQueryPredicates.add(cb.equal(
								dpRoot.get("userId").as(String.class), 
								uid));
						subQueryPredicates.add(cb.equal(
								dpRoot.get("text2").as(String.class), 
								"ready")); 
						subQueryPredicates.add(cb.equal(
								dpRoot.get("dataType").as(String.class), 
								"zcsg")); 
						subQueryPredicates.add(cb.equal(
								dpRoot.get("oper").as(String.class), 
								"1")); 
						Predicate[] subQueryArray = new Predicate[subQueryPredicates.size()];                  
						subQueryArray = subQueryPredicates.toArray(subQueryArray);            
						subquery.where(subQueryArray);
						list.add(cb.exists(subquery));
					}
				}
				// Rows whose recordStatus is "9" are left out of every listing, whatever the other
				// filters are.
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				return cb.and(list.toArray(new Predicate[] {}));
			}
		};
	    Page<ZcsgEntity> list = query.findAll(spec,toPageRequest(page),ZcsgEntity.class);
	    List<ZcsgVo> voList = new ArrayList<ZcsgVo>();
	    // Converts each entity to a VO. Each row costs one workflow query and one permission
	    // query.
	    for (ZcsgEntity zcsgEntity : list) {
            ZcsgVo vo = new ZcsgVo();
            if(zcsgEntity != null){
                BeanUtils.copyProperties(zcsgEntity, vo);
                // The status shown is the step name of the first open work item. A record with no
                // open work item shows "完成".
                List<WorkItem> wlist = wfClient.queryWorkItemInfo(vo.getId(), null);
                if(wlist != null && wlist.size() > 0){
                	vo.setStatus(wlist.get(0).getStepName());
                }else{
                	vo.setStatus("完成");
                }
                // isDone becomes "1" as soon as any of the user's rows has oper "1"; otherwise it
                // becomes "2". Example: rows with oper "2" then "1" first set "2", then set "1"
                // and stop. With no rows, isDone stays unset.
                List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(zcsgEntity.getId(), uid);
                if(alist != null && alist.size() > 0){
                    for (DataPerm dataPerm : alist) {
                        if("1".equals(dataPerm.getOper())){
                            vo.setIsDone("1");
                            break;
                        }else{
                            vo.setIsDone("2");
                        }
                    }
                }
                voList.add(vo);
            }
        }
	    // Filter values are echoed back so the view can refill the search form.
	    model.addAttribute("list", voList);
		model.addAttribute("sqbm", sqbm);
		model.addAttribute("jbr", jbr);
		model.addAttribute("gzreason", gzreason);
		model.addAttribute("ctl", ctl);
		model.addAttribute("addTimeStart", addTimeStart);
		model.addAttribute("addTimeEnd", addTimeEnd);
		putPageInfo(model, page, list);
		// flag is 0 for descending order and 1 otherwise; the view uses it to toggle the sort
		// direction. page.getOrder() must not be null.
		if(page.getOrder().equals("desc")){
			model.addAttribute("flag", 0);
		}else{
			model.addAttribute("flag", 1);
		}
	    getMenuPath(request, model, menuId);
		return "qlgk/zcsg/main";
	}
	
	
	/**添加ctl
	 */
	@RequestMapping(value="/add")
    @BizLog(BizLog.LogType.ADD)
    @RequiresPermissions("zcsg:add")
	public String add(Model model,HttpServletRequest request,
				@RequestParam(value="menuId",required=false) String menuId,
				@RequestParam(value="method",required=false) String method)
	{
		// The new form is pre-filled from the current user: the handler is the user's name, the
		// department is the user's org name, and the application date is today in yyyy-MM-dd.
		String jbr = securityMgr.getCurrUser().getName();
		String sqbm = securityMgr.getCurrUser().getOrgName();
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		String sqrq = formatter.format(new Date());
		model.addAttribute("method", method);
		model.addAttribute("sqbm", sqbm);
		model.addAttribute("jbr", jbr);
		model.addAttribute("sqrq", sqrq);
		// 查询资产分类
		CodeService codeService = securityMgr.codeService();
		// Codes under parent "ZCFL" feed the asset-category dropdown. edit loads the same list.
		List<Code> zcflcodes = codeService.findByPcode("ZCFL");
		model.addAttribute("zcfllist", zcflcodes);
		getMenuPath(request, model, menuId);
		return "qlgk/zcsg/detail";
	}
	
	/**保存ctl
	 */
	@RequestMapping(value="/save")
	@ResponseBody
	public WebJsonResult save(ZcsgEntity zcsgEntity ,
			@RequestParam(value="zcnames",required=false) String[] zcnames , 
			@RequestParam(value="zcfls",required=false) String[] zcfls,
			@RequestParam(value="ggxhs",required=false) String[] ggxhs,
			@RequestParam(value="zmjzs",required=false) String[] zmjzs, 
			@RequestParam(value="zcsls",required=false) String[] zcsls){
		// An id in the submitted entity selects the update branch; no id selects the create
		// branch. Both branches rebuild items and asset rows in the same way.
		String userid = securityMgr.getCurrUser().getId();
		String username = securityMgr.getCurrUser().getName();
		String bmid = securityMgr.getCurrUser().getOrg();
		String bmname = securityMgr.getCurrUser().getOrgName();
		Date date = new Date();
		if(!StringUtils.isEmpty(zcsgEntity.getId())){
			ZcsgEntity zcsgEntity2 = zcsgService.findOne(zcsgEntity.getId());
			// The update is refused before anything changes when the record is missing or
			// hasDataPerm rejects the id.
			if(zcsgEntity2 == null || !hasDataPerm(zcsgEntity.getId())){
				return error("无权修改该记录");
			}
			// Department, adder, handler and addDate are overwritten with the current user and the
			// current time. Only ysze and gzreason are taken from the form.
			zcsgEntity2.setSqbm(bmid);
			zcsgEntity2.setSqbmname(bmname);
			zcsgEntity2.setAddUser(userid);
			zcsgEntity2.setJbr(username);
			zcsgEntity2.setYsze(zcsgEntity.getYsze());
			zcsgEntity2.setGzreason(zcsgEntity.getGzreason());
			zcsgEntity2.setAddDate(date);
			zcsgEntity = zcsgService.save(zcsgEntity2);
			//删除之前资产申购实例
			List<ZcsgslEntity> list = zcsgslService.queryBySgid(zcsgEntity.getId());
			for (ZcsgslEntity zcsgslEntity2 : list) {
				zcsgslService.logicDelete(zcsgslEntity2.getId());
			}
			// 同时删除资产管理实例
			List<ZcglEntity> list1= zcglService.queryBySgid(zcsgEntity.getId());
			for (ZcglEntity zcglEntity2 : list1) {
				zcglService.logicDelete(zcglEntity2.getId());
			}
			// The five arrays are parallel: index i across zcnames, zcfls, ggxhs, zmjzs and zcsls
			// describes one item, and each value is URL-decoded as UTF-8. A null zcnames saves no
			// items.
			for(int i=0;zcnames!=null&&i<zcnames.length;i++){
				// 保存申购实例
				ZcsgslEntity zcsgslEntity = new ZcsgslEntity();
				zcsgslEntity.setSgid(zcsgEntity.getId());	
				try {
					zcsgslEntity.setZcname(URLDecoder.decode(zcnames[i], "utf-8"));
					zcsgslEntity.setZcfl(URLDecoder.decode(zcfls[i], "utf-8"));
					zcsgslEntity.setGgxh(URLDecoder.decode(ggxhs[i], "utf-8"));
					zcsgslEntity.setZmjz(URLDecoder.decode(zmjzs[i], "utf-8"));
					zcsgslEntity.setZcsl(URLDecoder.decode(zcsls[i], "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				zcsgslEntity.setAddDate(date);
				zcsgslEntity = zcsgslService.save(zcsgslEntity);
				// 资产管理
				if(!StringUtils.isEmpty(zcsgslEntity.getId())){
					// One asset row is created per unit. zcsls[i] is parsed as an int without
					// URL-decoding, so "3" gives three rows, each with status "0".
					for(int j=0;j < Integer.parseInt(zcsls[i]); j++){
						ZcglEntity zcglEntity = new ZcglEntity();
						zcglEntity.setAddDate(date);
						zcglEntity.setSgid(zcsgEntity.getId());
						zcglEntity.setSgslid(zcsgslEntity.getId());
						zcglEntity.setOrgid(bmid);
						zcglEntity.setOrgname(bmname);
						zcglEntity.setSaveuser(username);
						zcglEntity.setStatus("0");
						try {
							zcglEntity.setName(URLDecoder.decode(zcnames[i], "utf-8"));
							zcglEntity.setZcfl(URLDecoder.decode(zcfls[i], "utf-8"));
							zcglEntity.setGgxh(URLDecoder.decode(ggxhs[i], "utf-8"));
							zcglEntity.setZmjz(URLDecoder.decode(zmjzs[i], "utf-8"));
							// 资产编号 = 资产名称 + 两位序号
							String bh = "0";
							if(j<9){
								bh += (j+1);
							}else {
								bh = ""+(j+1);
							}
							zcglEntity.setZcbh(URLDecoder.decode(zcnames[i], "utf-8")+bh);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						zcglService.save(zcglEntity);
					}
				}
			}
		}else{
			// The header is saved first because its generated id is needed as sgid for items and
			// rows and as the workflow business key.
			zcsgEntity.setAddDate(new Date());
			zcsgEntity.setAddUser(userid);
			zcsgEntity.setJbr(username);
			zcsgEntity.setSqbm(bmid);
			zcsgEntity.setSqbmname(bmname);
			zcsgEntity.setAddDate(date);
			zcsgEntity = zcsgService.save(zcsgEntity);
			// 保存申购申购实例
			for(int i=0;zcnames!=null&&i<zcnames.length;i++){
				ZcsgslEntity zcsgslEntity = new ZcsgslEntity();
				zcsgslEntity.setSgid(zcsgEntity.getId());	
				try {
					zcsgslEntity.setZcname(URLDecoder.decode(zcnames[i], "utf-8"));
					zcsgslEntity.setZcfl(URLDecoder.decode(zcfls[i], "utf-8"));
					zcsgslEntity.setGgxh(URLDecoder.decode(ggxhs[i], "utf-8"));
					zcsgslEntity.setZmjz(URLDecoder.decode(zmjzs[i], "utf-8"));
					zcsgslEntity.setZcsl(URLDecoder.decode(zcsls[i], "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				zcsgslEntity.setAddDate(date);
				zcsgslEntity = zcsgslService.save(zcsgslEntity);
				// 资产管理
				if(!StringUtils.isEmpty(zcsgslEntity.getId())){
					for(int j = 0 ; j < Integer.parseInt(zcsls[i]); j++){
						ZcglEntity zcglEntity = new ZcglEntity();
						zcglEntity.setAddDate(date);
						zcglEntity.setSgid(zcsgEntity.getId());
						zcglEntity.setSgslid(zcsgslEntity.getId());
						zcglEntity.setOrgid(bmid);
						zcglEntity.setOrgname(bmname);
						zcglEntity.setSaveuser(username);
						zcglEntity.setStatus("0");
						try {
							zcglEntity.setName(URLDecoder.decode(zcnames[i], "utf-8"));
							zcglEntity.setZcfl(URLDecoder.decode(zcfls[i], "utf-8"));
							zcglEntity.setGgxh(URLDecoder.decode(ggxhs[i], "utf-8"));
							zcglEntity.setZmjz(URLDecoder.decode(zmjzs[i], "utf-8"));
							// 资产编号 = 资产名称 + 两位序号
							String bh = "0";
							if(j<9){
								bh += (j+1);
							}else {
								bh = ""+(j+1);
							}
							zcglEntity.setZcbh(URLDecoder.decode(zcnames[i], "utf-8")+bh);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						zcglService.save(zcglEntity);
					}
				}
			}
			//发起流程
			WFStartInfo info = WebUtils.createWfStartInfo();
			info.setProcessDefinitionKey("zcsg");//流程类型
			info.setBusinessKey(zcsgEntity.getId());//业务标示key
			info.setBizName(zcsgEntity.getGzreason()+"-资产购置发起");//流程实例标题
			wfClient.create(info);
			
			// 保存权限
			DataPerm dp = new DataPermEntity();
			dp.setBusskey(zcsgEntity.getId());
			dp.setUserId(SecUtils.getCurrUser().getId());
			dp.setOper("1");
			dp.setDataType("zcsg");
			dp.setText1("txsq");
			dp.setText2("ready");
			securityMgr.dataPermService().save(dp);
			
		}
		WebJsonResult wr = success();
		// The saved id is returned as "eid" so the client can continue working with the same
		// record.
		wr.setAttr("eid", zcsgEntity.getId());
		return  wr;
	}
	
	/**查看修改 ctl
	 */
	@RequestMapping(value="/edit")
	public String edit(@RequestParam(value="id",required=false) String id,
			Model model,@RequestParam(value="method",required=false) String method,String rflag,
			HttpServletRequest request)
	{
		// In "workflow" mode the first open work item is used, so the record must have at least
		// one open item. The step names map in order to flags 1 to 5, which the view uses to
		// choose which opinion field can be edited.
		Assert.notBlank(id, "资产申购主键不能为空！");
		ZcsgEntity zcsgEntity = zcsgService.findOne(id);
		if("workflow".equals(method)){
			WorkItem wt = wfClient.queryWorkItemInfo(zcsgEntity.getId(), null).get(0);
			String taskid = wt.getTaskId();
			model.addAttribute("taskid", taskid);
			model.addAttribute("stepname", wt.getStepName());
			if("填写购置申请单".equals(wt.getStepName())){
				model.addAttribute("flag", 1);
			}else if("科室领导审核".equals(wt.getStepName())){
				model.addAttribute("flag", 2);
			}else if("财务部门审核".equals(wt.getStepName())){
				model.addAttribute("flag", 3);
			}else if("资产部门审核".equals(wt.getStepName())){
				model.addAttribute("flag", 4);
			}else if("局领导审批".equals(wt.getStepName())){
				model.addAttribute("flag", 5);
			}
		}
		// 查询资产分类
		CodeService codeService = securityMgr.codeService();
		List<Code> zcflcodes = codeService.findByPcode("ZCFL");
		model.addAttribute("zcfllist", zcflcodes);
		ZcsgVo vo = new ZcsgVo();
		// The view and workflow modes show the per-unit asset rows; the edit mode loads line items
		// so the form can be submitted again through save.
		if(!StringUtils.isEmpty(zcsgEntity.getId())){
            BeanUtils.copyProperties(zcsgEntity, vo);
            if("view".equals(method)||"workflow".equals(method)){
            	//查询资产实例
            	List<ZcglEntity> zList = zcglService.queryBySgid(vo.getId());
            	model.addAttribute("zcglList", zList);
            }else if("edit".equals(method)){
            	//查询申购实例
            	List<ZcsgslEntity> zslList = zcsgslService.queryBySgid(vo.getId());
            	model.addAttribute("zcsgslList", zslList);
            }
		}
		// The department name and adder name are looked up fresh from the org and user services.
		// The lookup replaces the sqbmname copied from the entity.
		vo.setSqbmname(securityMgr.orgService().findOne(vo.getSqbm()).getName());
		vo.setAddUsername(securityMgr.userService().findById(vo.getAddUser()).getName());
		model.addAttribute("record", vo);
		model.addAttribute("method", method);
		model.addAttribute("rflag", rflag);
		getMenuPath(request, model, null);
		return "qlgk/zcsg/detail";
	}

	/**流程中  结束流程 通过 ctl
	 */
	@RequestMapping(value="/isLastStep")
	@ResponseBody
	public WebJsonResult isLastStep(@RequestParam(value="taskId",required=false) String taskId
	  ,@RequestParam(value="wfid",required=false) String wfid
	  ,@RequestParam(value="id",required=false) String id
	  ,@RequestParam(value="zy",required=false) String zy
	  ,@RequestParam(name = "step", required = true) String step
	  ,Model model)
	{
		WebJsonResult wr = success();
		try {
			// The remark arrives URL-encoded. A missing remark becomes an empty string, so later
			// escaping and storing never see null.
			if(!StringUtils.isEmpty(zy)){
				zy = URLDecoder.decode(zy,"utf-8");
			}else{
				zy = "";
			}
			TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
			DefaultSecurityMgr dsm = (DefaultSecurityMgr) securityMgr;
			WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
			// A step configured with type "2" is treated as final approval. The task is completed
			// straight to "_end", the remark is stored in jldsh, and the asset rows are moved into
			// the ledger.
			if("2".equals(config.getType())){
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				info.setTaskId(taskId);
				info.setBizName("结束的资产申购记录" );
				info.setHandleRemark(HtmlUtils.htmlEscape(zy));
				info.setHandleResult("通过");
				info.setNextStep("_end");
				wfClient.complete(info);
				wr.setSuccess(false);
				wr.setMessage("审核成功");
				// 把内容保存到相应的字段
				ZcsgEntity zc = zcsgService.findOne(id);
				zc.setJldsh(StringUtils.isEmpty(zy)?"":zy);
				zcsgService.save(zc);
				// 购置的资产记入资产台账，使用人为经办人
				for (ZcglEntity zcglEntity : zcglService.queryBySgid(id)) {
					ZcEntity zcEntity = new ZcEntity();
					// id is excluded from the copy so each ledger entry gets its own id. The user
					// id comes from the request's adder and the purchase date is the current time.
					BeanUtils.copyProperties(zcglEntity, zcEntity, "id");
					zcEntity.setSaveuserid(zc.getAddUser());
					zcEntity.setSaveusername(zcglEntity.getSaveuser());
					zcEntity.setGzdate(new Date());
					zcService.save(zcEntity);
				}
				// 写到权限表中
				saveDataPerm(id,SecUtils.getCurrUser().getId(),true,"zcsg",null,null);
				List<DataPermEntity> list = getList(id, "zcsg", config.getTaskKey(),false);
				if(list!=null){
					for (DataPermEntity dataPermEntity : list) {
						securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
					}
				}
				// 保存到通告管理中
				try{
					if(zc!=null){
						JggkEntity entity1 = new JggkEntity();
						entity1.setTitle(zc.getGzreason());
						entity1.setType(Constants.TYPE_GDZCGL);
						// 重新获取申请人的部门
						User user = securityMgr.userService().findById(zc.getAddUser());
						entity1.setBm(user.getOrg());
						entity1.setUserid(zc.getAddUser());
						entity1.setBusskeyid(id);
						jggkService.save(entity1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return wr;
			}
			// A last task whose configuration is not type "2" returns at once without completing
			// anything.
			if(node.getLastTask()){
				return wr;
			}else{
				//提交本节点
				SubmitInfo info = WebUtils.createWfSubmitInfo();
				// Otherwise the current user's first work item is completed. The remark goes into
				// the header field that matches the step name; an unmatched step name leaves all
				// fields unchanged but the header is still saved.
				WorkItem wi = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);
				// 把内容保存到相应的字段
					ZcsgEntity zc = zcsgService.findOne(id);
					info.setHandleRemark(HtmlUtils.htmlEscape(zy));
					info.setHandleResult("通过");
					if("填写购置申请单".equals(wi.getStepName())){
						zc.setGzreason(StringUtils.isEmpty(zy)?"":zy);
						
					}else if("科室领导审核".equals(wi.getStepName())){
						zc.setKssh(StringUtils.isEmpty(zy)?"":zy);
						
					}else if("财务部门审核".equals(wi.getStepName())){
						zc.setCwbsh(StringUtils.isEmpty(zy)?"":zy);
						
					}else if("资产部门审核".equals(wi.getStepName())){
						zc.setZcbsh(StringUtils.isEmpty(zy)?"":zy);
						
					}else if("局领导审批".equals(wi.getStepName())){
						zc.setJldsh(StringUtils.isEmpty(zy)?"":zy);
					}
					zcsgService.save(zc);
				saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "zcsg", null, "ready");
				// An empty next step with null handlers leaves the choice of the next step and its
				// handlers to the engine.
				info.setNextStep("");//互签动态表单使用此空字符串
				List<String> users = null;//不指定办理人
				info.setHandlers(users);
				info.setTaskId(wi.getTaskId());
				info.setBizName("审核过的资产申购记录" );
				wfClient.complete(info);
				wr.setSuccess(false);
				wr.setMessage("审核成功");
				return wr;
			}
		} catch (Exception e) {
			e.printStackTrace();
			wr.setSuccess(false);
			// Every failure is reported the same way; the message only tells apart a task that is
			// gone (returned) from any other failure.
			wr.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
			return wr;
		}
	}
	
	/**流程提交 ctl
	 */
	@RequestMapping(value="/submit")
	@ResponseBody
	public WebJsonResult submit(String id 
			,@RequestParam(name = "step", required = true) String step
			,String zy
			,@RequestParam(name = "usersStr", required = true) String usersStr) throws UnsupportedEncodingException{
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		// The caller must hold an open work item on this record, otherwise an error is returned
		// and nothing is written.
		List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		// 把内容保存到相应的字段
		ZcsgEntity zc = zcsgService.findOne(id);
		if(!StringUtils.isEmpty(zy)){
			zy = URLDecoder.decode(zy,"utf-8");
		}else{
			zy = "";
		}
		// The workflow history gets the HTML-escaped remark, while the header stores the decoded
		// text unescaped.
		info.setHandleRemark(HtmlUtils.htmlEscape(zy==null?"":zy));
		info.setHandleResult("通过");
		// Step-to-field mapping, shared with isLastStep and back: 填写购置申请单 to gzreason, 科室领导审核 to
		// kssh, 财务部门审核 to cwbsh, 资产部门审核 to zcbsh, 局领导审批 to jldsh.
		if("填写购置申请单".equals(wr.getStepName())){
			zc.setGzreason(StringUtils.isEmpty(zy)?"":zy);
			
		}else if("科室领导审核".equals(wr.getStepName())){
			zc.setKssh(StringUtils.isEmpty(zy)?"":zy);
			
		}else if("财务部门审核".equals(wr.getStepName())){
			zc.setCwbsh(StringUtils.isEmpty(zy)?"":zy);
			
		}else if("资产部门审核".equals(wr.getStepName())){
			zc.setZcbsh(StringUtils.isEmpty(zy)?"":zy);
			
		}else if("局领导审批".equals(wr.getStepName())){
			zc.setJldsh(StringUtils.isEmpty(zy)?"":zy);
		}
		zc = zcsgService.save(zc);
		// 查询权限 把1改成2 代表已办
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "zcsg", step, "ready");
		// 查询下一步的办理人权限
		List<DataPermEntity> list = getList(id, "zcsg", step, true);
		if(list!=null){
			for (DataPermEntity dataPermEntity : list) {
				securityMgr.dataPermService().delete(new String[]{dataPermEntity.getId()});
			}
		}
		List<String> users = new ArrayList<String>();
		// usersStr is a URL-encoded, comma-separated list of user ids. "u1,u2" gives two handlers
		// and two pending rows.
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
		for (String string : strs) {
			users.add(string);
			// 把待办人写入(步骤往下走，把待办人也加上权限)
			saveDataPerm(id, string, false, "zcsg", step, "ready");
		}
		info.setNextStep(step);
		info.setHandlers(users);
		info.setTaskId(wr.getTaskId());
		info.setBizName("审核过的资产申购记录" );
		wfClient.complete(info);
		return success();
	}
	
	/**流程打回 ctl
	 */
	@RequestMapping(value="/back")
	@ResponseBody
	public WebJsonResult back(String id,String zy
			,@RequestParam(name = "step", required = true) String step
			,@RequestParam(name = "usersStr", required = true) String usersStr) throws UnsupportedEncodingException{
		SubmitInfo info = WebUtils.createWfSubmitInfo();
		List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
		if (items == null || items.isEmpty()) {
			return error("当前用户无待办任务！");
		}
		WorkItem wr = items.get(0);
		// 把内容保存到相应的字段
		ZcsgEntity zc = zcsgService.findOne(id);
		if(!StringUtils.isEmpty(zy)){
			zy = URLDecoder.decode(zy,"utf-8");
			// Two non-breaking-space entities are appended to a non-empty remark. After escaping,
			// the history shows "ok&amp;nbsp;&amp;nbsp;" while the header stores "ok&nbsp;&nbsp;".
			zy += "&nbsp;&nbsp;";
		}else{
			zy = "";
		}
		info.setHandleRemark(HtmlUtils.htmlEscape(zy==null?"":zy));
		info.setHandleResult("退回");
		if("填写购置申请单".equals(wr.getStepName())){
			zc.setGzreason(StringUtils.isEmpty(zy)?"":zy);
		}else if("科室领导审核".equals(wr.getStepName())){
			zc.setKssh(StringUtils.isEmpty(zy)?"":zy);
		}else if("财务部门审核".equals(wr.getStepName())){
			zc.setCwbsh(StringUtils.isEmpty(zy)?"":zy);
		}else if("资产部门审核".equals(wr.getStepName())){
			zc.setZcbsh(StringUtils.isEmpty(zy)?"":zy);
		}else if("局领导审批".equals(wr.getStepName())){
			zc.setJldsh(StringUtils.isEmpty(zy)?"":zy);
		}
		zc = zcsgService.save(zc);
		// 查询权限 把1改成2 代表已办 并且和下面的用户权限相同
		saveDataPerm(id, SecUtils.getCurrUser().getId(), true, "zcsg", step, "ready");
		// 删除该记录所有待办权限
		List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "zcsg");
		if(list != null && list.size() > 0){
			for (DataPerm dataPerm : list) {
				if(dataPerm.getOper().equals("1")){
					securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
				}
			}
		}
		String[] strs = URLDecoder.decode(usersStr, "utf-8").split(",");
		List<String> users = new ArrayList<String>();
		for (String string : strs) {
			users.add(string);
			// 把待办人写入(步骤往下走，把待办人也加上权限)
			saveDataPerm(id, string, false, "zcsg", step, "ready");
		}
		info.setNextStep(step);
		info.setTaskId(wr.getTaskId());
		info.setHandlers(users);
		info.setBizName("打回的资产申购记录" );
		wfClient.complete(info);
		return success();
	}
	
	/**删除ctl
	 */
	@RequestMapping(value="delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	@RequiresPermissions("zcsg:delete")
    public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException
    {
        WebJsonResult wr = success();
        // First pass, validation only: any id whose first open work item is not at 填写购置申请单 fails
        // the whole request and nothing is deleted. Records with no open work item pass this
        // check.
        for (String str : ids) {
        	List<WorkItem> wlist = wfClient.queryWorkItemInfo(str, null);
            if(wlist != null && wlist.size() > 0){
                if(!"填写购置申请单".equals(wlist.get(0).getStepName())){
                    wr.setSuccess(false);
                    wr.setMessage("流程中非填写购置申请单环节不能删除");
                }
            }
        }
        if(wr.isSuccess()){
	        // Second pass: line items, asset rows and the header are logically deleted for each
	        // id.
	        for (String str : ids) {
	            // 先删除资产申购实例表 再删除资产申购表 然后把流程改为直接结束
	        	List<ZcsgslEntity> zlist = zcsgslService.queryBySgid(str);
	        	for (ZcsgslEntity zcsgslEntity : zlist) {
	        		zcsgslService.logicDelete(zcsgslEntity.getId());
				}
	        	// 资产实例表删除
	        	List<ZcglEntity> list1 = zcglService.queryBySgid(str);
	        	for (ZcglEntity zcglEntity : list1) {
	        		zcglService.logicDelete(zcglEntity.getId());
				}
	            zcsgService.logicDelete(str);
	            // 有待办任务时 结束流程
	            List<WorkItem> worklist = wfClient.queryWorkItemInfo(str, null);
	            // Only records with an open work item have their attachments deleted, their
	            // process ended through "_end" and all their "zcsg" permission rows removed.
	            // Records whose process has finished keep these.
	            if(worklist.size()>0){
	            	accessoryService.deleteBySsid(str,"zcsg");
	                SubmitInfo info = WebUtils.createWfSubmitInfo();
	                info.setTaskId(worklist.get(0).getTaskId());
	                info.setBizName("删除的资产申购记录");
	                info.setNextStep("_end");// 直接结束流程
	                wfClient.complete(info);// 提交任务
	                List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(str, "zcsg");
	                if(list != null && list.size() > 0){
	            		for (DataPerm dataPerm : list) {
	                		securityMgr.dataPermService().delete(new String[]{dataPerm.getId()});
	            		}
	            	}
	            }
	        }
        }
        return wr;
    }
}
