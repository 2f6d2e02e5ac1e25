/*
 * Serves the logged-in user's personal contact book: a paged list with name and group filters, the
 * add and edit form, saving, and logical deletion. Every lookup by id goes through findOwnTxl,
 * which returns null unless the stored contact's userid equals the session user's id, so edit,
 * save and delete act only on the caller's own rows. The list query also pins userid to the
 * session user and hides rows whose recordStatus is "9". The group dropdowns are filled from
 * ZmService, keyed by the same user id.
 */
package com.xt.gkoa.txl.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.zm.entity.ZmEntity;
import com.xt.gkoa.grsw.zm.service.ZmService;
import com.xt.gkoa.txl.entity.TxlEntity;
import com.xt.gkoa.txl.service.TxlService;
import com.xt.gkoa.txl.vo.TxlVo;
import com.dalvatia.core.anon.BizLog;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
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

@Controller
@RequestMapping("/txl")
public class TxlCtl extends BaseWebCtl {

	//	用户权限管理类
	@Autowired
	private SecurityMgr securitymgr;
	//	开启分页查询服务
	@Autowired
	private QueryService query;
	//	用户通讯录业务逻辑类
	@Autowired
	private TxlService txl;
//	组名业务逻辑类
	@Autowired
	private ZmService zms;
	@Autowired
	private AccessoryService accessorys;
	
