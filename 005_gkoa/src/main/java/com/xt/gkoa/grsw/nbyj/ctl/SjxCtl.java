/*
 * Serves the current user's inbox pages under /sjx: a paged, filtered mail list, a detail view,
 * prefilled reply and forward forms, and a JSON bulk delete. The list filters through a JPA
 * Specification, while detail, reply and forward load the mail by id and pass it through
 * isRecipient before building the page. Each view copies the mail entity into a MailVo and fills
 * in display names looked up through SecurityMgr. Reply and forward share maekMailinfo to quote
 * the original. Delete takes recipient record ids, not mail ids, and skips any record not owned by
 * the current user.
 */
package com.xt.gkoa.grsw.nbyj.ctl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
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
@RequestMapping("/sjx")
public class SjxCtl extends BaseWebCtl {

    @Autowired
    private SecurityMgr securityMgr;

    @Autowired
    private QueryService query;

    @Autowired
    private MailService mailService;
    
    @Autowired
    private AccessoryService accessoryService;

    @Autowired
    private MailUserService mailUserService;

    @RequestMapping("/main")
    public String list(final SimplePageRequest page, Model model,
                       HttpServletRequest request,
                       @RequestParam(value = "menuId", required = false) String menuId,
                       @RequestParam(value = "title", required = false) final String title,
                       @RequestParam(value = "start", required = false) final String start,
                       @RequestParam(value = "stop", required = false) final String stop) {
        // Read once before the Specification is built so the anonymous class can capture it as a
        // final local.
        final String uid = SecUtils.getCurrUser().getId();
        Specification<MailEntity> spec = new Specification<MailEntity>() {
            @Override
            public Predicate toPredicate(Root<MailEntity> root,
                    CriteriaQuery<?> query, CriteriaBuilder cb) {
                List<Predicate> list = new ArrayList<>();
                // Case-insensitive substring match: title "ab" becomes the pattern %AB% compared
                // against the upper-cased title column.
                if (!StringUtils.isEmpty(title)) {
                    list.add(cb.like(cb.upper(root.get("title").as(String.class)),
                                     new StringBuilder("%").append(title.toUpperCase()).append("%").toString()));
                }
                // start and stop are day strings (yyyy-MM-dd); padding them to 00:00:00 and
                // 23:59:59 makes the range include both whole days. A parse failure is rethrown as
                // IllegalArgumentException carrying the raw input.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (!StringUtils.isEmpty(start)) {
                    try {
                        list.add(cb.greaterThanOrEqualTo(root.get("sendDate")
                            .as(Date.class), format.parse(new StringBuilder(start).append(" 00:00:00 ").toString())));
                    } catch (Exception e) {
                        throw new IllegalArgumentException("开始日期格式不正确：" + start, e);
                    }
                }
                if (!StringUtils.isEmpty(stop)) {
                    try {
                        list.add(cb.lessThanOrEqualTo(root.get("sendDate")
                            .as(Date.class), format.parse(new StringBuilder(stop)
                            .append(" 23:59:59 ").toString())));
                    } catch (Exception e) {
                        throw new IllegalArgumentException("结束日期格式不正确：" + stop, e);
                    }
                }
                // Always added, so the conjunction is never empty even when no filter is supplied.
                list.add(cb.equal(root.get("status").as(String.class), 2));
                // only mails that have a non-deleted recipient record for the current user
                Subquery<MailUserEntity> subquery = query.subquery(MailUserEntity.class);
                Root<MailUserEntity> mailUserRoot = subquery.from(MailUserEntity.class);
                subquery.select(mailUserRoot);
                List<Predicate> subQueryPredicates = new ArrayList<>();
                // Correlates the subquery with the outer mail row, turning EXISTS into a per-mail
                // check.
                subQueryPredicates.add(cb.equal(root.get("id").as(String.class),mailUserRoot.get("mailid").as(String.class)));
                subQueryPredicates.add(cb.equal(mailUserRoot.get("receiveUser").as(String.class),uid));
                subQueryPredicates.add(cb.notEqual(mailUserRoot.get("recordStatus").as(String.class),9));
                subquery.where(subQueryPredicates.toArray(new Predicate[]{}));
                list.add(cb.exists(subquery));
                return cb.and(list.toArray(new Predicate[] {}));
            }

        };
        // Paging and ordering come from toPageRequest(page); the mapping loop below walks only the
        // rows of this page.
        Page<MailEntity> list = query.findAll(spec,
                toPageRequest(page), MailEntity.class);
        List<MailVo> voList = new ArrayList<>();
        for (MailEntity mailEntity : list) {
            String send_user_name = securityMgr.userService().findById(mailEntity.getSendUser()).getName();
			// The receiver shown on every row is the current user, looked up once per row.
			String receive_user_name = securityMgr.userService().findById(uid).getName();
			// Stays 1 and mailuserid stays null if no recipient record matches uid; if several
			// records match, the last one in the list wins.
			int read_status = 1;
			String mailuserid = null;
			List<MailUserEntity> mulist = mailEntity.getMailuserid();
			for (MailUserEntity mu : mulist) {
				if (mu.getReceiveUser().equals(uid)) {
					read_status = mu.getStatus();
					mailuserid = mu.getId();
				}
			}
            MailVo vo = new MailVo();
            BeanUtils.copyProperties(mailEntity, vo);
            vo.setSendUserName(send_user_name);
            vo.setReceiveUserName(receive_user_name);
            vo.setStatus(read_status);
            // Stores the recipient record id, not the mail id, in the vo's mailid; that is the id
            // the delete endpoint expects.
            vo.setMailid(mailuserid);
            voList.add(vo);
        }
        model.addAttribute("list", voList);
        model.addAttribute("title", title);
        model.addAttribute("start", start);
        model.addAttribute("stop", stop);
        putPageInfo(model, page, list);
        // page.getOrder() must be non-null here; "desc" gives flag 0, any other value gives 1.
        if (page.getOrder().equals("desc")) {
            model.addAttribute("flag", 0);
        } else {
            model.addAttribute("flag", 1);
        }
        getMenuPath(request, model, menuId);
        return "grsw/nbyj/sjx/main";
    }

    /**
     * Marks the current user's recipient record as read, then shows the mail with comma-joined
     * receiver and cc names and its attachments.
     */
    @RequestMapping("/detail")
    public String detail(Model model, @RequestParam("id") String id, HttpServletRequest request) {
    	String uid = SecUtils.getCurrUser().getId();
    	MailEntity mail = mailService.findOne(id);
    	// A mail whose recipient records do not include the current user gets the same not-found
    	// message as an unknown id.
    	if (!isRecipient(mail, uid)) {
    		throw new IllegalArgumentException("未找到邮件：" + id);
    	}
    	
		List<MailUserEntity> mulist = mail.getMailuserid();
		MailUserEntity mu = null;
		// Each recipient record is reloaded through the service and saved. Only records whose
		// receiveUser equals uid have their status set to 1.
		for (MailUserEntity mu2 : mulist) {
			String muid = mu2.getId();
			mu = mailUserService.findOne(muid);
			if (mu.getReceiveUser().equals(uid)) {
				mu.setStatus(1);
			}
			mu = mailUserService.save(mu);
		}
		
		MailVo vo = new MailVo();
		BeanUtils.copyProperties(mail, vo);
		String send_user_name = securityMgr.userService().findById(mail.getSendUser()).getName();
		StringBuffer receivesb = new StringBuffer();
		StringBuffer ccsb = new StringBuffer();
		// Type 1 records go to the receiver list; any other type goes to the cc list.
		for (MailUserEntity mu2 : mulist) {
			String receive = securityMgr.userService().findById(mu2.getReceiveUser()).getName();
			int type = mu2.getType();
			if(type == 1){
				receivesb.append(",").append(receive);
			}else{
				ccsb.append(",").append(receive);
			}
		}
		// Drops the single leading comma, so ",A,B" becomes "A,B". An empty buffer returns -1 from
		// indexOf and is left as is.
		if(receivesb.indexOf(",") == 0){
			receivesb.deleteCharAt(0);
		}
		if(ccsb.indexOf(",") == 0){
			ccsb.deleteCharAt(0);
		}
		vo.setReceiveUserName(receivesb.toString());
		vo.setCcUserName(ccsb.toString());
		vo.setSendUserName(send_user_name);
		
		// Attachments are matched by the mail id together with the fixed type tag "nbyj".
		List<AccessoryEntity> acc = accessoryService.queryBySsidAndSstype(id, "nbyj");
		model.addAttribute("mail", vo);
		model.addAttribute("acc", acc);
		getMenuPath(request, model, null);
		return "grsw/nbyj/sjx/detail";
    }

    /**
     * Prefills a reply addressed back to the original sender, with the title prefixed and the
     * original quoted in the body.
     */
    @RequestMapping("/reply")
    public String reply(Model model, @RequestParam("id") String id, HttpServletRequest request) {
    	MailEntity mail = mailService.findOne(id);
    	if (!isRecipient(mail, SecUtils.getCurrUser().getId())) {
    		throw new IllegalArgumentException("未找到邮件：" + id);
    	}

		String receive_user = mail.getSendUser();
		String receive_user_name = securityMgr.userService().findById(receive_user).getName();
		
		MailVo vo = new MailVo();
		BeanUtils.copyProperties(mail, vo);
		
		vo.setTitle("回复:"+mail.getTitle());
		vo.setContent(maekMailinfo(mail));
		vo.setReceiveUser(receive_user);
		vo.setReceiveUserName(receive_user_name);
		
		model.addAttribute("mail", vo);
		getMenuPath(request, model, null);
		return "grsw/nbyj/sjx/reply";
    }

	/**
	 * Prefills a forward form with the prefixed title, the quoted original and the mail's
	 * attachments. Receivers are left as copied from the mail.
	 */
	@RequestMapping("/forward")
	public String forward(Model model, @RequestParam("id") String id, HttpServletRequest request) {
		MailEntity mail = mailService.findOne(id);
		if (!isRecipient(mail, SecUtils.getCurrUser().getId())) {
			throw new IllegalArgumentException("未找到邮件：" + id);
		}

		MailVo vo = new MailVo();
		BeanUtils.copyProperties(mail, vo);

		vo.setTitle("转发:"+mail.getTitle());
		vo.setContent(maekMailinfo(mail));

		List<AccessoryEntity> acc = accessoryService.queryBySsidAndSstype(id, "nbyj");
		model.addAttribute("mail", vo);
		model.addAttribute("acc", acc);
		getMenuPath(request, model, null);
		return "grsw/nbyj/sjx/forward";

	}

	/**
	 * Builds an HTML fragment: two empty paragraphs and a separator, then sender, send time,
	 * receivers, cc, subject and body. The receiver and cc lists are joined the same way as in
	 * detail.
	 */
	public String maekMailinfo(MailEntity mail){
    	List<MailUserEntity> mulist = mail.getMailuserid();
		StringBuffer receivesb = new StringBuffer();
		StringBuffer ccsb = new StringBuffer();
		for (MailUserEntity mu2 : mulist) {
			String receive = securityMgr.userService().findById(mu2.getReceiveUser()).getName();
			int type = mu2.getType();
			if(type == 1){
				receivesb.append(",").append(receive);
			}else{
				ccsb.append(",").append(receive);
			}
		}
		if(receivesb.indexOf(",") == 0){
			receivesb.deleteCharAt(0);
		}
		if(ccsb.indexOf(",") == 0){
			ccsb.deleteCharAt(0);
		}

		String head = "<p></p><p></p><p>-----原始邮件-----</p>";
		String mailfromname = new StringBuilder("<p>发件人：").append(securityMgr.userService().findById(mail.getSendUser()).getName())
				.append("</p>").toString();
		// Keeps the first 19 characters of the date's string form. A string shorter than that
		// throws StringIndexOutOfBoundsException.
		String sendtime = new StringBuilder("<p>发送时间：").append(mail.getSendDate().toString().substring(0,19)).append("</p>").toString();
		String mailtoname = new StringBuilder("<p>收件人：").append(receivesb.toString()).append("</p>").toString();
		String mailcc = new StringBuilder("<p>抄送人：").append(ccsb.toString()).append("</p>").toString();
		String title = new StringBuilder("<p>主题：").append(mail.getTitle()).append("</p>").toString();
		// A null body becomes an empty string, so the quote still ends with the label.
		String info = new StringBuilder("正文：").append(mail.getContent()==null?"":mail.getContent()).toString();
		String mailinfo = new StringBuilder(head).append(mailfromname).append(sendtime).append(mailtoname).append(mailcc).append(title).append(info).toString();
		return mailinfo;
	}

	/**
	 * Linear scan over the mail's recipient records. Calling uid.equals lets a null receiveUser
	 * simply fail to match.
	 */
	private boolean isRecipient(MailEntity mail, String uid) {
		for (MailUserEntity mu : mail.getMailuserid()) {
			if (uid.equals(mu.getReceiveUser())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes recipient record ids, as set into MailVo.mailid by the list page.
	 */
	@RequestMapping("/delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids)
			throws JsonProcessingException {

		String uid = SecUtils.getCurrUser().getId();
		for (String id: ids) {
			MailUserEntity mu = mailUserService.findOne(id);
			// Unknown ids and records owned by other users are skipped silently. The response is
			// success even when nothing was passed to logicDelete.
			if (mu == null || !uid.equals(mu.getReceiveUser())) {
				continue;
			}
			mailUserService.logicDelete(id);
		}
		return success();
	}
}
