/*
 * Serves two endpoints under /db. main gets the current user's work items from the workflow client
 * and relabels one process name. It can also append the user's distribution records as synthetic
 * work items, then hands the combined list to the grsw/dbyl/main view. dblx answers a lookup query
 * with JSON: it keeps CodeEntity rows whose pcode is dblx and whose valid flag is not N, with an
 * optional case-insensitive text search.
 */
package com.xt.gkoa.wf.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.fwff.entity.FwffEntity;
import com.xt.gkoa.fwff.service.FwffService;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.code.entity.CodeEntity;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 待办已流
 *
 */
@Controller
@RequestMapping("/db")
public class DbylCtl extends BaseWebCtl {

	@Autowired
	private SecurityMgr securityMgr;
	
	@Autowired
	private QueryService queryService;
	
	@Autowired
	private WorkFlowEngineClient wfClient;

	@Autowired
	private FwffService fwffService;
	
	@RequestMapping("/main")
	public String portal(
			SimplePageRequest page,
			Model model,
			HttpServletRequest request,
			@RequestParam(value = "key", required = false) String key,
			@RequestParam(value = "menuId", required = false) String menuId){
	
		User user = securityMgr.getCurrUser();
		List<WorkItem> works = new ArrayList<WorkItem>();
		// 查询待办列表
		page.setPage(1);
		page.setRows(20);
		// The client fills works in place as an out-parameter and returns its count separately.
		Long count = wfClient.queryWorkItemInfo(user.getId(), key, 1, page.getRows(),page.getPage(),works);
		if(works!=null&&works.size()>0){
			for(WorkItem w:works){
				// Both process names end up as 建议提案, so the view shows a single label for them.
				if("建设提案".equals(w.getProcessName())||"建议提案".equals(w.getProcessName())){
					w.setProcessName("建议提案");
				}
			}
		}
		// Distribution records join the list only when no key is given or key is ff; any other key
		// leaves them out.
		if(StringUtils.isEmpty(key)||"ff".equals(key)){
			List<FwffEntity> fwlist = fwffService.findByReceiveid(user.getId());
			if(fwlist!=null&&fwlist.size()>0){
				count+=fwlist.size();
				for(FwffEntity fw : fwlist){
					// Only process name, sender name, send time and step name are set; every other
					// WorkItem field keeps its default.
					WorkItem w = new WorkItem();
					w.setProcessName("分发");
					w.setSenderName(fw.getSendusername());
					w.setSenderTime(fw.getSenddate());
					w.setStepName("阅收办理");
					works.add(w);
				}
			}
		}

		model.addAttribute("list", works);
		model.addAttribute("key", key);
		getMenuPath(request, model, menuId);

		return "grsw/dbyl/main";
	}
	
	@RequestMapping("/dblx")
	@ResponseBody
	public JSONArray dblx(
			@RequestParam(value = "q", required = false) String q ,
			SimplePageRequest page){
	
		Specification<CodeEntity> spec = new Specification<CodeEntity>() {
			@Override
			public Predicate toPredicate(Root<CodeEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				if(!StringUtils.isEmpty(q)){
					// Both sides are uppercased, so q of ab matches a text of xAbx through the
					// pattern %AB%.
					list.add(cb.like(cb.upper(root.get("text").as(String.class)),
							"%" + q.toUpperCase() + "%"));
				}
				list.add(cb.equal(cb.upper(root.get("pcode").as(String.class)), "dblx".toUpperCase()));
				// Because of the uppercasing, both N and n are excluded; in SQL a NULL valid also
				// fails the inequality and drops out.
				list.add(cb.notEqual(cb.upper(root.get("valid").as(String.class)), "N".toUpperCase()));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		Page<CodeEntity> codespage = queryService.findAll(spec,
				null, CodeEntity.class);
		
		List<CodeEntity> voList = new ArrayList<CodeEntity>();
		// Null entries from the page are skipped before the entities are copied into the JSON
		// array.
		for(CodeEntity codeEntity : codespage) {
			if(codeEntity != null){
				voList.add(codeEntity);
			}
		}
		JSONArray array = new JSONArray();
		array.addAll(voList);
		return  array;
	}
	
}