	/**
	 * @param page
	 *@param model
	 *@param vo
	 *@param request
	 *@param menuId
	 *@param lxrname
	 *@param zmids
	 *@说明: 通讯录联系人的查询
	 */
	@RequestMapping("/main")
	public String main(SimplePageRequest page, Model model, TxlVo vo, HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "lxrname", required = false) String lxrname,
			@RequestParam(value = "zmids", required = false) String zmids) {
		// Sorting is fixed to ascending sortno, whatever order and sort the request bound into
		// page.
		page.setOrder("asc");
		page.setSort("sortno");
		Specification<TxlEntity> spec = new Specification<TxlEntity>() {
			// The user id is read once, when the specification is built, and not each time
			// toPredicate runs.
			final String uid = SecUtils.getCurrUser().getId();

			@Override
			public Predicate toPredicate(Root<TxlEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// 模糊查询
				if (!StringUtils.isEmpty(lxrname)) {
					// This is a case-insensitive substring match because both the column and the
					// term are upper-cased; for example, lxrname "li" becomes the pattern %LI%.
					// The term is not escaped, so any % or _ in it acts as a LIKE wildcard.
					list.add(cb.like(cb.upper(root.get("name").as(String.class)),
							new StringBuilder("%").append(lxrname.toUpperCase()).append("%").toString()));
				}
				//根据分组id进行查询
				if (!StringUtils.isEmpty(zmids)) {
					// zmids is compared by equality as one group id; it is not split into several
					// ids.
					list.add(cb.equal((root.get("zmid").as(String.class)), zmids));
				}
				// 排除已逻辑删除的记录
				list.add(cb.notEqual(root.get("recordStatus").as(String.class), "9"));
				// This ownership predicate is always added, so the final AND is never empty and
				// never returns other users' contacts.
				list.add(cb.equal(root.get("userid").as(String.class), uid));
				return cb.and(list.toArray(new Predicate[] {}));
			}
		};
//		通讯录实体分页数据
		Page<TxlEntity> list = query.findAll(spec, this.toPageRequest(page),TxlEntity.class);
		// Each entity is copied into a TxlVo by matching property names. Null rows are skipped, so
		// the vo list can be shorter than the page content.
		List<TxlVo> vos = new ArrayList<TxlVo>();
		for (TxlEntity en : list) {
			TxlVo v = new TxlVo();
			if (en != null) {
				BeanUtils.copyProperties(en, v);
				vos.add(v);
			}
		}
		// The search values are sent back so the form shows what was searched.
		model.addAttribute("txlList", vos);
		model.addAttribute("lxrname", lxrname);
		model.addAttribute("zmid", zmids);
		//获取当前用户名下的组名
//		根据用户id查询全部组名实体数据
		User user = securitymgr.getCurrUser();
		List<ZmEntity> zmlist = zms.findByUid(user.getId());
		//添加属性通讯录分组list
		model.addAttribute("zmlist", zmlist);
		// The pager data comes from the query result, not from the converted vo list.
		putPageInfo(model, page, list);
		// flag tells the view the current direction: 0 for desc, 1 for anything else.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		getMenuPath(request, model, menuId);
		return "grsw/mytxl/main";
	}

	/**
	 * @param model
	 * @return 返回页面
	 * @对通讯录页面的跳转
	 */
	@RequestMapping("/add")
	@BizLog(BizLog.LogType.ADD)
	public String add(Model model) {
		// The new-contact form gets only the user's groups and no txl attribute, so it opens
		// empty.
		User user = securitymgr.getCurrUser();
		List<ZmEntity> list = zms.findByUid(user.getId());
		model.addAttribute("zmlist", list);
		return "grsw/mytxl/detail";
	}

	/**
	 * @param model
	 * @param id
	 * @return 返回页面
	 * @对通讯录页面的跳转
	 */
	@RequestMapping("/edit")
	public String edit(Model model,@RequestParam(value = "id", required = false) String id) {
		// findOwnTxl returns null both for an unknown id and for another user's contact, so both
		// cases fail here with the same message.
		TxlEntity txl01 = findOwnTxl(id);
		Assert.notNull(txl01, "未找到联系人：" + id);
		User user = securitymgr.getCurrUser();
		List<ZmEntity> list = zms.findByUid(user.getId());
		model.addAttribute("zmlist", list);
		model.addAttribute("txl", txl01);
		return "grsw/mytxl/detail";
	}

	/**
	 * @param tx
	 * @param model
	 * @return 增加或修改联系人
	 */
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult addlxr(TxlEntity tx, Model model) {
		// A non-empty id means an update. The stored row is loaded and the listed fields are
		// copied onto it; fields that are not copied keep their stored values.
		if (!StringUtils.isEmpty(tx.getId())) {
			TxlEntity te = findOwnTxl(tx.getId());
			Assert.notNull(te, "未找到联系人：" + tx.getId());
			te.setId(tx.getId());
			te.setName(tx.getName());
			te.setOrgid(tx.getOrgid());
			te.setOrgname(tx.getOrgname());
			te.setTel(tx.getTel());
			te.setMobile(tx.getMobile());
			te.setEmail(tx.getEmail());
			te.setZmid(tx.getZmid());
			tx.setUserid(SecUtils.getCurrUser().getId());
			te.setSortno(tx.getSortno());
			// The loaded entity te is saved, not the bound request object.
			txl.save(te);
		} else {
			//获取当前用户的ID
			tx.setUserid(SecUtils.getCurrUser().getId());
			// For a new contact, the owner always comes from the session, replacing any userid
			// sent with the form.
			txl.save(tx);
		}
		WebJsonResult wr = success();
		return wr;
	}

	/**
	 * @param ids
	 * @return 根据相对应的联系人id进行删除
	 * @throws JsonProcessingException
	 */
	@RequestMapping("/delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam(value = "ids", required = false) String[] ids)
			throws JsonProcessingException {
//			往界面传值
		WebJsonResult wr = success();
//		循环删除几天联系人
		for (String str : ids) {
			//对通讯录的主键进行空判断
			Assert.notBlank(str,"通讯录主键不能为空！");
//			返回一个联系人实体
			 TxlEntity txl01 = findOwnTxl(str);
			//判断主键对应的联系人id
			 if (txl01 != null && !StringUtils.isEmpty(txl01.getId())) {
//				 执行删除，逻辑删除
				 txl.logicDelete(txl01.getId());
			} else {
				// A missing or foreign id marks the whole result as failed, but the loop goes on,
				// so the other ids in the same request are still deleted.
				wr.setSuccess(false);
				wr.setMessage("删除失败");
			}
		}
		// The result is only a success if every id was found and owned by the caller.
		return wr;
	}

	/**
	 * @param id
	 * @return 当前用户名下的联系人，不存在或不属于当前用户时返回null
	 */
	private TxlEntity findOwnTxl(String id) {
		// The contact is loaded by primary key, then checked for ownership against the session
		// user.
		TxlEntity en = txl.findOne(id);
		// A null userid on the stored row also fails the equals check, so that row counts as not
		// owned.
		if (en == null || !SecUtils.getCurrUser().getId().equals(en.getUserid())) {
			return null;
		}
		return en;
	}

}
