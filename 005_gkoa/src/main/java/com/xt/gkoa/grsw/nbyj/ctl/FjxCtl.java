/*
 * Serves the sender's outbox for internal mail: a filtered, paged list of the current user's sent
 * mails, plus detail, reply, forward and delete actions on one mail. The list builds a JPA
 * Specification from the optional title and date filters and some fixed conditions, then turns
 * each page entry into a MailVo with a short summary of receivers. Detail, reply, forward and
 * delete first check through isSender that the current user sent the mail. Otherwise they redirect
 * to the list, or skip that id in the case of delete. Reply and forward reuse maekMailinfo to
 * quote the original mail as HTML in the new body.
 */
package com.xt.gkoa.grsw.nbyj.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.nbyj.dao.MailDao;
import com.xt.gkoa.grsw.nbyj.entity.MailEntity;
import com.xt.gkoa.grsw.nbyj.entity.MailUserEntity;
import com.xt.gkoa.grsw.nbyj.service.MailService;
import com.xt.gkoa.grsw.nbyj.service.MailUserService;
import com.xt.gkoa.grsw.nbyj.vo.MailVo;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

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
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/fjx")
public class FjxCtl extends BaseWebCtl {
	/**
	 * Resolves user ids to display names for senders, recipients and copy users.
	 */
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private MailDao dao;
	@Autowired
	private MailService mailService;
	@Autowired
	private MailUserService mailUserService;
	@Autowired
	private AccessoryService accessoryService;

