/*
 * Serves /bzwd/main, a paged list of labelled-document records (FileLableEntity) filtered by the
 * request's FileLableVo. A JPA Specification combines addDate bounds, opstatus 1, an owner check
 * for non-admin users and an EXISTS subquery that keeps only rows whose FileEntity is not deleted
 * and matches the name and status filters. QueryService runs it with the request's paging, and
 * each hit is copied into a FileLableVo and filled from its FileEntity with name, formatted size,
 * status, version and type. The list, the filter object, paging data, a sort flag and the menu
 * path go into the model for the wdgl/wddp/bzwd/main view.
 */
package com.xt.gkoa.wdgl.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.wdgl.entity.FileEntity;
import com.xt.gkoa.wdgl.entity.FileLableEntity;
import com.xt.gkoa.wdgl.service.FileLableService;
import com.xt.gkoa.wdgl.service.FileService;
import com.xt.gkoa.wdgl.vo.FileLableVo;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

/**
 * 标注文档管理Controller
 */
@Controller
@RequestMapping(value = "/bzwd")
public class FileLableCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private FileLableService fileLableService;
	@Autowired
	private FileService fileService;

	/**
	 * 标注文档管理页面跳转-主页面
	 * 
	 * @param page
	 * @param model
	 * @param fileLableVo
	 * @param menuId
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/main")
	public String main(SimplePageRequest page, final Model model,
			final FileLableVo fileLableVo,
			@RequestParam(value = "menuId", required = false) String menuId,
			HttpServletRequest request) {

		Specification<FileLableEntity> spec = new Specification<FileLableEntity>() {
			// Set when the specification is created, so every toPredicate call filters by the same
			// user.
			User user = SecUtils.getCurrUser();

			@Override
			public Predicate toPredicate(Root<FileLableEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// Built on each call rather than shared, because SimpleDateFormat holds mutable
				// parsing state and is not thread-safe.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Dates come in as yyyy-MM-dd. The appended time makes this bound the start of
				// that day. If parsing fails, nothing is listed.
				if (!StringUtils.isEmpty(fileLableVo.getAddTimeStart())) {
					String start = fileLableVo.getAddTimeStart() + " 00:00:00 ";
					Date data;
					try {
						data = formatter.parse(start);
						list.add(cb.greaterThanOrEqualTo(
								root.get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}

				}
				if (!StringUtils.isEmpty(fileLableVo.getAddTimeEnd())) {
					// The upper bound includes the given day up to 23:59:59. If parsing fails,
					// nothing is listed.
					String end = fileLableVo.getAddTimeEnd() + " 23:59:59 ";
					Date data;
					try {
						data = formatter.parse(end);
						list.add(cb.lessThanOrEqualTo(
								root.get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}

				}
				list.add(cb.equal(root.get("opstatus").as(String.class), "1"));

				// Users for whom isAdmin is true see records from every user; the addUser
				// condition applies only to the others.
				if (!isAdmin(user)) {
					list.add(cb.equal(root.get("addUser").as(String.class),
							user.getId()));//当前用户才能查到自己标注的文档
				}
				// 子查询关联主表
				Subquery<FileEntity> subquery = query
						.subquery(FileEntity.class);
				Root<FileEntity> dpRoot = subquery.from(FileEntity.class);
				subquery.select(dpRoot);

				List<Predicate> subQueryPredicates = new ArrayList<>();
				// Correlates the subquery with the outer row by matching FileEntity id to this
				// record's fileid, so the EXISTS check runs per record.
				subQueryPredicates.add(cb.equal(root.get("fileid").as(
						String.class), dpRoot.get("id").as(String.class)));

				// 排除已删除的文档
				subQueryPredicates.add(cb.notEqual(
						dpRoot.get("recordStatus").as(String.class), "9"));
				if (!StringUtils.isEmpty(fileLableVo.getFilename())) {
					// The search text and the file name are upper-cased; the text matches anywhere in the name.
					subQueryPredicates.add(cb.like(
							cb.upper(dpRoot.get("name").as(String.class)),
							"%" + fileLableVo.getFilename().toUpperCase()
									+ "%"));
				}
				// Only the values 1 and 0 filter by file status; any other non-empty value adds no
				// condition.
				if (!StringUtils.isEmpty(fileLableVo.getFilestatus())) {
					if ("1".equals(fileLableVo.getFilestatus())) {
						subQueryPredicates.add(cb.equal(dpRoot.get("status")
								.as(String.class), "1"));
					} else if ("0".equals(fileLableVo.getFilestatus())) {
						subQueryPredicates.add(cb.equal(dpRoot.get("status")
								.as(String.class), "0"));

					}
				}
				subquery.where(subQueryPredicates.toArray(new Predicate[0]));
				// A record whose file is missing, deleted, or fails the name or status filter is
				// dropped here.
				list.add(cb.exists(subquery));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};

		// Runs the specification with paging and sorting taken from the request.
		Page<FileLableEntity> list = query.findAll(spec,
				toPageRequest(page), FileLableEntity.class);
		List<FileLableVo> vlist = new ArrayList<>();
		for (FileLableEntity entity : list) {
			FileLableVo vo = new FileLableVo();
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);
				// One extra lookup per row. If the file is not found, the VO keeps only the copied
				// record fields and is still listed.
				FileEntity file = fileService.findOne(entity.getFileid());
				if (file != null) {
					vo.setFilename(file.getName());
					String size = "";
					// The stored size is either bytes or a number with a kb suffix in any case; kb
					// values are turned into bytes first.
					String filesize1 = file.getFilesize().toLowerCase();
					float filesizef = 0;
					if (filesize1.contains("kb")) {
						filesize1 = filesize1.replace("kb", "");
						filesizef = Float.parseFloat(filesize1) * 1024;
					} else {
						filesizef = Float.parseFloat(filesize1);
					}
					// Math.round on a float returns an int, so /10 gives whole KB and %10 the
					// tenths digit. For example, 1536 bytes is 1.5 KB, which times 10 rounds to 15
					// and becomes "1.5"; 2048 gives 20, so "2.0".
					size = Math.round((filesizef / 1024) * 10) / 10 + "."
							+ Math.round((filesizef / 1024) * 10) % 10;
					// Sizes below one KB show as 1KB. For example, 300 bytes gives "0.3", which
					// becomes "1".
					if (Float.parseFloat(size) < 1) {
						size = "1";
					} 
					vo.setFilesize(size + "KB");
					vo.setFilestatus(file.getStatus());
					vo.setVerid(file.getVerid());
					vo.setFiletype(file.getFiletype());
				}
				vlist.add(vo);
			}
		}
		model.addAttribute("list", vlist);
		model.addAttribute("fileLableVo", fileLableVo);
		putPageInfo(model, page, list);
		// flag gives the view the sort direction: 0 for desc, 1 for any other order value.
		if (page.getOrder().equals("desc"))
			model.addAttribute("flag", 0);
		else
			model.addAttribute("flag", 1);
		// menuId is optional and is passed on as received, possibly null.
		this.getMenuPath(request, model, menuId);
		return "wdgl/wddp/bzwd/main";
	}

}
