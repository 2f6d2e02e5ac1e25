/*
 * Spring MVC controller for a tree of dictionary entries linked by pid, where top-level entries
 * have pid "00". The main and view pages show valid entries sorted ascending by sortno, for the
 * top level and for one parent's children. JSON endpoints list children, save entries and delete
 * entries with their descendants, and the tree endpoint returns one level of nodes per request.
 * Lookups and writes go through securityMgr.codeService(). The pages query through the inherited
 * query object, while list uses queryService.
 */
package com.xt.gkoa.code.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.common.BaseWebCtl;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.code.entity.Code;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.code.entity.CodeEntity;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

@Controller
@RequestMapping("/code")
public class CodeCtl extends BaseWebCtl{

	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService queryService;
	
	/**
	 * The same static node is returned on each first tree request, so any change made to it would
	 * show in every later response.
	 */
	public static final NodeVo CODEVO_ROOT;
	static{
		CODEVO_ROOT = new NodeVo("00", "系统字典库", false, null, "closed", null);
		Map<String, String> attr = new HashMap<String, String>();
		attr.put("leaf", "false");
		CODEVO_ROOT.setAttributes(attr);
	}
	
	/**
	 * Virtual dictionary root whose id and code "00" match the pid that top-level entries carry.
	 */
	public static final Code CODE_ROOT;
	static{
		CODE_ROOT = new CodeEntity();//code 虚拟根节点
		CODE_ROOT.setId("00");
		CODE_ROOT.setCode("00");
		CODE_ROOT.setText("系统字典库");
		CODE_ROOT.setLeaf(false);
	}
	
