/*
 * Manages port project records (GkxmglEntity): their child project rows (ProjectEntity), their
 * attached files, and their passage through a workflow engine process keyed "gkxmgl". save creates
 * a record, starts the process with the record id as business key, and writes a DataPerm row for
 * the creator. Each DataPerm row holds the record id in busskey, dataType "gkxmgl" and text2
 * "ready". main lists only records that have such a row for the current user, and edit endpoints
 * check rights through hasDataPerm. submit and back complete the current task and rewrite the
 * DataPerm rows for the chosen handlers. isLastStep either ends the process, publishing a
 * JggkEntity, or advances it. delete soft-deletes records, their projects and attachments, and
 * closes their process.
 */
package com.xt.gkoa.qlgk.gkxmgl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.Utils;
import com.xt.gkoa.qlgk.gkxmgl.entity.GkxmglEntity;
import com.xt.gkoa.qlgk.gkxmgl.entity.ProjectEntity;
import com.xt.gkoa.qlgk.gkxmgl.service.GkxmglService;
import com.xt.gkoa.qlgk.gkxmgl.service.ProjectService;
import com.xt.gkoa.qlgk.gkxmgl.vo.GkxmglVo;
import com.xt.gkoa.qlgk.jggk.entity.JggkEntity;
import com.xt.gkoa.qlgk.jggk.service.JggkService;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.base.ctl.WebJsonResult;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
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
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.HtmlUtils;

/**
 * All endpoints live under /gkxmgl. The controller keeps no state of its own beyond the injected
 * services, so every request rebuilds what it needs from the database and the workflow engine.
 */
@Controller
@RequestMapping(value = "/gkxmgl")
public class GkxmglCtl extends BaseWebCtl {
	/**
	 * Supplies the current user, the user service and dataPermService. isLastStep casts this bean
	 * to DefaultSecurityMgr, so swapping in another SecurityMgr implementation makes that endpoint
	 * fail inside its catch block.
	 */
	@Autowired
	private SecurityMgr securityMgr;//权限控制
	/**
	 * Paged Specification queries for main. Inside toPredicate the CriteriaQuery parameter is also
	 * named query and shadows this field.
	 */
	@Autowired
    private QueryService query;//分页查询
	@Autowired
    private WorkFlowEngineClient wfClient;//工作流操作
	@Autowired
	private GkxmglService gkxmglService;//港口项目管理服务
	@Autowired
	private AccessoryService accessoryService;//附件对象服务
	@Autowired
	private ProjectService projectService;//项目服务
	@Autowired
	private BltxService bltxService;
	@Autowired
	private JggkService jggkService;//结果公开服务
	

    /**
     * 列表页面
     *
     * @param page       分页对象
     * @param model      返回页面数据
     * @param menuId     菜单id
     * @param addTimeStart 立项开始时间
     * @param addTimeEnd 立项结束时间
     * @return
     */
    @RequestMapping("/main")
    @RequiresPermissions(value = "gkxmgl:main")
    public String main(SimplePageRequest page, Model model,
                       @RequestParam(value = "menuId", required = false) String menuId,
                       @RequestParam(value = "addTimeStart", required = false) String addTimeStart,
                       @RequestParam(value = "addTimeEnd", required = false) String addTimeEnd,
                       HttpServletRequest request) {
    	//当前用户id
    	final String uid=SecUtils.getCurrUser().getId();
        //获取查询条件
        Specification<GkxmglEntity> spec = new Specification<GkxmglEntity>() {
            // Builds the list filter: optional lower and upper bounds on establish_time, ANDed
            // with an EXISTS subquery on DataPermEntity. Because the EXISTS predicate is always
            // added, the combined predicate list is never empty.
            @Override
            public Predicate toPredicate(Root<GkxmglEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                List<Predicate> list = new ArrayList<Predicate>();
                // The formatter is created on each call because SimpleDateFormat is not
                // thread-safe. The request dates are expected as yyyy-MM-dd, and a time of day is
                // appended before parsing.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                //立项开始时间
                if (!StringUtils.isEmpty(addTimeStart)) {
                    try {
                        // Padding the start day with 00:00:00 includes that whole day. parse stops
                        // after the seconds, so the trailing space is ignored.
                        list.add(cb.greaterThanOrEqualTo(root.get("establish_time").as(Date.class), formatter.parse(new StringBuilder(addTimeStart).append(" 00:00:00 ").toString())));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A date that cannot be parsed adds cb.disjunction(), which is an
                        // always-false predicate. Since everything is ANDed, a bad date yields an
                        // empty page instead of an unfiltered one.
                        list.add(cb.disjunction());
                    }
                }

                //立项结束时间
                if (!StringUtils.isEmpty(addTimeEnd)) {
                    try {
                        // Padding the end day with 23:59:59 includes records established at any
                        // time on that day.
                        list.add(cb.lessThanOrEqualTo(root.get("establish_time").as(Date.class), formatter.parse(new StringBuilder(addTimeEnd).append(" 23:59:59 ").toString())));
                    } catch (Exception e) {
                        e.printStackTrace();
                        list.add(cb.disjunction());
                    }
                }
            	
            	//子查询
                Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class); // 这个参数为子查询的返回类型
                Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
                subquery.select(dpRoot); // 可看需要,决定查询哪些字段
                //子查询的条件
                List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
                // Correlates the subquery with the outer row, so that a permission row matches
                // only when its busskey equals the record id.
                subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey").as(String.class)));
                // Together with the next two predicates, this restricts matches to the current
                // user, text2 "ready" and dataType "gkxmgl". These are the values written by save
                // for the creator and by submit/back for handlers, so a record appears in a user's
                // list only after one of those calls.
                subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
                subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
                subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "gkxmgl"));
                subquery.where(subQueryPredicates.toArray(new Predicate[0]));
                list.add(cb.exists(subquery));

