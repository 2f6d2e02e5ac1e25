/*
 * Serves /ver/main, a paged list of FileLableEntity records with opstatus 1 whose userid is the
 * current user's id. Matching records are copied straight into FileLableVo objects; no FileEntity
 * lookups are made, so only each record's own properties reach the view. The page uses the
 * wdgl/wddp/bzwd/main view, like FileLableCtl, but puts no filter object or menu path into the
 * model.
 */
package com.xt.gkoa.wdgl.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.wdgl.entity.FileLableEntity;
import com.xt.gkoa.wdgl.service.FileLableService;
import com.xt.gkoa.wdgl.vo.FileLableVo;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.utils.SecUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 类名称：FileVerCtl
 */
@Controller
@RequestMapping(value = "/ver")
public class FileVerCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private FileLableService fileLableService;

	/**
	 * 文档管理页面跳转-主页面
	 * 
	 * @param page
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/main")
	public String main(SimplePageRequest page, Model model) {

		// Read once and declared final so the anonymous specification can capture it. No admin
		// exemption applies here, and the owner check is on userid rather than addUser.
		final String uid = SecUtils.getCurrUser().getId();
		Specification<FileLableEntity> spec = new Specification<FileLableEntity>() {
			@Override
			public Predicate toPredicate(Root<FileLableEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();

				list.add(cb.equal(root.get("opstatus").as(String.class), "1"));
				list.add(cb.equal(root.get("userid").as(String.class), uid));

				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		Page<FileLableEntity> list = query.findAll(spec,
				toPageRequest(page), FileLableEntity.class);
		List<FileLableVo> vlist = new ArrayList<>();
		// Null entries in the page are skipped rather than added as empty VOs.
		for (FileLableEntity entity : list) {
			FileLableVo vo = new FileLableVo();
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);
				vlist.add(vo);
			}
		}
		model.addAttribute("list", vlist);
		putPageInfo(model, page, list);
		// flag carries the sort direction to the view: 0 for desc, 1 for any other order value.
		if (page.getOrder().equals("desc"))
			model.addAttribute("flag", 0);
		else
			model.addAttribute("flag", 1);
		return "wdgl/wddp/bzwd/main";
	}

}
