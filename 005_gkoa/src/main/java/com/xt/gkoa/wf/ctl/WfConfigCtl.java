/*
 * Backs the screens that configure one task of a workflow process, where each config is keyed by
 * process key and task key and holds a handling rule (blgz), handler links and next-step links.
 * Every service is reached by casting the injected SecurityMgr to DefaultSecurityMgr, so that bean
 * must be of that class. Writes save the config first and pass the returned entity to the org,
 * role, user and step map services. Those services replace each map, and passing null clears it.
 * Deletion only clears the valid flag, and the list view keeps to valid configs of one process.
 */
package com.xt.gkoa.wf.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.wf.vo.WfConfigVo;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.org.entity.OrgEntity;
import com.dalvatia.sec.role.entity.RoleEntity;
import com.dalvatia.sec.support.DefaultSecurityMgr;
import com.dalvatia.sec.user.entity.UserEntity;
import com.dalvatia.sec.wf.entity.WfConfigClrEntity;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.sec.wf.entity.WfConfigStepEntity;
import com.dalvatia.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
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

/**
 * 节点流程配置管理
 */
@Controller
@RequestMapping("/wf/wfConfig")
public class WfConfigCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService queryService;
	@Autowired
	private WorkFlowEngineClient wfClient;
	
	@RequestMapping("/saveDetail")
	@ResponseBody
	public WebJsonResult save(@RequestParam("taskKey") String taskKey,@RequestParam("processKey") String processKey){
		// Saves nothing. It only checks that no config exists yet for this process and task,
		// answers failure with a message to delete the existing step when one does, and answers
		// success otherwise.
		WebJsonResult wc=success();
		WfConfigEntity config = ((DefaultSecurityMgr)securityMgr).getWfConfigService().findByProcessKeyAndTaskKey(processKey, taskKey);
		if(config!=null){
			wc.setSuccess(false);
			wc.setMessage("请删除已存在步骤");
			return wc;
		}
		return wc;
	}
	
	@RequestMapping("/saveStepDetail")
	@ResponseBody
	public WebJsonResult saveStepDetail(@RequestParam("id") String id,@RequestParam("taskKeys") String[] taskKeys,String[] taskKeyNames){
		WebJsonResult wc=success();
		// The loaded config supplies the process and task keys of every new step. When taskKeys is
		// empty, nothing is changed and success is still returned.
		WfConfigEntity config = ((DefaultSecurityMgr)securityMgr).getWfConfigService().findOne(id);
		if(taskKeys.length>0){
			List<WfConfigStepEntity> steps=new ArrayList<WfConfigStepEntity>();
			// taskKeyNames is read at the same index as taskKeys, so it must be at least as long.
			// The array index becomes sortno, which keeps the chosen order, and every new step
			// starts valid and not default (sfmr false).
			for(int i=0;i<taskKeys.length;i++){
				WfConfigStepEntity wf=new WfConfigStepEntity();
				wf.setNextTaskKey(taskKeys[i]);
				wf.setNextTaskName(taskKeyNames[i]);
				wf.setProcessKey(config.getProcessKey());
				wf.setSortno(i);
				wf.setValid(true);
				wf.setSfmr(false);
				wf.setTaskKey(config.getTaskKey());
				steps.add(wf);
			}
			// 所选环节替换该环节原有的下一环节
			((DefaultSecurityMgr)securityMgr).getWfConfigStepService().saveWfConfigStepMap(config, null);
			((DefaultSecurityMgr)securityMgr).getWfConfigStepService().save(steps);
			return wc;
		}
		return wc;
	}
	
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(WfConfigEntity vo,String[] roles,String[] users,String[] orgs,String steps){
		WfConfigEntity config=null;
		// An empty id means a new record, so the request-bound object itself is saved with valid
		// set to true. On update, the stored record is loaded and only a non-empty blgz is copied
		// from the request, so all other submitted fields are ignored.
		if(StringUtils.isEmpty(vo.getId())){
			config=vo;
			config.setValid(true);
		}else{
			config = ((DefaultSecurityMgr)securityMgr).getWfConfigService().findOne(vo.getId());
			if(!StringUtils.isEmpty(vo.getBlgz())){
				config.setBlgz(vo.getBlgz());
			}
		}
		// The saved instance returned here is the one handed to the map services below, so the
		// maps refer to the persisted config.
		config=((DefaultSecurityMgr)securityMgr).getWfConfigService().save(config);
		((DefaultSecurityMgr)securityMgr).getWfConfigClrService().saveWfConfigOrgMap(config, orgs);
		((DefaultSecurityMgr)securityMgr).getWfConfigClrService().saveWfConfigRoleMap(config, roles);
		((DefaultSecurityMgr)securityMgr).getWfConfigClrService().saveWfConfigUserMap(config, users);
		((DefaultSecurityMgr)securityMgr).getWfConfigStepService().saveWfConfigStepMap(config, steps);
		return success();
	}
	/**
	 * 新增
	 * @param model
	 * @return
	 */
	@RequestMapping("/editDetail")
	public String editDetail(Model model,@RequestParam("taskKey") String taskKey,String taskKeyName,@RequestParam("processKey") String processKey,String processKeyName){
		// Names arrive URL-encoded and are decoded here. If the charset is rejected, the stack
		// trace is printed and the raw values are kept.
		try {
			processKeyName=URLDecoder.decode(processKeyName, "utf-8");
			taskKeyName=URLDecoder.decode(taskKeyName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		WfConfigEntity entity=new WfConfigEntity();
		entity.setProcessKey(processKey);
		entity.setProcessName(processKeyName);
		entity.setTaskKey(taskKey);
		entity.setTaskName(taskKeyName);
		// New configs default to rule "1", which the list page shows as "单人". This page shares its
		// view with edit.
		entity.setBlgz("1");
		model.addAttribute("wf",entity);
		return "aman/detail";
	}
	/**
	 * 编辑
	 * @param processKey
	 * @param taskKey
	 * @param model
	 * @return
	 */
	@RequestMapping("/edit")
	public String edit(String processKey,String taskKey,Model model){
		WfConfigEntity entity=((DefaultSecurityMgr)securityMgr).getWfConfigService().findByProcessKeyAndTaskKey(processKey, taskKey);
		entity.setValid(false);
		List<WfConfigStepEntity> steps=((DefaultSecurityMgr)securityMgr).getWfConfigStepService().findByProcessKeyAndTaskKey(processKey, taskKey);
		String nname="";
		String ynname="";
		String ynnameid="";
		String nnameid="";
		String stepss="";
		// Builds comma lists of all next steps (names and keys) and of the default ones only
		// (sfmr). It also builds entries of the form key,name,Y|N joined by ";". For example, a
		// default step A and a plain step B give nextName "A,B", ynextName "A" and steps
		// "A,nameA,Y;B,nameB,N".
		if(steps.size()>0){
			for(WfConfigStepEntity wfstep:steps){
				if(wfstep.getSfmr()){
					ynname+=wfstep.getNextTaskName()+",";
					ynnameid+=wfstep.getNextTaskKey()+",";
				}
				nname+=wfstep.getNextTaskName()+",";
				nnameid+=wfstep.getNextTaskKey()+",";
				String mr="N";
				if(wfstep.getSfmr()){
					mr="Y";
				}
				String text=wfstep.getNextTaskKey()+","+wfstep.getNextTaskName()+","+mr;
				stepss+=text+";";
			}
			// Each trailing separator is cut off. The == "" test compares references and works
			// here only because an untouched variable still holds the same literal, while any
			// concatenation makes a new, non-empty string. ynextid tests ynname because both are
			// appended together.
			model.addAttribute("ynextid", ynname==""?"":ynnameid.substring(0, ynnameid.length()-1));
			model.addAttribute("ynextName", ynname==""?"":ynname.substring(0, ynname.length()-1));
			model.addAttribute("nextName", nname==""?"":nname.substring(0, nname.length()-1));
			model.addAttribute("nnameid", nnameid==""?"":nnameid.substring(0, nnameid.length()-1));
			model.addAttribute("steps", stepss==""?"":stepss.substring(0, stepss.length()-1));
		}
		model.addAttribute("wf",entity);
		// Handler links use type "1" for orgs, "2" for roles and "3" for users. Each link id is
		// loaded as an entity, and users are further filtered to valid ones.
		List<WfConfigClrEntity> orgs=((DefaultSecurityMgr)securityMgr).getWfConfigClrService().findByProcessKeyAndTaskKeyAndType(processKey, taskKey,"1");
		if(orgs!=null && orgs.size()>0){
		List<OrgEntity> olist=new ArrayList<OrgEntity>();
			for(WfConfigClrEntity owf:orgs){
				OrgEntity user=(OrgEntity)securityMgr.orgService().findOne(owf.getClrid());
				olist.add(user);
			 }
			model.addAttribute("olist", olist);
		}
		List<WfConfigClrEntity> roles=((DefaultSecurityMgr)securityMgr).getWfConfigClrService().findByProcessKeyAndTaskKeyAndType(processKey, taskKey,"2");
		if(roles!=null && roles.size()>0){
			List<RoleEntity> rlist=new ArrayList<RoleEntity>();
				for(WfConfigClrEntity rwf:roles){
					RoleEntity user=(RoleEntity)securityMgr.roleService().findById(rwf.getClrid());
					rlist.add(user);
				 }
			model.addAttribute("rlist", rlist);
		}
		List<WfConfigClrEntity> users=((DefaultSecurityMgr)securityMgr).getWfConfigClrService().findByProcessKeyAndTaskKeyAndType(processKey, taskKey,"3");
		if(users!=null && users.size()>0){
			List<UserEntity> ulist=new ArrayList<UserEntity>();
				for(WfConfigClrEntity uwf:users){
					UserEntity user=(UserEntity)securityMgr.userService().findById(uwf.getClrid());
					if(user.getValid()){
						ulist.add(user);
					}
				 }
		  model.addAttribute("ulist", ulist);
		  // Every branch returns the same view. olist, rlist and ulist are added only when links
		  // of that type exist, so the view must cope with their absence.
		  return "aman/detail";
		}
		return "aman/detail";
	}
	
	/**
	 * 查询流程组件信息返回列表页面
	 * @param model
	 * @param page
	 * @param menuId
	 * @param request
	 * @return
	 */
	@RequestMapping("list")
	public String list(Model model ,SimplePageRequest page,final String processKey,String processKeyName, @RequestParam(value = "menuId", required = false) String menuId, HttpServletRequest request) throws UnsupportedEncodingException{
		// Unlike editDetail, a decoding failure here is thrown to the caller rather than caught.
		processKeyName=URLDecoder.decode(processKeyName, "utf-8");
		// Only configs of this process whose valid flag is true match, which hides records removed
		// by delete.
		Specification<WfConfigEntity> spec=new Specification<WfConfigEntity>(){
			@Override
			public Predicate toPredicate(Root<WfConfigEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				 List<Predicate> list = new ArrayList<Predicate>();
				 list.add(cb.equal(root.get("processKey").as(String.class), processKey ));
				 list.add(cb.equal(root.get("valid").as(Boolean.class), true));
				return cb.and(list.toArray(new Predicate[0]));
			}
			
		};
		// Any paging from the request is overridden: 20 rows, sorted by sortno ascending.
		page.setRows(20);
		page.setOrder("asc");
		page.setSort("sortno");
		Page<WfConfigEntity> userPage = queryService.findAll(spec, toPageRequest(page), WfConfigEntity.class);
		// getSize is the page capacity, not the number of rows found, so an empty page still
		// yields an empty list attribute.
		if(userPage.getSize()>0){
			List<WfConfigVo> list=new ArrayList<WfConfigVo>();
			List<WfConfigEntity> wflist=userPage.getContent();
			for(int i=0;i<wflist.size();i++){
				WfConfigVo vo=new WfConfigVo();
				WfConfigEntity wf=wflist.get(i);
				if(wf!=null){
				vo.setId(wf.getId());
				vo.setName(wf.getTaskName());
				vo.setTaskKey(wf.getTaskKey());
				List<WfConfigStepEntity> steps=((DefaultSecurityMgr)securityMgr).getWfConfigStepService().findByProcessKeyAndTaskKey(processKey, wf.getTaskKey());
				String nname="";
				String ynname="";
				if(steps.size()>0){
					for(WfConfigStepEntity wfstep:steps){
						if(wfstep.getSfmr()){
							ynname+=wfstep.getNextTaskName()+",";
						}
						nname+=wfstep.getNextTaskName()+",";
					}
				}
				// Rule "1" shows as "单人"; any other value shows as "全部".
				if(wf.getBlgz().equals("1")){
					vo.setBlgz("单人");
				}else{
					vo.setBlgz("全部");
				}
				// ynextName holds only default next steps, while nextName holds all of them, each
				// with its trailing comma removed.
				if(!StringUtils.isEmpty(ynname)){
					vo.setYnextName(ynname.substring(0, ynname.length()-1));
				}
				if(!StringUtils.isEmpty(nname)){
					vo.setNextName(nname.substring(0, nname.length()-1));
				}
				list.add(vo);
				}
			}
			model.addAttribute("list", list);
		}
		model.addAttribute("processKey", processKey);
		model.addAttribute("processKeyName", processKeyName);
		getMenuPath(request, model, menuId);
		return "aman/nodeMain";
	}
	
	/**
	 * 删除节点配置，逻辑删除
	 * @param ids
	 * @return
	 * @throws JsonProcessingException
	 */
	@RequestMapping("delete")
	@ResponseBody
	@BizLog(BizLog.LogType.DELETE)
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException{
		// For each id, the config is marked invalid and saved, then its three handler maps and its
		// step map are cleared by passing null. The row itself stays in the table.
		WebJsonResult wr=success();
		for(String str:ids){
			WfConfigEntity entity=((DefaultSecurityMgr)securityMgr).getWfConfigService().findOne(str);
			entity.setValid(false);
			entity=((DefaultSecurityMgr)securityMgr).getWfConfigService().save(entity);
			((DefaultSecurityMgr)securityMgr).getWfConfigClrService().saveWfConfigOrgMap(entity, null);
			((DefaultSecurityMgr)securityMgr).getWfConfigClrService().saveWfConfigRoleMap(entity, null);
			((DefaultSecurityMgr)securityMgr).getWfConfigClrService().saveWfConfigUserMap(entity, null);
			((DefaultSecurityMgr)securityMgr).getWfConfigStepService().saveWfConfigStepMap(entity, null);
		}
		return wr;
	}
}
