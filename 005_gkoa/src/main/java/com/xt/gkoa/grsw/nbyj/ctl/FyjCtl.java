/*
 * Handles composing internal mail: saving a draft or sending it, keeping the recipient and
 * copy-user rows that link users to a mail, and uploading and removing attachments. submit saves
 * the mail first, then binds the listed attachments to its id. It then calls saveMailUser once for
 * recipients (type 1) and once for copy users (type 2). saveMailUser reconciles the stored rows of
 * one type against the submitted comma-separated ids and, when sending, passes a notice for each
 * listed id to inserttx. Attachments can be stored with no ssid and linked to a mail later through
 * that field.
 */
package com.xt.gkoa.grsw.nbyj.ctl;

import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.grsw.nbyj.entity.MailEntity;
import com.xt.gkoa.grsw.nbyj.entity.MailUserEntity;
import com.xt.gkoa.grsw.nbyj.service.MailService;
import com.xt.gkoa.grsw.nbyj.service.MailUserService;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.utils.SecUtils;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/fyj")
public class FyjCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private MailService mailService;
	@Autowired
	private MailUserService mailUserService;
	@Autowired
	private WorkFlowEngineClient wfClient;
	@Autowired
	private AccessoryService accessoryService;

	@RequestMapping("/main")
	public String main(Model model, @RequestParam(value = "menuId", required = false) String menuId,
			HttpServletRequest request) {
		getMenuPath(request, model, menuId);
		return "grsw/nbyj/fyj/main";
	}

	@RequestMapping("/showUserTree")
	@ResponseBody
	public List<NodeVo> getUserTree(@RequestParam(value = "id", required = false) String id) {
		// With no id, the tree is requested from node "00".
		return showUserTree(id == null ? "00" : id, null);
	}

	/**
	 * An empty id means a new mail: the bound form object itself is saved, stamped with the
	 * current time and with the current user as sender, and an empty-string title is replaced by a
	 * placeholder; the title must be non-null here. For an existing id only the sender may change
	 * it, and only date, title and content are copied over, so the stored sender and record status
	 * are kept.
	 */
	@RequestMapping("/add")
	@ResponseBody
	public WebJsonResult submit(MailEntity vo, @RequestParam(value = "userto", required = false) String userto,
			@RequestParam(value = "usercc", required = false) String usercc,
			@RequestParam(value = "flag", required = true) String flag,
			@RequestParam(value = "accid", required = false) String accid) {
		String send_user = SecUtils.getCurrUser().getId();
		MailEntity mail = null;
		Date date = new Date();
		if (StringUtils.isEmpty(vo.getId())) {
			mail = vo;
			mail.setSendDate(date);
			mail.setSendUser(send_user);
			if (mail.getTitle().equals("")) {
				mail.setTitle("(无主题)");
			}
			vo.setRecordStatus(1);
		} else {
			mail = mailService.findOne(vo.getId());
			if (!send_user.equals(mail.getSendUser())) {
				throw new SecurityException("无权操作该邮件");
			}
			mail.setSendDate(date);
			mail.setTitle(vo.getTitle());
			mail.setContent(vo.getContent());
		}
		// flag "1" sends the mail (status 2); any other value saves it as a draft (status 1).
		if (flag.equals("1")) {
			mail.setStatus(2);
		} else {
			mail.setStatus(1);
		}
		// The saved mail is used from here on, so a new mail has its generated id before
		// attachments and recipient rows refer to it.
		vo = mailService.save(mail);
		// Each listed attachment is bound to this mail unless it is missing or already bound to a
		// different mail.
		if(accid!=null) {
			String[] ssids = accid.split(",");
			for (String ssid : ssids) {
				AccessoryEntity acc = accessoryService.findOne(ssid);
				if (acc == null || (!StringUtils.isEmpty(acc.getSsid()) && !acc.getSsid().equals(vo.getId()))) {
					continue;
				}
				acc.setSsid(vo.getId());
				accessoryService.save(acc);
			}
		}

		MailUserEntity mu = new MailUserEntity();
		int type = 1;// 收件类型：收件人1，抄送人2
		// A missing userto or usercc is passed as an empty string, which saveMailUser treats as
		// clearing all rows of that type, so removing every copy user from a draft deletes the old
		// rows.
		if (userto != null) { // 收件人信息的添加修改
			type = 1;// 收件类型：收件人1，抄送人2
			mu = saveMailUser(userto, vo, flag, type);
		} else {
			type = 1;// 收件类型：收件人1，抄送人2
			mu = saveMailUser("", vo, flag, type);
		}
		if (usercc != null) { // 抄送信息的添加修改
			type = 2;// 收件类型：收件人1，抄送人2
			mu = saveMailUser(usercc, vo, flag, type);
		} else {
			type = 2;// 收件类型：收件人1，抄送人2
			mu = saveMailUser("", vo, flag, type);
		}

		return success();
	}

	/**
	 * Makes the stored rows of one type match the comma-separated ids in userto and returns the
	 * last row it saved, or null when none was added.
	 */
	private MailUserEntity saveMailUser(String userto, MailEntity vo, String flag, int type) { // type(1:收件人，2:抄送人)
																								// flag(1:提交，否则保存)

		MailUserEntity mu;
		// When sending, each non-empty id gets a notice with the title and Constants.SERVER_URL,
		// whether or not it resolves to a user or already has a row.
		if (flag.equals("1")) { // 进行发送时
			String[] usertoids = userto.split(",");
			for (String usertoid : usertoids) {
				if (!StringUtils.isEmpty(usertoid)) {
					inserttx("", usertoid, "",
							new StringBuilder("您收到一封邮件，邮件标题：").append(vo.getTitle())
									.append(",[点击查看|").append(Constants.SERVER_URL)
									.append("]")
									.toString(),
							"", vo.getId(), Constants.YOUJIAN);
				}
			}
		}
		// Splitting an empty string yields one empty element, which the check further down uses to
		// recognise that no ids were given.
		String[] usertoids = userto.split(",");
		mu = null;
		// With no stored rows, each id that is non-empty and resolves to a user gets a new row;
		// blank and unknown ids are dropped.
		if (vo.getMailuserid() == null) { // 对没有收件人信息的草稿的收件人信息添加(草稿，已发送状态)
			for (String usertoid : usertoids) {
				if (!StringUtils.isEmpty(usertoid) && !StringUtils.isEmpty(securityMgr.userService().findById(usertoid))) {
					mu = new MailUserEntity();
					mu.setReceiveUser(usertoid);
					mu.setStatus(2);
					mu.setRecordStatus(1);
					mu.setType(type);
					mu.setMailid(vo.getId());
					mu = mailUserService.save(mu);
				}
			}
		} else { // 对有收件人信息的草稿的进行收件人信息添加、修改、无修改(草稿，已发送状态)
			List<MailUserEntity> mulist = vo.getMailuserid();
			if (mulist.size() > 0) {
				// No ids given: delete every stored row of this type and leave the other type's
				// rows alone.
				if (usertoids.length == 1 && usertoids[0].equals("")) {
					for (MailUserEntity mu2 : mulist) {
						if (mu2.getType() == type)
							mailUserService.delete(mu2.getId());
					}
				} else {
					// Adds a row for each valid id not already stored with this type; e.g. stored
					// type-1 rows A and B with userto "B,C" add a row for C.
					for (String usertoid : usertoids) { // 添加 usertoid 中新多余的user 除已存在于数据库中的user
						if (!StringUtils.isEmpty(securityMgr.userService().findById(usertoid)) && !StringUtils.isEmpty(usertoid)) {
							boolean f = false;
							for (MailUserEntity mu2 : mulist) {
								String muru = mu2.getReceiveUser();
								if (muru.equals(usertoid) && mu2.getType() == type) {
									f = true;
									break;
								} else {
									f = false;
								}
							}
							if (!f) {
								mu = new MailUserEntity();
								mu.setReceiveUser(usertoid);
								mu.setStatus(2);
								mu.setRecordStatus(1);
								mu.setType(type);
								mu.setMailid(vo.getId());
								mu = mailUserService.save(mu);
							}
						}
					}

					// Then removes the stored rows of this type whose receiver is not among the
					// valid ids; in the same example A is deleted, which leaves B and C.
					for (MailUserEntity mu2 : mulist) { // 删除 数据库中存在的 user 除usertoid 中user 且同一种类型的类型即 只有 1中类型的
														// 1中类型的删除 2中类型的删除
						boolean f = false;
						for (String usertoid : usertoids) {
							if (!StringUtils.isEmpty(usertoid) && !StringUtils.isEmpty(securityMgr.userService().findById(usertoid))) {
								if (mu2.getReceiveUser().equals(usertoid) && mu2.getType() == type) {
									f = true;
									break;
								} else {
									f = false;
								}
							}
						}
						if (!f && mu2.getType() == type) // 只删除 同类型的
							mailUserService.delete(mu2.getId());
					}
				}
			} else { // 对没有收件人信息的草稿的进行 收件人的添加(草稿，已保存状态)
				// An empty but non-null row list is handled the same way as a null one.
				for (String usertoid : usertoids) {
					if (!StringUtils.isEmpty(usertoid) && !StringUtils.isEmpty(securityMgr.userService().findById(usertoid))) {
						mu = new MailUserEntity();
						mu.setReceiveUser(usertoid);
						mu.setStatus(2);
						mu.setRecordStatus(1);
						mu.setType(type);
						mu.setMailid(vo.getId());
						mu = mailUserService.save(mu);
					}
				}
			}
		}
		return mu;
	}

	/**
	 * Stores an upload under the "nbyj" type, with the optional mail id as its ssid, and returns
	 * the stored accessory in the "acc" attribute.
	 */
	@RequestMapping("/saveFile")
	@ResponseBody
	public WebJsonResult saveFile(@RequestParam(value = "nbyj", required = false) String ssid,
			@RequestParam("file") MultipartFile file, Model model) {
		AccessoryEntity acc = accessoryService.saveFile(ssid, file, "nbyj");
		WebJsonResult wr = success();
		wr.setAttr("acc", acc);
		return wr;
	}

	/**
	 * Only the owner may delete an attachment: the sender of the mail it is bound to or, when it
	 * has no ssid or its mail is not found, the user who added it. If no accessory has this id,
	 * the check is skipped and logicDelete is still called.
	 */
	@RequestMapping("/delFile")
	@ResponseBody
	public WebJsonResult delFile(@RequestParam(value = "id", required = false) String id, Model model) {
		AccessoryEntity acc = accessoryService.findOne(id);
		MailEntity mail = acc == null || StringUtils.isEmpty(acc.getSsid()) ? null : mailService.findOne(acc.getSsid());
		if (acc != null && !SecUtils.getCurrUser().getId().equals(mail != null ? mail.getSendUser() : acc.getAddUser())) {
			return error("无权删除该附件");
		}
		accessoryService.logicDelete(id);
		WebJsonResult wr = success();
		return wr;
	}
}