	//当前模块入口
	@RequestMapping("/main")
	public String main(Model model, SimplePageRequest page, @RequestParam(value="menuId", required=false)String menuId,@RequestParam(value="pname", required=false) String pname,HttpServletRequest request) {
		
		// Keeps valid entries with pid "00", optionally narrowed by a LIKE on text. pname is used
		// as the pattern exactly as given, so without % or _ it matches only identical text.
		Specification<CodeEntity> spec = new Specification<CodeEntity>(){
			@Override
			public Predicate toPredicate(Root<CodeEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<>();
				if (!StringUtils.isEmpty(pname)) {
					list.add(cb.like(root.get("text").as(String.class), pname));
				}
				list.add(cb.equal(root.get("pid").as(String.class), "00"));
				list.add(cb.equal(root.get("valid").as(Boolean.class), true));
				return cb.and(list.toArray(new Predicate[0]));
			}
			
		};
		// Sorting is forced to ascending sortno whatever the request asked for.
		page.setOrder("asc");
		page.setSort("sortno");
		Page<CodeEntity> list= query.findAll(spec, toPageRequest(page),CodeEntity.class);
		
		// Copies the page content into a plain list for the view, while the Page itself still goes
		// to putPageInfo for the paging data.
		List<CodeEntity> volist = new ArrayList<CodeEntity>();
		
		for (CodeEntity entity : list) {
			volist.add(entity);
		}
		model.addAttribute("pname", pname);
		model.addAttribute("list", volist);
		putPageInfo(model, page, list);
		// flag is 0 when the order is descending and 1 otherwise.
		if(page.getOrder().equals("desc"))
			model.addAttribute("flag", 0);
		else
			model.addAttribute("flag", 1);
		getMenuPath(request, model, menuId);
		return "code/nmain";
	}
	//打开子字典项集合页面
	@RequestMapping("/view")
	public String view(Model model, SimplePageRequest page, @RequestParam(value="id",required=true)final String id,@RequestParam(value="menuId", required=false)String menuId,HttpServletRequest request){
		// Same filter and sorting as main, but for the valid children of the given id and without
		// a text search.
		Specification<CodeEntity> spec = new Specification<CodeEntity>(){
			@Override
			public Predicate toPredicate(Root<CodeEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<>();
				list.add(cb.equal(root.get("pid").as(String.class), id));
				list.add(cb.equal(root.get("valid").as(Boolean.class), true));
				return cb.and(list.toArray(new Predicate[0]));
			}
			
		};
		page.setOrder("asc");
		page.setSort("sortno");
		Page<CodeEntity> list= query.findAll(spec, toPageRequest(page),CodeEntity.class);
		
		List<CodeEntity> volist = new ArrayList<CodeEntity>();
		
		for (CodeEntity entity : list) {
			volist.add(entity);
		}
		model.addAttribute("list", volist);
		model.addAttribute("pid", id);
		putPageInfo(model, page, list);
		if(page.getOrder().equals("desc"))
			model.addAttribute("flag", 0);
		else
			model.addAttribute("flag", 1);
		getMenuPath(request, model, menuId);
		return "code/view";
	}
	//增加字典项
	@RequestMapping("/add")
	public String add(Model model,String pid){
		CodeEntity codeEntity =new CodeEntity();
		codeEntity.setPid(pid);
		// pid "00" gets parent code "00", an empty pid leaves the parent code unset, and any other
		// pid is looked up so its code is copied. A new child therefore carries both its parent's
		// id and its parent's code.
		if("00".equals(pid) || StringUtils.isEmpty(pid)){
			if("00".equals(pid)){
				codeEntity.setPcode("00");
			}
		}else{
			CodeEntity co=(CodeEntity)securityMgr.codeService().findOne(pid);
			// The parent code is copied only when the lookup result passes the isEmpty check.
			if(!StringUtils.isEmpty(co)){
				codeEntity.setPcode(co.getCode());
			}
		}
		model.addAttribute("codeEntity",codeEntity);
		return "code/ndetail";
	}
	//编辑当前节点
	@RequestMapping("/edit")
	public String edit(@RequestParam(value="id", required=false)String id,Model model){
		// Without an id, the detail view gets no codeEntity attribute and opens empty.
		if(!StringUtils.isEmpty(id)){
			CodeEntity codeEntity =(CodeEntity)securityMgr.codeService().findOne(id);
			model.addAttribute("codeEntity",codeEntity);
		}
		return "code/ndetail";
	}
	//删除字典项及其子项
	@RequestMapping("delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids")String[] ids)throws JsonProcessingException{
		// When the service returns a message, it is reported at once and no children are touched;
		// only a null result goes on to the children.
		String ret = securityMgr.codeService().delete(ids);
		if(ret != null){
			return error(ret);
		}
		// Children are looked up after their parent is deleted and removed one id per call,
		// each together with its own descendants.
		for(String id:ids){
			List list = securityMgr.codeService().findByPid(id);
			if(list.size()>0){
				for(int i=0;i<list.size();i++){
					delete(new String[]{((CodeEntity)list.get(i)).getId()});
				}
			}
		}
		return ret == null ? success() : error(ret);
	}
	//获得子字典项集合
	@RequestMapping("list")
	@ResponseBody
	public Page<CodeEntity> list(Model model,@RequestParam("pid")final  String pid,SimplePageRequest page){
		// Unlike main and view, this returns invalid entries too and keeps the request's own
		// sorting.
		Specification<CodeEntity> spec = new Specification<CodeEntity>(){

			@Override
			public Predicate toPredicate(Root<CodeEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<>();
				list.add(cb.equal(root.get("pid").as(String.class), pid));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		Page<CodeEntity> userPage = queryService .findAll(spec,
				toPageRequest(page), CodeEntity.class);
		return userPage;
	}
	//添加/修改 保存字典数据
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(CodeEntity vo){
		WebJsonResult wr = success();
		// Branch choice by example: an empty id with pid "00" saves a non-leaf top-level entry. An
		// empty id with pid "A1" saves a leaf child. Any non-empty id updates the stored record.
		// An empty id with an empty pid fails with a message and saves nothing.
		CodeEntity code = null;
		//处理新增根节点操作的情况
		if(StringUtils.isEmpty(vo.getId()) && "00".equals(vo.getPid())){
			code = vo;
			code.setLeaf(false);
			code.setValid(true);
		//处理新增子节点到操作的情况
		}else if(StringUtils.isEmpty(vo.getId()) && !StringUtils.isEmpty(vo.getPid()) 
				&& !"00".equals(vo.getPid())){
			code = vo;
			code.setLeaf(true);
			code.setValid(true);
		}else if(!StringUtils.isEmpty(vo.getId())){
			// Only text, code and sortno are copied onto the stored record, so leaf, valid, pid
			// and pcode sent from the form are ignored on edit.
			code  = (CodeEntity) securityMgr.codeService().findOne(vo.getId());
			code.setText(vo.getText());
			code.setCode(vo.getCode());
			code.setSortno(vo.getSortno());
		}else{
			wr.setSuccess(false);
			wr.setMessage("保存字典数据异常!");
		}

		// code stays null only in the failure branch, the one case where nothing is written.
		if(code != null){
			securityMgr.codeService().save(code);
		}
		
		return wr;
	}
	//字典树节点数据
	@RequestMapping("/tree")
	public @ResponseBody List<NodeVo> tree(@RequestParam(value="id",required=false)String id,@RequestParam(value="root",required=false)String root){
		List<NodeVo> codeVos = null;
		// Only root "true" with no id yields the virtual root. root "true" with an id falls
		// through to a normal child lookup, and a missing id without root "true" asks for children
		// of a null pid.
		if("true".equals(root) && id == null){
			codeVos = Collections.singletonList(CODEVO_ROOT);
		}else{//通过树形列表，用户点击相应节点，查询其相应数据
			codeVos = new ArrayList<NodeVo>();
			List<Code> codes = securityMgr.codeService().findValidCodesByPid(id);
			if(codes!=null){
				for(Code m : codes){
					NodeVo nv = new NodeVo();
					
					nv.setId(m.getId());//ID
					nv.setText(m.getText());
					// The parent field holds the parent's code (pcode), not its id.
					nv.setParent(m.getPcode());
					
					// Leaves are sent open and other entries closed, so only non-leaf nodes are
					// offered for expansion; the leaf flag also goes out as the string "true" or
					// "false" in attributes.
					if(m.getLeaf()){//叶子节点为open，非叶子节点为closed
						nv.setState("open");
					}else{
						nv.setState("closed");
					}

					Map<String,String> attr = new HashMap<String,String>();
					attr.put("leaf", String.valueOf(m.getLeaf()));
					
					nv.setAttributes(attr);
					codeVos.add(nv);
				}
			}
		}
		return codeVos;
	}
}