	@RequestMapping("/main")
	public String list(SimplePageRequest page, Model model, HttpServletRequest request,
			@RequestParam(value = "menuId", required = false) String menuId,
			@RequestParam(value = "title", required = false) String title,
			@RequestParam(value = "start", required = false) String start,
			@RequestParam(value = "stop", required = false) String stop) {

		// Read here so that the anonymous Specification, which runs later inside findAll, closes
		// over the current user's id.
		String uid = SecUtils.getCurrUser().getId();
		Specification<MailEntity> spec = new Specification<MailEntity>() {
			public Predicate toPredicate(Root<MailEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				// Case-insensitive substring match: both the column and the input are upper-cased
				// and the input is wrapped in %, so the title "re" matches "Report".
				if (!StringUtils.isEmpty(title)) {
					list.add(cb.like(cb.upper(root.get("title").<String>as(String.class)),
							new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));// 主题
				}
				// Filter dates arrive as yyyy-MM-dd, and a time is appended so that start counts
				// from midnight and stop runs through 23:59:59, which makes both bounds cover
				// whole days; DateFormat.parse(String) reads from the start, so the trailing space
				// does not make parsing fail.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (!StringUtils.isEmpty(start)) {
					try {
						list.add(cb.greaterThanOrEqualTo(root.get("sendDate").<Date>as(Date.class),
								formatter.parse(new StringBuilder(start).append(" 00:00:00 ").toString())));
					} catch (Exception e) {
						// A malformed date aborts the whole query with IllegalArgumentException
						// instead of dropping the filter.
						throw new IllegalArgumentException("开始日期格式不正确：" + start, e);
					}
				}
				if (!StringUtils.isEmpty(stop)) {
					try {
						list.add(cb.lessThanOrEqualTo(root.get("sendDate").<Date>as(Date.class),
								formatter.parse(new StringBuilder(stop).append(" 23:59:59 ").toString())));// 发送日期
																											// 最晚
					} catch (Exception e) {
						throw new IllegalArgumentException("结束日期格式不正确：" + stop, e);
					}
				}
				// The EXISTS subquery keeps only mails with at least one recipient row whose
				// mailid equals the mail's id, so a sent mail with no recipient or copy-user rows
				// is not listed.
				Subquery<MailUserEntity> subquery = query.subquery(MailUserEntity.class);
				list.add(cb.equal(root.get("status").<String>as(String.class), 2));// 查询条件一：已发送状态
				list.add(cb.equal(root.get("sendUser").<String>as(String.class), uid));// 查询条件二：发件人
				list.add(cb.equal(root.get("recordStatus").<String>as(String.class), "1"));// 查询条件三：是否删除
				Root<MailUserEntity> mu = subquery.from(MailUserEntity.class);
				subquery.select(mu);
				List<Predicate> list2 = new ArrayList<Predicate>();
				list2.add(cb.equal(root.get("id").<String>as(String.class), mu.get("mailid").as(String.class)));
				subquery.where(list2.toArray(new Predicate[] {}));
				list.add(cb.exists(subquery));

				return cb.and(list.toArray(new Predicate[] {}));
			}
		};
		Page<MailEntity> list = query.findAll(spec, toPageRequest(page), MailEntity.class);
		List<MailVo> voList = new ArrayList<MailVo>();
		for (MailEntity m : list) {
			StringBuffer receivesb = new StringBuffer();
			// Builds a summary of at most two names from the rows of both types, then adds "..."
			// if there are more; e.g. rows A, B, C give ",A,B...", which is trimmed to "A,B...".
			// The third name is looked up before the cutoff check runs.
			for (int i = 0; i < m.getMailuserid().size(); i++) {
				MailUserEntity mu = m.getMailuserid().get(i);
				String receive_name = securityMgr.userService().findById(mu.getReceiveUser()).getName();
				if (i >= 2) {
					receivesb.append("...");
					break;
				}
				receivesb.append(",").append(receive_name);
			}
			// Every name is appended with a leading comma, so only the first character needs
			// removing; an empty buffer is left as it is.
			if (receivesb.indexOf(",") == 0) {
				receivesb.deleteCharAt(0);
			}
			MailVo vo = new MailVo();
			BeanUtils.copyProperties(m, vo);
			vo.setReceiveUserName(receivesb.toString());
			voList.add(vo);
		}
		model.addAttribute("list", voList);
		model.addAttribute("title", title);
		model.addAttribute("start", start);
		model.addAttribute("stop", stop);
		// Passes the current sort direction to the view: 0 for "desc", 1 for anything else.
		if (page.getOrder().equals("desc")) {
			model.addAttribute("flag", 0);
		} else {
			model.addAttribute("flag", 1);
		}
		putPageInfo(model, page, list);
		getMenuPath(request, model, menuId);
		return "grsw/nbyj/fjx/main";
	}

	/**
	 * Shows one sent mail with separate recipient and copy-user name lists, plus its attachments.
	 */
	@RequestMapping("/detail")
	public String detail(Model model, @RequestParam("id") String id, HttpServletRequest request) {
		String uid = SecUtils.getCurrUser().getId();
		MailEntity mail = mailService.findOne(id);
		if (!isSender(mail, uid)) {
			return "redirect:/fjx/main";
		}
		MailVo vo = new MailVo();
		BeanUtils.copyProperties(mail, vo);
		// The sender's name comes from the current user's id, which isSender has already shown to
		// equal the mail's sender.
		String send_user_name = securityMgr.userService().findById(uid).getName();
		StringBuffer receivesb = new StringBuffer();
		StringBuffer ccsb = new StringBuffer();
		List<MailUserEntity> mulist = mail.getMailuserid();
		for (MailUserEntity mu : mulist) {
			String receive = securityMgr.userService().findById(mu.getReceiveUser()).getName();
			int status = mu.getType();
			// Type 1 rows are recipients; rows of any other type are listed as copy users.
			if (status == 1) {
				receivesb.append(",").append(receive);
			} else {
				ccsb.append(",").append(receive);
			}
		}
		if (receivesb.indexOf(",") == 0) {
			receivesb.deleteCharAt(0);
		}
		if (ccsb.indexOf(",") == 0) {
			ccsb.deleteCharAt(0);
		}
		vo.setReceiveUserName(receivesb.toString());
		vo.setCcUserName(ccsb.toString());
		vo.setSendUserName(send_user_name);
		// Attachments are linked to the mail by its id and the "nbyj" type tag, the same tag
		// FyjCtl.saveFile stores them under.
		List<AccessoryEntity> acc = accessoryService.queryBySsidAndSstype(id, "nbyj");
		model.addAttribute("mail", vo);
		model.addAttribute("acc", acc);
		getMenuPath(request, model, null);
		return "grsw/nbyj/fjx/detail";
	}

	/**
	 * Prepares a reply addressed to the original sender, which after the isSender check is always
	 * the current user, with a "回复:" title prefix and the original quoted in the body.
	 */
	@RequestMapping("/reply")
	public String reply(Model model, @RequestParam("id") String id, HttpServletRequest request) {
		MailEntity mail = mailService.findOne(id);
		if (!isSender(mail, SecUtils.getCurrUser().getId())) {
			return "redirect:/fjx/main";
		}
		String receive_user = mail.getSendUser();
		String receive_user_name = securityMgr.userService().findById(receive_user).getName();
		MailVo vo = new MailVo();
		BeanUtils.copyProperties(mail, vo);
		vo.setTitle(new StringBuilder("回复:").append(mail.getTitle()).toString());
		vo.setContent(maekMailinfo(mail));
		vo.setReceiveUser(receive_user);
		vo.setReceiveUserName(receive_user_name);
		model.addAttribute("mail", vo);
		getMenuPath(request, model, null);
		return "grsw/nbyj/fjx/reply";
	}

	/**
	 * Works like reply but leaves the recipients unset, and also hands the original attachments to
	 * the view.
	 */
	@RequestMapping("/forward")
	public String forward(Model model, @RequestParam("id") String id, HttpServletRequest request) {
		MailEntity mail = mailService.findOne(id);
		if (!isSender(mail, SecUtils.getCurrUser().getId())) {
			return "redirect:/fjx/main";
		}
		MailVo vo = new MailVo();
		BeanUtils.copyProperties(mail, vo);
		vo.setTitle(new StringBuilder("转发:").append(mail.getTitle()).toString());
		vo.setContent(maekMailinfo(mail));
		List<AccessoryEntity> acc = accessoryService.queryBySsidAndSstype(id, "nbyj");
		model.addAttribute("mail", vo);
		model.addAttribute("acc", acc);
		getMenuPath(request, model, null);
		return "grsw/nbyj/fjx/forward";
	}

	/**
	 * Renders the original mail as an HTML quote block: two blank paragraphs and a divider, then
	 * sender, send time, recipients, copy users and title, then the content, with null shown as
	 * empty. Receivers are split by type as in detail.
	 */
	public String maekMailinfo(MailEntity mail) {

		List<MailUserEntity> mulist = mail.getMailuserid();
		StringBuffer receivesb = new StringBuffer();
		StringBuffer ccsb = new StringBuffer();
		for (MailUserEntity mu : mulist) {
			String receive = securityMgr.userService().findById(mu.getReceiveUser()).getName();
			int type = mu.getType();
			if (type == 1) {
				receivesb.append(",").append(receive);
			} else {
				ccsb.append(",").append(receive);
			}
		}
		if (receivesb.indexOf(",") == 0) {
			receivesb.deleteCharAt(0);
		}
		if (ccsb.indexOf(",") == 0) {
			ccsb.deleteCharAt(0);
		}
		String head = "<p></p><p></p><p>-----原始邮件-----</p>";
		String mailfromname = new StringBuilder("<p>发件人：")
				.append(securityMgr.userService().findById(mail.getSendUser()).getName()).append("</p>").toString();
		// Keeps only the first 19 characters of the date's toString, so that string must be at
		// least 19 characters long.
		String sendtime = new StringBuilder("<p>发送时间：").append(mail.getSendDate().toString().substring(0, 19))
				.append("</p>").toString();
		String mailtoname = new StringBuilder("<p>收件人：").append(receivesb.toString()).append("</p>").toString();
		String mailcc = new StringBuilder("<p>抄送人：").append(ccsb.toString()).append("</p>").toString();
		String title = new StringBuilder("<p>主题：").append(mail.getTitle()).append("</p>").toString();
		String info = new StringBuilder("正文：").append(mail.getContent() == null ? "" : mail.getContent()).toString();

		String mailinfo = new StringBuilder(head).append(mailfromname).append(sendtime).append(mailtoname)
				.append(mailcc).append(title).append(info).toString();

		return mailinfo;
	}

	/**
	 * Logically deletes each listed mail the current user sent; ids that are missing or belong to
	 * other senders are skipped without notice, and the response is success either way.
	 */
	@RequestMapping("/delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
		String uid = SecUtils.getCurrUser().getId();
		for (String id : ids) {
			if (!isSender(mailService.findOne(id), uid)) {
				continue;
			}
			mailService.logicDelete(id);
		}
		return success();
	}

	/**
	 * Returns false for a missing mail or a missing user id, so callers treat an unknown id the
	 * same way as someone else's mail.
	 */
	private boolean isSender(MailEntity mail, String uid) {
		return mail != null && uid != null && uid.equals(mail.getSendUser());
	}

}
