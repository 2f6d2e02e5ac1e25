/*
 * Serves /czwd/main, a paged list of document operation records (FileOpRemarkEntity) filtered by
 * the request's FileOpRemarkVo. Its specification requires status 1, optional start and end bounds
 * on addDate, and an owner check unless the user is an admin. An EXISTS subquery keeps only
 * records whose FileEntity is not deleted and matches the name and status filters. Each hit
 * becomes a FileOpRemarkVo with the file's name, a KB size, status and version, and the model
 * feeds the wdgl/wddp/czwd/main view with the filter, paging data, a sort flag and the menu path.
 */
package com.xt.gkoa.wdgl.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.wdgl.entity.FileEntity;
import com.xt.gkoa.wdgl.entity.FileOpRemarkEntity;
import com.xt.gkoa.wdgl.service.FileLableService;
import com.xt.gkoa.wdgl.service.FileService;
import com.xt.gkoa.wdgl.vo.FileOpRemarkVo;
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
 * 操作文档管理Controller
 */
@Controller
@RequestMapping(value = "/czwd")
public class FileOpRemarkCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private FileLableService fileLableService;
	@Autowired
	private FileService fileService;

	/**
	 * 操作文档管理页面跳转-主页面
	 * 
	 * @param page
	 * @param model
	 * @param opvo
	 * @param menuId
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/main")
	public String main(SimplePageRequest page, final Model model,
			final FileOpRemarkVo opvo,
			@RequestParam(value = "menuId", required = false) String menuId,
			HttpServletRequest request) {

		Specification<FileOpRemarkEntity> spec = new Specification<FileOpRemarkEntity>() {
			// Captured when the specification is created, so all predicate building in this
			// request uses one user.
			User user = SecUtils.getCurrUser();

			@Override
			public Predicate toPredicate(Root<FileOpRemarkEntity> root,
					CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// A fresh formatter per call, since SimpleDateFormat is not safe to share across
				// threads.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Expects yyyy-MM-dd. The appended time starts the bound at midnight, and a value
				// that fails to parse lists nothing.
				if (!StringUtils.isEmpty(opvo.getAddTimeStart())) {
					String start = opvo.getAddTimeStart() + " 00:00:00 ";
					Date data;
					try {
						data = formatter.parse(start);
						list.add(cb.greaterThanOrEqualTo(
								root.get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}

				}
				if (!StringUtils.isEmpty(opvo.getAddTimeEnd())) {
					// The upper bound covers the whole given day up to 23:59:59. A value that
					// fails to parse lists nothing.
					String end = opvo.getAddTimeEnd() + " 23:59:59 ";
					Date data;
					try {
						data = formatter.parse(end);
						list.add(cb.lessThanOrEqualTo(
								root.get("addDate").as(Date.class), data));
					} catch (ParseException e) {
						list.add(cb.disjunction());
					}

				}
				list.add(cb.equal(root.get("status").as(String.class), "1"));

				// When isAdmin is true for the current user, records added by anyone are listed.
				if (!isAdmin(user)) {
					list.add(cb.equal(root.get("addUser").as(String.class),
							user.getId()));// 当前用户只能查到自己添加的记录
				}
				// 子查询关联主表
				Subquery<FileEntity> subquery = query
						.subquery(FileEntity.class);
				Root<FileEntity> dpRoot = subquery.from(FileEntity.class);
				subquery.select(dpRoot);

				List<Predicate> subQueryPredicates = new ArrayList<>();
				// Ties each outer record to its FileEntity by fileid, making the EXISTS below a
				// per-row check.
				subQueryPredicates.add(cb.equal(root.get("fileid").as(
						String.class), dpRoot.get("id").as(String.class)));

				// 排除已删除的文档
				subQueryPredicates.add(cb.notEqual(
						dpRoot.get("recordStatus").as(String.class), "9"));
				if (!StringUtils.isEmpty(opvo.getFilename())) {
					// Case-insensitive match: both the file name and the search text are
					// upper-cased, and the text may appear anywhere in the name.
					subQueryPredicates.add(cb.like(
							cb.upper(dpRoot.get("name").as(String.class)),
							"%" + opvo.getFilename().toUpperCase() + "%"));
				}
				// Values other than 1 and 0 leave the file status unfiltered.
				if (!StringUtils.isEmpty(opvo.getFilestatus())) {
					if ("1".equals(opvo.getFilestatus())) {
						subQueryPredicates.add(cb.equal(dpRoot.get("status")
								.as(String.class), "1"));
					} else if ("0".equals(opvo.getFilestatus())) {
						subQueryPredicates.add(cb.equal(dpRoot.get("status")
								.as(String.class), "0"));

					}
				}
				subquery.where(subQueryPredicates.toArray(new Predicate[0]));
				// Records whose file is missing, deleted or filtered out by name or status fail
				// this EXISTS and are not listed.
				list.add(cb.exists(subquery));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};

		Page<FileOpRemarkEntity> list = query.findAll(spec,
				toPageRequest(page), FileOpRemarkEntity.class);
		List<FileOpRemarkVo> vlist = new ArrayList<>();
		for (FileOpRemarkEntity entity : list) {
			FileOpRemarkVo vo = new FileOpRemarkVo();
			if (entity != null) {
				BeanUtils.copyProperties(entity, vo);
				// One lookup per listed record. A record whose file is not found is still listed,
				// carrying only its own copied fields.
				FileEntity file = fileService.findOne(entity.getFileid());
				if (file != null) {
					vo.setFilename(file.getName());
					String size = "";
					// Accepts bytes or a number with a kb suffix in any case, converted to bytes
					// before formatting.
					String filesize1 = file.getFilesize().toLowerCase();
					float filesizef = 0;
					if (filesize1.contains("kb")) {
						filesize1 = filesize1.replace("kb", "");
						filesizef = Float.parseFloat(filesize1) * 1024;
					} else {
						filesizef = Float.parseFloat(filesize1);
					}
					// Math.round returns an int, so /10 is whole KB and %10 is the tenths digit.
					// For example, 3072 bytes gives 30, so "3.0", and "2.5kb" is 2560 bytes, which
					// gives 25, so "2.5".
					size = Math.round((filesizef / 1024) * 10) / 10 + "."
							+ Math.round((filesizef / 1024) * 10) % 10;
					// Anything under one KB is shown as 1KB. For example, 100 bytes rounds to 1
					// tenth, "0.1", which becomes "1".
					if (Float.parseFloat(size) < 1) {
						size = "1";
					} 
					vo.setFilesize(size + "KB");
					vo.setFilestatus(file.getStatus());
					vo.setVerid(file.getVerid());
				}
				vlist.add(vo);
			}
		}
		model.addAttribute("list", vlist);
		model.addAttribute("opvo", opvo);
		putPageInfo(model, page, list);
		// flag is 0 when the requested order is desc and 1 for any other value, so the view can
		// show the current direction.
		if (page.getOrder().equals("desc"))
			model.addAttribute("flag", 0);
		else
			model.addAttribute("flag", 1);
		// The optional menuId goes on unchanged and may be null.
		this.getMenuPath(request, model, menuId);
		return "wdgl/wddp/czwd/main";
	}

}
