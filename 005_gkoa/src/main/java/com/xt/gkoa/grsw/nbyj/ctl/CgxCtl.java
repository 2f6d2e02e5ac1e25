/*
 * Serves the sent-mail box of the current user: a paged and filtered list, a detail page, logical
 * deletion and an organization and user tree for choosing recipients. The list, detail and delete
 * paths first read the current user id and work only on mails whose sendUser equals it; detail and
 * delete check this after loading each mail by id. The list and detail pages resolve receiver ids
 * to user names through SecurityMgr and copy entity fields into MailVo.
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
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.org.entity.OrgEntity;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
@RequestMapping(value="/cgx")
public class CgxCtl extends BaseWebCtl {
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
	
	/**
	 * 已发送列表
	 */
	@RequestMapping(value="/main")  
	public String list(final SimplePageRequest page,Model model,
			HttpServletRequest request,
			@RequestParam(value="menuId",required=false)final String menuId,
			@RequestParam(value="title",required=false)final String title,
			@RequestParam(value="start",required=false)final String start,
			@RequestParam(value="stop",required=false)final String stop){
		
		// uid is read before the Specification is built, so the anonymous class can use it as an
		// effectively final local.
		String uid = SecUtils.getCurrUser().getId();
		
		/**
		 * 条件查询
		 */
		Specification<MailEntity> spec = new Specification<MailEntity>(){
			// Builds an AND of optional title and date filters plus fixed status, owner and
			// record-status conditions. An empty title, start or stop adds no condition.
			public Predicate toPredicate(Root<MailEntity> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> list = new ArrayList<Predicate>();
				
				// 标题
				if (!StringUtils.isEmpty(title)) {
					// Case-insensitive contains match: both the column and the title are
					// upper-cased, and the title is wrapped in %.
					list.add( cb.like(cb.upper(root.get("title").as(String.class)),
									"%" + title.toUpperCase() + "%"));
				}
				
				/**
				 * 时间
				 */
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				//开始时间
				if(!StringUtils.isEmpty(start)){
					try {
						// start is expected as yyyy-MM-dd; midnight is appended so the whole start
						// day is included. A bad value becomes an IllegalArgumentException that
						// carries the text.
						list.add(cb.greaterThanOrEqualTo(root.get("sendDate").as(Date.class), formatter.parse(start+" 00:00:00 ")));
					} catch (Exception e) {
						throw new IllegalArgumentException("开始日期格式不正确：" + start, e);
					}
				}
				//结束时间
				if(!StringUtils.isEmpty(stop)){
					try {
						// stop gets 23:59:59 appended, so mails sent at any time on the stop day
						// still match.
						list.add(cb.lessThanOrEqualTo(root.get("sendDate").as(Date.class), formatter.parse(stop+" 23:59:59 ")));
					} catch (Exception e) {
						throw new IllegalArgumentException("结束日期格式不正确：" + stop, e);
					}
				}
				
				/**
				 * 只查未删除的邮件
				 */
				list.add(cb.equal(root.get("status").as(String.class), 1));
				// Only mails sent by the current user with recordStatus 1 are listed, together
				// with the status 1 condition above.
				list.add(cb.equal(root.get("sendUser").as(String.class), uid));
				list.add(cb.equal(root.get("recordStatus").as(String.class), "1"));
				return cb.and(list.toArray(new Predicate[0]));
			}
		};
		
		// page supplies paging and sort order; the page info and a sort flag (0 for desc, 1
		// otherwise) are added to the model below.
		Page<MailEntity> list = query.findAll(spec ,toPageRequest(page), MailEntity.class);	
		
		List<MailVo> voList = new ArrayList<MailVo>();
		
		//翻页时转换code为name
		for (MailEntity mailEntity : list) {
			StringBuffer namesbReceive = new StringBuffer();
			// Builds the receiver summary by prefixing each name with a comma. On the third entry
			// the loop appends ... and stops, so three or more receivers give A,B... after
			// trimming. The name lookup runs before the index check, so the third receiver is
			// still looked up.
			for (int i = 0; i < mailEntity.getMailuserid().size(); i++) {
				MailUserEntity mailUser = mailEntity.getMailuserid().get(i);
				String username = securityMgr.userService().findById(mailUser.getReceiveUser()).getName();
				if (i >= 2) {
					namesbReceive.append("...");
					break;
				}
				namesbReceive.append(",").append(username);
			}
			// Drops the leading comma left by the prefix style; an empty builder stays empty.
			if (namesbReceive.indexOf(",") == 0) {
				namesbReceive.deleteCharAt(0);
			}
			
			MailVo vo = new MailVo();
			// copyProperties copies same-named properties from the entity, and the receiver
			// summary then overwrites receiveUserName.
			BeanUtils.copyProperties(mailEntity, vo);
			vo.setReceiveUserName(namesbReceive.toString());
			voList.add(vo);
		}
		
		model.addAttribute("list", voList);
		model.addAttribute("title",title);
		model.addAttribute("start",start);
		model.addAttribute("stop",stop);
		
		putPageInfo(model, page, list);
		
		/**
		 * 设置排序所用的标识
		 */
		if(page.getOrder().equals("desc"))
			model.addAttribute("flag", 0);
		else
			model.addAttribute("flag", 1);
		
		getMenuPath(request, model, menuId);
		return "grsw/nbyj/cgx/main";
	}
	
	
	/**
	 * 显示邮件详细信息
	 */
	@RequestMapping(value="/detail")
	public String detail(Model model,@RequestParam("id")String id,
			HttpServletRequest request){
		String uid = SecUtils.getCurrUser().getId();
		MailEntity mail = mailService.findOne(id);
		// A missing mail, or one sent by another user, redirects back to the list instead of
		// showing details.
		if (mail == null || !uid.equals(mail.getSendUser())) {
			return "redirect:/cgx/main";
		}
		MailVo vo = new MailVo();
		BeanUtils.copyProperties(mail, vo);
		// 发件人名称
		String send_user_name = securityMgr.userService().findById(uid).getName();
		// 收件人id
		StringBuffer receivesbid = new StringBuffer();
		// 收件人名称
		StringBuffer receivesb = new StringBuffer();
		// 抄送人id和名称
		StringBuffer ccsbid = new StringBuffer();
		StringBuffer ccsb = new StringBuffer();
		
		// 从中间表里取出各个方式的人员名称
		List<MailUserEntity> mulist = mail.getMailuserid();
		// Type 1 entries are direct receivers, and every other type is treated as a copy
		// recipient. Ids and names are gathered in parallel comma-prefixed builders.
		for(MailUserEntity mu:mulist){
			String receive_name = securityMgr.userService().findById(mu.getReceiveUser()).getName();
			String receive_id = securityMgr.userService().findById(mu.getReceiveUser()).getId();
			int type = mu.getType();
			if(type == 1){
				receivesbid.append(",").append(receive_id);
				receivesb.append(",").append(receive_name);
			}else{
				ccsbid.append(",").append(receive_id);
				ccsb.append(",").append(receive_name);
			}
		}
		// Each of the four builders loses its leading comma on its own, since either group may be
		// empty.
		if (receivesbid.indexOf(",") == 0) {
			receivesbid.deleteCharAt(0);
		}
		if (receivesb.indexOf(",") == 0) {
			receivesb.deleteCharAt(0);
		}
		if (ccsbid.indexOf(",") == 0) {
			ccsbid.deleteCharAt(0);
		}
		if (ccsb.indexOf(",") == 0) {
			ccsb.deleteCharAt(0);
		}
		
		vo.setReceiveUser(receivesbid.toString());
		vo.setReceiveUserName(receivesb.toString());
		vo.setCcUser(ccsbid.toString());
		vo.setCcUserName(ccsb.toString());
		vo.setSendUserName(send_user_name);
		// Attachments are looked up by the mail id with the type key nbyj.
		List<AccessoryEntity> acc = accessoryService.queryBySsidAndSstype(id, "nbyj");
		model.addAttribute("mail", vo);
		model.addAttribute("acc",acc);
		getMenuPath(request, model, null);
		return "grsw/nbyj/cgx/detail";
	}
	
	/**
	 * 删除
	 * @param ids
	 * @return
	 * @throws JsonProcessingException
	 */
	@RequestMapping(value="/delete")
	@ResponseBody
	public WebJsonResult delete(@RequestParam("ids") String[] ids) throws JsonProcessingException {
		String uid = SecUtils.getCurrUser().getId();
		// Ids that do not resolve to a mail sent by the current user are skipped silently, and the
		// response reports success in every case.
		for (String id : ids) {
			MailEntity mail = mailService.findOne(id);
			if (mail == null || !uid.equals(mail.getSendUser())) {
				continue;
			}
			mailService.logicDelete(id);
		}
		return success();
	}
	
	@RequestMapping(value="/showUserTree")
	@ResponseBody
	public List<NodeVo> getUserTree(@RequestParam(value="id",required = false) String id
			,@RequestParam(value="sendids",required = false) String sendids) {
		// No role is passed, so the tree lists all valid users of each organization.
		return showUserTreeMail(id, null,sendids);
	}

	/**
	 * Builds the tree recursively: a null id starts from organization 00, and each organization
	 * node gets its whole subtree built at once. User leaves are added only when an id is given.
	 * sendids is a comma-separated list of user ids whose leaves are pre-checked.
	 */
	public List<NodeVo> showUserTreeMail(String id, String role,String sendids) {
		String []senduserid = null;
		if (sendids!=null){
			senduserid = sendids.split(","); 
		}
		List<NodeVo> orgVos = new ArrayList<NodeVo>();
		List<Org> orgs = securityMgr.orgService().findValidOrgsByPid(id == null ? "00" : id);
		for(Org org : orgs){
			// Only Org instances that are OrgEntity become nodes; others are dropped.
			if (org instanceof OrgEntity) {
				NodeVo vo = new NodeVo();
				vo.setId(org.getId());
				vo.setText(org.getName());
				vo.setParent(org.getPid());
				vo.setState("closed");
				Map<String, String> attr = new HashMap<String, String>();
				attr.put("leaf", "false");
				vo.setAttributes(attr);
				vo.setChildren(showUserTreeMail(org.getId(), role,sendids));
				orgVos.add(vo);
			}
		}
		if(id != null){
			List<User> users = null;
			if (StringUtils.hasText(role)) {
				// role holds semicolon-separated role codes that narrow the users of the
				// organization.
				users = securityMgr.userService().findByOrgAndRoleCode(id, Arrays.asList(role.split(";")));
			} else {
				users = securityMgr.userService().findByOrg(id);
			}
			for (User u : users) {
				if(!u.getValid())
					continue;
				NodeVo vo = new NodeVo();
				vo.setId(u.getId());
				vo.setText(u.getName());
				vo.setState("open");
				if (senduserid != null) {
					for(int i=0;i<senduserid.length;i++){
						String sendid = senduserid[i];
						if(sendid.equals(u.getId())){
							vo.setChecked(true);
						}
					}
				}
				Map<String, String> attr = new HashMap<String, String>();
				attr.put("leaf", "true");
				vo.setAttributes(attr);
				orgVos.add(vo);
			}
			return orgVos;
		}else{
			return orgVos;
		}		
	}
}
