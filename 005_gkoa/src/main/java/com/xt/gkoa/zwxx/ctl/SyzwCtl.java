/*
 * Serves /syzw/main, a paged list of ZwEntity rows the current user may see. A JPA Specification
 * keeps only rows for which a DataPermEntity row ties the entity id to the current user with text2
 * "ready" and dataType "zw". QueryService returns one page of these rows. Each row is copied into
 * a ZwVo, which gets a workflow step name as status, a short title and a type label. The list,
 * paging info and a sort flag are put into the model for the view "zwxx/syzw/main".
 */
package com.xt.gkoa.zwxx.ctl;

import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.opinion.service.OpinionService;
import com.xt.gkoa.qbgl.service.QbService;
import com.xt.gkoa.zwxx.entity.ZwEntity;
import com.xt.gkoa.zwxx.service.impl.ZwServiceImpl;
import com.xt.gkoa.zwxx.vo.ZwVo;
import com.dalvatia.core.anon.auth.RequiresPermissions;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.data.entity.DataPermEntity;
import com.dalvatia.sec.utils.SecUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * @ClassName: SyzwCtl 
 */
@Controller
@RequestMapping("/syzw")
public class SyzwCtl extends BaseWebCtl{
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private  WorkFlowEngineClient wfClient;
	@Autowired
	private QbService qbService;
	@Autowired
	private ZwServiceImpl zwService;
	@Autowired
	private AccessoryService accessoryService;
	@Autowired
	private OpinionService opinionService;

	@RequestMapping("/main")
	@RequiresPermissions("syzw:main")
	public String main(SimplePageRequest page,Model model) {
		Specification<ZwEntity> spec = new Specification<ZwEntity>() {
		// Read once when main builds the specification, so toPredicate uses this request's user
		// even if the query runs the predicate later.
		final String uid = SecUtils.getCurrUser().getId();
		@Override
		public Predicate toPredicate(Root<ZwEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
			List<Predicate> list = new ArrayList<Predicate>();
			// This is a correlated EXISTS, so an entity matched by several permission rows still
			// appears only once in the page.
			Subquery<DataPermEntity> subquery = query.subquery(DataPermEntity.class);
			Root<DataPermEntity> dpRoot = subquery.from(DataPermEntity.class);
			subquery.select(dpRoot);
			List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
			// Links the subquery to the outer row by comparing the entity id with busskey, both as
			// strings.
			subQueryPredicates.add(cb.equal(root.get("id").as(String.class), dpRoot.get("busskey")
					.as(String.class)));
			subQueryPredicates.add(cb.equal(dpRoot.get("userId").as(String.class), uid));
			subQueryPredicates.add(cb.equal(dpRoot.get("text2").as(String.class), "ready"));
			subQueryPredicates.add(cb.equal(dpRoot.get("dataType").as(String.class), "zw"));
			subquery.where(subQueryPredicates.toArray(new Predicate[0]));
			list.add(cb.exists(subquery));
			return cb.and(list.toArray(new Predicate[0]));
		}
		  
      }; 
        // The inherited toPageRequest turns the request's paging and sort fields into the page
        // request.
        Page<ZwEntity> list =query.findAll(spec, toPageRequest(page), ZwEntity.class);
        
       List<ZwVo> voList=new ArrayList<ZwVo>();
        for(ZwEntity entity:list){
        	ZwVo vo=new ZwVo();
        	// Makes one workflow lookup per row, so a page of N entities costs N calls, and the
        	// second argument is null.
        	List<WorkItem> wlist = wfClient.queryWorkItemInfo(entity.getId(), null);
        	if(entity!=null){
				// Copies every property with a matching name from the entity to the ZwVo before
				// the derived fields are filled in.
				BeanUtils.copyProperties(entity, vo);
				if(wlist!=null&&wlist.size()>0){
					// Only the first work item's step name is used. With no work items, status
					// keeps whatever value copyProperties set.
					vo.setStatus(wlist.get(0).getStepName());
					}
				// A 12-character title becomes its first 10 characters plus "...", 13 in all. A
				// title of 10 characters or fewer is used unchanged.
				if(vo.getTitle().length()>10){
					vo.setCxtitle(vo.getTitle().substring(0, 10)+"...");
				}else{
					vo.setCxtitle(vo.getTitle());
				}
				// Only type "0" and type "1" get a label. Any other value, including null, leaves
				// typename unset.
				if(vo.getType()!=null&&vo.getType().equals("0")){
					vo.setTypename("简报");
				}else if(vo.getType()!=null&&vo.getType().equals("1")){
					vo.setTypename("专报");
				}
				voList.add(vo);
			}
		
        }
	  model.addAttribute("list", voList);
      putPageInfo(model, page, list);
	  // The comparison is case-sensitive, so "desc" gives flag 0 and any other value, such as
	  // "DESC" or "asc", gives 1.
	  if(page.getOrder().equals("desc")){
		  model.addAttribute("flag", 0);
	  }else{
		  model.addAttribute("flag", 1);
	  }
		return "zwxx/syzw/main";
	}
		
}