                return cb.and(list.toArray(new Predicate[0]));

            }
        };
        //获取分页
        Page<GkxmglEntity> list = query.findAll(spec, toPageRequest(page), GkxmglEntity.class);
        //声明一个vo集合存储对象
        List<GkxmglVo> voList = new ArrayList<GkxmglVo>();
        //循环
        for (GkxmglEntity entity : list) {
        	GkxmglVo vo = new GkxmglVo();
        	//根据项目id获取流程节点
        	List<WorkItem> wlist= wfClient.queryWorkItemInfo(entity.getId(),null);
        	
        	if(entity!=null) {
        		BeanUtils.copyProperties(entity, vo);
        		//获取dataperm
				List<DataPerm> alist = securityMgr.dataPermService().findByBusskeyAndUserId(entity.getId(), uid);
				if(alist!=null&&alist.size()>0) {
					for (DataPerm dataPerm : alist) {
        				if(dataPerm.getOper().equals("1")) {
        					vo.setIsDone("1");
        				}else {
        					vo.setIsDone("2");
        				}
					}
				}
        		if(wlist!=null&&wlist.size()>0) {
        			//设置状态
        			vo.setStatus(wlist.get(0).getStepName());
        			// Being the assignee of the current task forces isDone to "1", overriding the
        			// DataPerm result above.
        			if(wlist.get(0).getAssignee().equals(uid)) {
        				vo.setIsDone("1");
        			}
        		}else {
        			// With no open work item the status shows "完成" instead of a step name.
        			vo.setStatus("完成");
        		}
        		//放进集合
        		voList.add(vo);
        	}
        	
        }
        //封装值返回页面
        model.addAttribute("list", voList);
        model.addAttribute("addTimeStart",addTimeStart);
        model.addAttribute("addTimeEnd", addTimeEnd);
        
        putPageInfo(model, page, list);
        // flag 0 marks a descending sort and 1 anything else. getOrder() must not be null here.
        if(page.getOrder().equals("desc")) {
        	model.addAttribute("flag", 0);
        }else {
        	model.addAttribute("flag", 1);
        }
        
        getMenuPath(request, model, menuId);
        return "qlgk/gkxmgl/main";
    }
    
    
    
    /**
     * 港口项目新建
     *
     * @param model   返回页面数据
     * @param menuId  菜单id
     * @param beginTimeStr 开始有效期
     * @param endTimeStr 结束有效期
     * @return
     */
    @RequestMapping("/add")
    @RequiresPermissions(value = "gkxmgl:add")
    public String add(Model model, HttpServletRequest request,
                      @RequestParam(value = "menuId", required = false) String menuId,
                      String beginTimeStr, String endTimeStr
    ) {
    	// A fresh random UUID is handed to the detail page. flag 3 and te 0 mark add mode; edit
    	// renders the same template with te 1.
    	UUID uuid = UUID.randomUUID();
    	model.addAttribute("uuid",uuid.toString());
		model.addAttribute("flag",3);
		model.addAttribute("te",0);
        //获取左侧菜单
        getMenuPath(request, model, menuId);
        return "qlgk/gkxmgl/detail";
    }

	
	 
	/**
	   * 港口项目查看打开页面
	   *
	   * @param id      收文主键
	   * @param flag    标识
	   * @param rflag   打回标识
	   * @param model   返回页面数据
	   * @param request
	   * @param menuId  菜单id
	   * @return
	*/
   @RequestMapping("/view")
   public String view(@RequestParam(value = "id", required = false) String id,
		   					@RequestParam(value = "flag", required = false) String flag,
		   					@RequestParam(value = "rflag", required = false) String rflag,
                      Model model, HttpServletRequest request,
                      @RequestParam(value = "menuId", required = false) String menuId
                      
   ) {
       // Blank ids are rejected before any lookup.
       Assert.notBlank(id, "收文主键不能为空！");
       GkxmglEntity gkxmgl=gkxmglService.findOne(id);
       GkxmglVo vo=new GkxmglVo();
       BeanUtils.copyProperties(gkxmgl, vo);
       User user = securityMgr.getCurrUser();
       List<WorkItem> wfList = wfClient.queryWorkItemInfo(id, null);
       
       // opflag tells the view which step-specific block to show: 1 for step 专家咨询意见表, 2 for
       // 初步立项项目公示, and 0 otherwise or when no task is open.
       int opflag = 0;
		if(!wfList.isEmpty()) {
			WorkItem wr = (WorkItem)wfList.get(0);
			model.addAttribute("taskId",wr.getTaskId());
			//如果是非“上报形式审查后项目汇总表”才验证完成按钮
			   //  打回件   打回的那个人才可能完成；未打回件   分发对象才能完成
			if(!"上报形式审查后项目汇总表".equals(wr.getStepName())) {
				// Outside step 上报形式审查后项目汇总表, rflag "0" sets flag "2" unconditionally. Otherwise
				// flag becomes "2" only when the current user is the task's assignee. At that
				// step, and when no task is open, the incoming flag passes through unchanged.
				if("0".equals(rflag)) {
					flag="2";
				}else {
					if(user.getId().equals(wfList.get(0).getAssignee())){
			    		   flag="2";
					 }
				}
			}
			if("专家咨询意见表".equals(wr.getStepName())){
				opflag=1;
			}else if("初步立项项目公示".equals(wr.getStepName())) {
				opflag=2;
			}
			
		}
		// Attachments are matched by owning record id (ssid) and the type "gkxmgl", which is the
		// same type that saveFile stores.
		List<AccessoryEntity> acc=accessoryService.queryBySsidAndSstype(id, "gkxmgl");
      //返回数据
		model.addAttribute("acc", acc);
       model.addAttribute("vo", vo);
       model.addAttribute("flag", flag);
       model.addAttribute("rflag", rflag);
       model.addAttribute("opflag", opflag);
       getMenuPath(request, model, menuId);

       return "qlgk/gkxmgl/view";
   }

    
	  
	  /**
	   * 表单保存
	   *
	   * @param model   返回页面数据
	   * @param vo      港口项目
	   * @param endTimeStr 结束有效期
	   * @param accid  附件id集合
	   * @return
	   * @throws ParseException 
	   */
	  @RequestMapping("/save")
	  @ResponseBody
	  public WebJsonResult save(Model model,String rflag,GkxmglEntity vo, String beginTimeStr, String endTimeStr,String accid) throws ParseException {
	      // A non-empty id means an update of a stored record; an empty id means a new record.
	      GkxmglEntity entity=null;
	      //判断是否编辑
	      if (!StringUtils.isEmpty(vo.getId())) {
	          // The record is loaded before the permission check, but nothing is written unless
	          // hasDataPerm passes.
	          entity = gkxmglService.findOne(vo.getId());
	          if(!hasDataPerm(vo.getId())) {
	        	  return error("无权编辑该项目");
	          }
	          //编辑
	          entity.setTitle(vo.getTitle());
	          // Only title and the five fields below are copied from the request, so every other
	          // column of the stored entity keeps its value.
	          entity.setProject_information(vo.getProject_information());
	          entity.setAnnex(vo.getAnnex());
	          entity.setFinancial_subsidy(vo.getFinancial_subsidy());
	          entity.setExpert_opinion(vo.getExpert_opinion());
	          entity.setEstablish_time(vo.getEstablish_time());
	          entity = gkxmglService.save(entity);
	          
	          
	      } else {
	          // For a new record the bound request object itself is persisted. establish_time is
	          // always set to the current time, whatever the form sent.
	          entity = vo;
	          entity.setEstablish_time(new Date());
	          entity= gkxmglService.save(entity);
	          //创建流程
	          WFStartInfo info = WebUtils.createWfStartInfo();
	          // The process must be started after the save, because the generated entity id
	          // becomes the business key that later workflow queries use.
	          info.setProcessDefinitionKey("gkxmgl");
	          info.setBusinessKey(entity.getId());
	          info.setBizName( entity.getTitle()+"-立项发起");
	          wfClient.create(info);
	          //写入dataPerm
	          DataPerm dp=new DataPermEntity();
	          // The creator's DataPerm row (oper "1", text1 "dj", text2 "ready") is what lets
	          // main's EXISTS subquery show the new record to its creator.
	          dp.setBusskey(entity.getId());
	          dp.setUserId(SecUtils.getCurrUser().getId());
	          dp.setOper("1");
	          dp.setDataType("gkxmgl");
	          dp.setText1("dj");
	          dp.setText2("ready");
	          securityMgr.dataPermService().save(dp);
	      }
	      //判断附件是否添加
	      if(!StringUtils.isEmpty(accid)) {
	    	  // accid is a comma-separated list of attachment ids, for example "a1,a2". An
	    	  // attachment already bound to a different record is skipped; one that is unbound or
	    	  // already bound here is (re)bound to this record.
	    	  String[] ssids=accid.split(",");
	    	  for (String ssid : ssids) {
	    		   AccessoryEntity acc=accessoryService.findOne(ssid);
	    		   if(!StringUtils.isEmpty(acc.getSsid())&&!acc.getSsid().equals(entity.getId())) {
	    			   continue;
	    		   }
	    		   acc.setSsid(entity.getId());
	    		   accessoryService.save(acc);
			}
	      }
	      
	      WebJsonResult wr=success();
	      wr.setAttr("id", entity.getId());
	      // rflag is echoed back unchanged so the page can keep its send-back state across the
	      // save.
	      wr.setAttr("rflag", rflag);
	      return wr;
	  }
	  
	  

	  
	  
	  /**
	   * 项目列表保存
	   *
	   * @param vo      项目集合（URL编码的JSON）
	   * @param id      所属港口项目主键
	 * @throws UnsupportedEncodingException 
	   */
	  @RequestMapping("/saveProject")
	  @ResponseBody
	  public WebJsonResult saveProject(String vo, String id) throws ParseException, UnsupportedEncodingException {
		  // The permission check runs before the payload is even decoded.
		  if(!hasDataPerm(id)) {
			  return error("无权编辑该项目");
		  }
		  // The payload is URL-encoded JSON. It is decoded as UTF-8 and then mapped into
		  // ProjectEntity objects by Utils.getJavaCollection.
		  vo=URLDecoder.decode(vo,"utf-8");
		  List<ProjectEntity> list = Utils.getJavaCollection(new ProjectEntity(), vo);
		  
	      ProjectEntity entity=null;
	      //获取原项目并比对根据per_id
	      List<ProjectEntity> listsEntities=projectService.findAllByPerId(id);
	      //删除提交中已不存在的原项目
	      if(list!=null){
	    	  
		      // Stored child projects whose id is missing from the submitted list are deleted. For
		      // example, stored A, B, C with submitted A plus one row without an id deletes B and
		      // C, updates A and inserts the new row.
		      if(listsEntities!=null&&listsEntities.size()>0) {
		    	  boolean flag=false;
		    	  for (ProjectEntity pro : listsEntities) {
		    		  // The match flag is reset for each stored project. Submitted rows without an
		    		  // id can never match a stored one.
		    		  flag=false;
		    		  for (ProjectEntity obj : list) {
		    			  if(!StringUtils.isEmpty(obj.getId())&&!obj.getId().equals("")) {
		    				  if(obj.getId().equals(pro.getId())) {
		    					  flag=true;
		    				  }
		    			  }
		    		}
		    		  if(!flag) {
		    			  projectService.delete(pro.getId());
		    		  }
		    	  }
		      }
		      
		      // Submitted rows with an id overwrite eight fields of the stored project, per_id
		      // included, and take that value from the submitted row. Rows without an id are
		      // inserted with per_id set to the id parameter. If the parsed list is null, nothing
		      // is deleted or saved.
		      for (ProjectEntity obj : list) {
		    	  if(!StringUtils.isEmpty(obj.getId())&&!obj.getId().equals("")) {
		    		    //取原值
		              entity = projectService.findOne(obj.getId());
		              
		              //编辑
		              entity.setPer_id(obj.getPer_id());
		              entity.setProject_name(obj.getProject_name());
		              entity.setApply_company(obj.getApply_company());
		              entity.setProject_loader(obj.getProject_loader());
		              entity.setExpected_start_time(obj.getExpected_start_time());
		              entity.setExpected_end_time(obj.getExpected_end_time());
		              entity.setTotal_fund(obj.getTotal_fund());
		              entity.setApply_fund(obj.getApply_fund());
		              entity = projectService.save(entity);
		              
		          }else {
		              obj.setPer_id(id);
		              entity = projectService.save(obj);
		          }
		      }
	      }
	      
      WebJsonResult wr=success();
      return wr;
  }
	  
	    /**
	     * 港口项目编辑打开页面
	     *
	     * @param id      港口项目主键
	     * @param flag      标识
	     * @param rflag     打回标识
	     * @param model   返回页面数据
	     * @param request
	     * @return
	     */
	    @RequestMapping("/edit")
	    public String edit(@RequestParam(value = "id", required = false) String id,
	                       @RequestParam(value = "flag", required = false) String flag,
	                       @RequestParam(value = "rflag", required = false) String rflag,
	                       Model model, HttpServletRequest request
	                       
	    ) {
	        // No blank-id assertion is made here. te 1 switches the shared detail template into
	        // edit mode, and getMenuPath receives no menu id.
	        GkxmglEntity yg=gkxmglService.findOne(id);
	        GkxmglVo vo=new GkxmglVo();
	        BeanUtils.copyProperties(yg, vo);
	        List<AccessoryEntity> acc=accessoryService.queryBySsidAndSstype(id, "gkxmgl");
	        //返回数据
	        model.addAttribute("acc", acc);
	        model.addAttribute("vo", vo);
	        model.addAttribute("flag", flag);
	        model.addAttribute("rflag", rflag);
	        model.addAttribute("te",1);

	        getMenuPath(request, model, null);

	        return "qlgk/gkxmgl/detail";
	    }
		
	
	
	 /**
     * 删除
     *
     * @param ids 选中的
     * @return
     * @throws JsonProcessingException 
     */
    @RequestMapping(value = "/delete")
    @ResponseBody
    @BizLog(BizLog.LogType.DELETE)
    @RequiresPermissions(value = "gkxmgl:delete")
    public WebJsonResult delete(@RequestParam(value = "ids") String[] ids) throws JsonProcessingException {
		// This is the first of two passes. Every id is checked before anything is deleted, so a
		// single record whose open task is not at step 上报形式审查后项目汇总表 fails the whole request.
		// Records with no open task pass the check.
		WebJsonResult wr=success();
    	//判断是否状态是上报形式审查后项目汇总表
		for (String str : ids) {
			List<WorkItem> wlist=wfClient.queryWorkItemInfo(str, null);
			if(wlist!=null&&wlist.size()>0) {
				if(!("上报形式审查后项目汇总表").equals(wlist.get(0).getStepName())) {
					wr.setSuccess(false);
					wr.setMessage("流程中非上报形式审查后项目汇总表环节不能删除");
				}
			}
			
		}
		//不能删除的走这里
		if(!wr.isSuccess()) {
			return wr;
		}
		
    	GkxmglEntity gkxmglEntity =null;
    	List<ProjectEntity> li = null;
        // This is the second pass. The child projects are soft-deleted first, then the record
        // itself.
        for (String str:ids) {
        	gkxmglEntity = gkxmglService.findOne(str);
			li = projectService.findAllByPerId(str);
			if(li!=null&&li.size()>0) {
				for (ProjectEntity pr : li) {
					projectService.logicDelete(pr.getId());
				}
			}
    		
    		if(gkxmglEntity!=null) {
    			gkxmglService.logicDelete(gkxmglEntity.getId());
    			
    		}
			//获取流程节点实例
			List<WorkItem> worklist=wfClient.queryWorkItemInfo(str, null);
			// Attachment deletion, task completion and DataPerm cleanup happen only when the
			// record still has an open task. For a record whose process has already finished, its
			// attachments and permission rows are left in place.
			if(worklist.size()>0) {
				//删除附件
				accessoryService.deleteBySsid(str, "gkxmgl");
				//删除成功之后要删除流程实例数据
	            SubmitInfo info = WebUtils.createWfSubmitInfo();
	            info.setTaskId(worklist.get(0).getTaskId());
	            info.setBizName("删除的立项记录");
	            // "_end" as the next step is what closes the process for the deleted record.
	            info.setNextStep("_end");
	            //完成当前流程节点
	            wfClient.complete(info);
	            //删除dataPerm
	            List<DataPerm> lista=securityMgr.dataPermService().findByBusskeyAndDataType(str,"gkxmgl");
				if(lista!=null&&lista.size()>0) {
					for (DataPerm dataPerm : lista) {
						securityMgr.dataPermService().delete(dataPerm.getId());
					}
				}
			}
        }

        return wr;
    }
    
    

    /**
     * 流程提交处理
     * @param id     事项主键
     * @param opStr  办理意见
     * @param step  下一环节
     * @param usersStr  审核人集合
     * @return   返回信息
     * @throws UnsupportedEncodingException 
     */
    @RequestMapping("/submit")
    @ResponseBody
    public WebJsonResult submit(@RequestParam(value = "id", required = true) String id,
                                @RequestParam(value = "opStr", required = true)String opStr,
                                @RequestParam(value = "step", required = true)String step,
                                @RequestParam(value = "usersStr", required = true) String usersStr,
                                @RequestParam(value = "days", required = false) String days
                                
    ) throws UnsupportedEncodingException {
    	GkxmglEntity gkxmgl=gkxmglService.findOne(id);
        //记录流程配置信息
        SubmitInfo info = WebUtils.createWfSubmitInfo();
        //查询任务节点
        List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
        if (items == null || items.isEmpty()) {
            return error("当前用户无待办任务！");
        }
        WorkItem wr = items.get(0);
		//将流水记录存入对象
        if(!StringUtils.isEmpty(opStr)) {
        	// The opinion arrives URL-encoded. It is decoded and then HTML-escaped before being
        	// stored in HTML-formatted text.
        	opStr=HtmlUtils.htmlEscape(URLDecoder.decode(opStr,"utf-8"));
        	opStr=opStr+"&nbsp;&nbsp;";
        }else {
        	opStr="";
        }
        info.setHandleRemark(opStr);
        info.setHandleResult("通过");
        //编辑当前流水信息
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
        // opStr is never null at this point, so the second branch always runs. For example, "ok"
        // becomes "ok&nbsp;&nbsp;<br/>" followed by the user name, "<br/>", the date with a
        // trailing space, and "<br/>".
        opStr = opStr==null?"":opStr+"<br/>"+SecUtils.getCurrUser().getName()+"<br/>"+formatter.format(new Date())+"<br/>";
        
        // Only at step 专家咨询意见表 is the opinion appended to expert_opinion, which accumulates one
        // entry per handler across submissions.
        if("专家咨询意见表".equals(wr.getStepName())) {
        	if(StringUtils.isEmpty(gkxmgl.getExpert_opinion())) {
        		gkxmgl.setExpert_opinion(opStr);
        	}else {
        		gkxmgl.setExpert_opinion(gkxmgl.getExpert_opinion()+opStr);
        	}
        }
        gkxmgl=gkxmglService.save(gkxmgl);
        //删除下一步相关人员信息，将当前人进行迁移
        //写入dataperm
        saveDataPerm(id,SecUtils.getCurrUser().getId(),true,"gkxmgl",step,"ready");
        List<DataPermEntity> list = getList(id,"gkxmgl",step,true);
		if(list != null){
			for(DataPermEntity dataPermEntity: list){
				securityMgr.dataPermService().delete(dataPermEntity.getId());
			}
		}
        List<String> users = new ArrayList<String>();
        // usersStr is a URL-encoded comma list of user ids. Each id becomes a next-step handler
        // and receives its own "ready" DataPerm row, which makes the record show up in that user's
        // list.
        String [] strs=URLDecoder.decode(usersStr,"utf-8").split(",");
        for (String string : strs) {
			users.add(string);
			//写入dataperm
	        saveDataPerm(id,string,false,"gkxmgl",step,"ready");
		}
        
        //自动流转到下一个流程，并转到指定人员处理
        info.setNextStep(step);
        info.setHandlers(users);
        //指定当前流程TaskId
        info.setTaskId(wr.getTaskId());
        info.setBizName("审核过的立项");
        //完成当前流程节点并提交到下一流程节点
        wfClient.complete(info);
        return success();
    }
    
    
    /**
     * 流程打回
     * @param id     事项主键
     * @param opStr  办理意见
     * @param step  打回目标
     * @param yj  专家意见是否完全
     * @param usersStr  审核人集合
     * @return   返回信息
     * @throws UnsupportedEncodingException 
     */
    @RequestMapping("/back")
    @ResponseBody
    public WebJsonResult back(String id,
    							@RequestParam(value = "opStr", required = true)String opStr,
                                @RequestParam(value = "step", required = true)String step,
                                String yj,
                                @RequestParam(value = "usersStr", required = true) String usersStr
    ) throws UnsupportedEncodingException {
    	// The user is fetched once and later supplies the signer name for the opinion text.
    	User user=securityMgr.getCurrUser();
    	
    	//记录流程配置信息
        SubmitInfo info = WebUtils.createWfSubmitInfo();
        //查询任务节点
        List<WorkItem> items = wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId());
        if (items == null || items.isEmpty()) {
            return error("当前用户无待办任务！");
        }
        WorkItem wr = items.get(0);
        
        GkxmglEntity gkxmgl=gkxmglService.findOne(id);
        //将流水记录存入对象
        if(!StringUtils.isEmpty(opStr)) {
        	opStr=HtmlUtils.htmlEscape(URLDecoder.decode(opStr,"utf-8"));
        	// Send-back text uses wider padding, and the name follows on the same line (see the
        	// next statement) instead of a line break as in submit.
        	opStr=opStr+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
        }else {
        	opStr="";
        }
        info.setHandleRemark(opStr);
        // The result "退回" marks this completion as a send-back in the process history.
        info.setHandleResult("退回");
        //编辑当前流水信息
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
        opStr = opStr+user.getName()+"&nbsp;&nbsp;"+formatter.format(currentTime)+"<br/>";
       
        if("专家咨询意见表".equals(wr.getStepName())) {
        	if(StringUtils.isEmpty(gkxmgl.getExpert_opinion())) {
        		gkxmgl.setExpert_opinion(opStr);
        	}else {
        		gkxmgl.setExpert_opinion(gkxmgl.getExpert_opinion()+opStr);
        	}
        }
        gkxmgl=gkxmglService.save(gkxmgl);
        //删除下一步相关人员信息，将当前人进行迁移
        //写入dataperm
        saveDataPerm(id,SecUtils.getCurrUser().getId(),true,"gkxmgl",step,"ready");
        
        //剔除当前环节的人
        List<DataPerm> list = securityMgr.dataPermService().findByBusskeyAndDataType(id, "gkxmgl");
        if(list != null && list.size()>0){
        	for(DataPerm dataPerm: list){
        		if(dataPerm.getOper().equals("1")) {
        			securityMgr.dataPermService().delete(dataPerm.getId());
        		}
        	}
        }
        
        // The targets of the send-back are handled exactly as in submit: each listed user becomes
        // a handler and gets a "ready" DataPerm row.
        String [] strs=URLDecoder.decode(usersStr,"utf-8").split(",");
        List<String> users = new ArrayList<String>();
        for (String string : strs) {
			users.add(string);
			//写入dataperm
	        saveDataPerm(id,string,false,"gkxmgl",step,"ready");
		}
       
        //自动流转到下一个流程，并转到指定人员处理
        info.setNextStep(step);
        info.setHandlers(users);
        //指定当前流程TaskId
        info.setTaskId(wr.getTaskId());
        info.setBizName("打回的立项");
        //完成当前流程节点并提交到下一流程节点
        wfClient.complete(info);
        return success();
    }
    
    
    /**
     * 验证流程是否结束
     *
     * @param id  主键id
     * @return  返回信息
     */
    @RequestMapping("/isLastStep")
    @ResponseBody
    public WebJsonResult isLastStep(@RequestParam(value = "taskId", required = false) String taskId,
                                    @RequestParam(value = "wfid", required = false) String wfid,
                                    @RequestParam(value = "id", required = false) String id,
                                    Model model
                                    
    ) {
        // A result with success true means no action was taken, which happens when the task is the
        // last one. Every path that completes a task sets success to false; only the advancing
        // path adds the message "审核成功".
        WebJsonResult wrs = success();
        try {
            //查询任务节点
        	TaskNode node = wfClient.findTaskNodeByTaskId(taskId);
        	DefaultSecurityMgr dsm=(DefaultSecurityMgr)securityMgr;
        	// The step configuration is found by process key and task key. A missing node or
        	// config throws and lands in the catch block.
        	WfConfigEntity config = dsm.getWfConfigService().findByProcessKeyAndTaskKey(node.getProcessKey(), node.getTaskKey());
            // A step configured with type "2" ends the process directly at "_end", whatever
            // node.getLastTask() reports.
            if("2".equals(config.getType())){
            	GkxmglEntity gkxmgl=gkxmglService.findOne(id);
            	//记录流程配置信息
                SubmitInfo info = WebUtils.createWfSubmitInfo();
                info.setTaskId(taskId);
                //完成当前流程节点并结束流程
                info.setBizName("结束的立项");
                info.setHandleRemark("");
                info.setHandleResult("通过");
                info.setNextStep("_end");
                wfClient.complete(info);
                wrs.setSuccess(false);
            	//写入dataperm
            	//清理所有当前环节的人
            	saveDataPerm(id,SecUtils.getCurrUser().getId(),true,"gkxmgl",null,null);
            	List<DataPermEntity> permlist = getList(id,"gkxmgl",config.getTaskKey(),false);
     			if(permlist != null){
     				for(DataPermEntity dataPermEntity: permlist){
     					securityMgr.dataPermService().delete(dataPermEntity.getId());
     				}
     			}
            	
            	
            	// The publication record copies the title and the creator's organisation and links
            	// back through busskeyid. Any exception here is only printed, so the process stays
            	// ended and the response is unchanged.
            	try {
					//end 信息公开
                    if(gkxmgl!=null) {
                    	JggkEntity entity=new JggkEntity();
                    	entity.setTitle(gkxmgl.getTitle());
                    	entity.setType(Constants.TYPE_GKXMGL);
                    	User user=securityMgr.userService().findById(gkxmgl.getAddUser());
                    	entity.setBm(user.getOrg());
                    	entity.setUserid(gkxmgl.getAddUser());
                    	entity.setBusskeyid(id);
                    	jggkService.save(entity);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            	return wrs;
            }
            // When the task is the last one nothing is completed and the method falls through to
            // return success true.
            if (node.getLastTask()) {
                //最后环节不做处理
            } else {
                //查询任务节点
                 
                SubmitInfo info = WebUtils.createWfSubmitInfo();
                // get(0) assumes the current user holds a task on this record. If not, the
                // resulting exception is turned into the failure message below.
                WorkItem wr = (WorkItem)wfClient.queryWorkItemInfo(id, SecUtils.getCurrUser().getId()).get(0);
                GkxmglEntity gkxmgl=gkxmglService.findOne(id);
                
                //编辑当前流水信息
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
                info.setHandleRemark("");
                info.setHandleResult("通过");
                // The signature block is built like submit's but without a remark: the name and
                // date, each wrapped in <br/>.
                String str ="<br/>"+SecUtils.getCurrUser().getName()+"<br/>"+formatter.format(new Date())+"<br/>";
                
                if("专家咨询意见表".equals(wr.getStepName())) {
                	if(StringUtils.isEmpty(gkxmgl.getExpert_opinion())) {
                		gkxmgl.setExpert_opinion(str);
                	}else {
                		gkxmgl.setExpert_opinion(gkxmgl.getExpert_opinion()+str);
                	}
                }
                gkxmglService.save(gkxmgl);
                //删除下一步相关人员信息，将当前人进行迁移
                saveDataPerm(id,SecUtils.getCurrUser().getId(),true,"gkxmgl",null,"ready");
                
                //自动流转到下一个流程，并转到指定人员处理
                info.setNextStep("");
                List<String> users =null;
                info.setHandlers(users);
                //指定当前流程TaskId
                info.setTaskId(wr.getTaskId());
                info.setBizName("审核过的港口项目管理记录");
                //流程变量back置为false
                info.getVariables().put("back",false);
                //完成当前流程节点并提交到下一流程节点
                wfClient.complete(info);
                wrs.setSuccess(false);
                wrs.setMessage("审核成功");
                return wrs;
            }

        } catch (Exception e) {
            e.printStackTrace();
            wrs.setSuccess(false);
            // isTaskGone decides whether the failure is reported as the task having been sent back
            // or as a generic failure.
            wrs.setMessage(isTaskGone(wfClient, id, taskId) ? "流程已退回！" : "操作失败！");
        }
        return wrs;
    }
    
    
    
    /**
     * 添加附件
     * 
     * @param ssid   收文主键
     * @param file   文件对象
     * @param model  返回页面数据
     * @return
     */
    @RequestMapping("/saveFile")
    @ResponseBody
    public WebJsonResult saveFile(@RequestParam(value="gkxmgl",required=false)String ssid, 
			@RequestParam("file") MultipartFile file,Model model
    ) {
        // The owning id arrives in a request parameter named "gkxmgl" and may be absent. The
        // returned attachment's id can later be passed to save in accid, which binds it to the
        // record.
        AccessoryEntity acc = accessoryService.saveFile(ssid, file,"gkxmgl");
        WebJsonResult wr=success();
    	wr.setAttr("acc", acc);
    	return wr;
    }
    
    
    
	/**
     * 删除附件
     * 
     * @param id     附件主键
     * @param model  返回页面数据
     * @return
     */
    @RequestMapping("/delFile")
    @ResponseBody
    public WebJsonResult delFile(
			@RequestParam(value="id",required=false)String id,Model model
    ) {
        AccessoryEntity acc=accessoryService.findOne(id);
        // The permission check applies only when the attachment belongs to a record that has at
        // least one DataPerm row. Attachments with no ssid, or whose record has no DataPerm rows,
        // are soft-deleted without any check.
        if(acc!=null&&!StringUtils.isEmpty(acc.getSsid())&&!securityMgr.dataPermService().findByBusskey(acc.getSsid()).isEmpty()
        		&&!hasDataPerm(acc.getSsid())) {
        	return error("无权删除该附件");
        }
        accessoryService.logicDelete(id);
        WebJsonResult wr=success();
    	return wr;
    }
    

}
