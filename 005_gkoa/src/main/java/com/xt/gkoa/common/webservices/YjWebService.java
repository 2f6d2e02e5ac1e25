/*
 * Exposes mail operations as a SOAP web service: listing the inbox, sent and draft folders,
 * viewing one mail, saving a mail as sent or as draft, and logically deleting mails or recipient
 * rows. Each listing builds a JPA Specification over MailEntity with an EXISTS subquery on
 * MailUserEntity. It pages the results newest sendDate first through QueryService and maps each
 * entity to a MailVo, adding user names looked up through SecurityMgr. Saving stores the
 * MailEntity first so it has an id, then calls saveMailUser for the to list (type 1) and the cc
 * list (type 2) to bring the recipient rows in line. Every public method catches any exception,
 * prints it and returns a WsResult with result code "3".
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.grsw.nbyj.entity.MailEntity;
import com.xt.gkoa.grsw.nbyj.entity.MailUserEntity;
import com.xt.gkoa.grsw.nbyj.service.MailService;
import com.xt.gkoa.grsw.nbyj.service.MailUserService;
import com.xt.gkoa.grsw.nbyj.vo.MailVo;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jws.WebService;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;

@WebService(targetNamespace="http://webservices.common.gkoa.xt.com/",
            portName = "YjServicesPort", serviceName = "YjService")
public class YjWebService extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	/**
	 * Runs the paged Specification queries; inside the anonymous toPredicate methods the parameter
	 * also named query hides this field and refers to the criteria query instead.
	 */
	@Autowired
	private QueryService query;
	@Autowired
	private MailUserService mailUserService;
	@Autowired
	private MailService mailService;
	/**
	 *  收件箱
	 * @param page
	 * @return
	 */
	public WsResult findSjxAll(SimplePageRequest page,final String uid) {
		WsResult ws=new WsResult();
		try {
			// Matches mails with status 2, the status saveEntity gives sent mail, that have at
			// least one recipient row for uid whose recordStatus is not 9; the subquery is tied to
			// the outer mail through id = mailid.
			Specification<MailEntity> spec = new Specification<MailEntity>() {
				@Override
				public Predicate toPredicate(Root<MailEntity> root,
						CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					list.add(cb.equal(root.get("status").as(String.class),
							2));
					
					Subquery<MailUserEntity> subquery =query.subquery(MailUserEntity.class);
					Root<MailUserEntity> mailUserRoot=subquery.from(MailUserEntity.class);
					subquery.select(mailUserRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.<String>get("id").as(
							String.class), mailUserRoot.<String>get("mailid").as(
							String.class)));
					subQueryPredicates.add(cb.equal(
							mailUserRoot.<String> get("receiveUser").as(
									String.class), uid));
					subQueryPredicates.add(cb.notEqual(
							mailUserRoot.<Integer> get("recordStatus").as(
									String.class), 9));
					
					subquery.where(subQueryPredicates
							.toArray(new Predicate[subQueryPredicates.size()]));
					list.add(cb.exists(subquery));
					return cb.and(list.toArray(new Predicate[list.size()]));
				}
			};
			// Sort is forced here, overriding whatever the caller set in page, so every folder
			// lists newest sendDate first.
			page.setOrder("desc");
			page.setSort("sendDate");
			Page<MailEntity> list= query.findAll(spec, this.toPageRequest(page), MailEntity.class);
			
			ArrayList<MailVo> voList = new ArrayList<MailVo>();
			for (MailEntity mailEntity : list) {
				String send_user_name= securityMgr.userService().findById(mailEntity.getSendUser()).getName();//发送人名字
				// The receiver name is always that of uid, because only uid's own inbox is listed.
				String receive_user_name= securityMgr.userService().findById(uid).getName();//接收人名字
				
				// Stays 1 if uid has no recipient row on the mail; otherwise the loop takes the
				// status and id of uid's row, and the last match wins if uid appears twice, for
				// example as both to and cc.
				int read_status=1;//阅读状态
				String mailuserid=null;//邮件明细Id
				List<MailUserEntity> mulist=mailEntity.getMailuserid();
				for (MailUserEntity mu : mulist) {
					if(mu.getReceiveUser().equals(uid)){
						read_status=mu.getStatus();
						mailuserid=mu.getId();
					}
				}
			
				//复制源属性到目标属性 
				MailVo vo=new MailVo();
				// Copies the same-named properties; the setters that follow overwrite whatever the
				// copy put into those fields.
				BeanUtils.copyProperties(mailEntity, vo);
				//设置没有的属性
				vo.setSendUserName(send_user_name);
				vo.setReceiveUserName(receive_user_name);
				vo.setStatus(read_status);
				// mailid on the VO carries the MailUserEntity id of uid's row, not the mail's own
				// id.
				vo.setMailid(mailuserid);
				voList.add(vo);
			}
			ws.setMailList(voList);
		}catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 发件箱
	 * @param page
	 * @param uid
	 * @return
	 */
	public WsResult findFjxAll(SimplePageRequest page,final String uid) {
		WsResult ws=new WsResult();
		try {
			// Selects uid's own mails with status 2 and recordStatus not "9" that have at least
			// one recipient row, with the subquery tied to the mail through id = mailid.
			Specification<MailEntity> spec = new Specification<MailEntity>() {
				@Override
				public Predicate toPredicate(Root<MailEntity> root,
						CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					Subquery<MailUserEntity> subquery =query.subquery(MailUserEntity.class);
					
					list.add(cb.equal(root.get("status").as(String.class),
							2));
					list.add(cb.equal(root.get("sendUser").as(String.class),
							uid));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class),
							"9"));
					
					Root<MailUserEntity> mailUserRoot=subquery.from(MailUserEntity.class);
					subquery.select(mailUserRoot);
					
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subQueryPredicates.add(cb.equal(root.<String>get("id").as(
							String.class), mailUserRoot.<String>get("mailid").as(
							String.class)));
					subquery.where(subQueryPredicates
							.toArray(new Predicate[subQueryPredicates.size()]));
					list.add(cb.exists(subquery));
					return cb.and(list.toArray(new Predicate[list.size()]));
				}
			};
			page.setOrder("desc");
			page.setSort("sendDate");
			Page<MailEntity> list= query.findAll(spec, this.toPageRequest(page), MailEntity.class);
			
			ArrayList<MailVo> voList = new ArrayList<MailVo>();
			 
			for (MailEntity mailEntity : list) {
				
				// Builds a short recipient summary of at most two names followed by "..." when a
				// third exists; recipients A, B, C give ",A,B..." and then "A,B..." once the
				// leading comma is removed.
				StringBuffer receivesb=new StringBuffer();//收件人
				for(int i=0;i<mailEntity.getMailuserid().size();i++){
					MailUserEntity mailUser=mailEntity.getMailuserid().get(i);
					String receive_name= securityMgr.userService().findById(mailUser.getReceiveUser()).getName();//接收人名字
					if(i>=2){
						receivesb.append("...");
						break;
					}
					receivesb.append(",").append(receive_name);
				}
				// Removes the leading separator; with no recipients the buffer is empty, indexOf
				// returns -1 and nothing is removed.
				if(receivesb.indexOf(",")==0){
					receivesb.deleteCharAt(0);
				}
				//复制源属性到目标属性 
				MailVo vo=new MailVo();
				BeanUtils.copyProperties(mailEntity, vo);
				//设置没有的属性
				vo.setReceiveUserName(receivesb.toString());
				voList.add(vo);
			}
			ws.setMailList(voList);
		}catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 *  删除接收邮件人
	 * @param mailIds
	 * @return
	 */
	public WsResult deleteMailUser(String[] mailIds) {
		WsResult ws=new WsResult();
		try {
			// A null array does nothing; ids are processed in order and the loop stops at the
			// first exception, which reports code "3".
			if(mailIds != null){
				for(String id:mailIds){
					mailUserService.logicDelete(id);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 删除邮件
	 * @param mailsIds
	 * @param uid
	 * @return
	 */
	public WsResult deleteMail(String[] mailsIds,String uid) {
		WsResult ws=new WsResult();
		try {
			// Same pattern as deleteMailUser, with uid passed to each logicDelete call.
			if(mailsIds!=null){
				for(String id:mailsIds){
					mailService.logicDelete(id,uid);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 保存邮件
	 * @param vo
	 * @param userto
	 * @param usercc
	 * @return
	 */
	public WsResult saveEntity(MailEntity vo,String userto,String usercc, String uid) {
		WsResult ws=new WsResult();
		try {	
			MailEntity mail = null;
			Date date=new Date();
			// An empty id means a new mail: the incoming object itself is stamped with the current
			// date, uid as sender, a placeholder title when the title is blank, and recordStatus
			// 1.
			if (StringUtils.isEmpty(vo.getId())) {
				mail=vo;
				mail.setSendDate(date);
				mail.setSendUser(uid);
				if(mail.getTitle()==null || mail.getTitle().equals("")){
					mail.setTitle("(无主题)");
				}
				vo.setRecordStatus(1);
			} else {
				// For an existing mail the stored entity is reloaded and the request is refused
				// with code "3" unless uid is its sender; only the date, title and content come
				// from the request.
				mail=mailService.findOne(vo.getId());
				if(!uid.equals(mail.getSendUser())){
					ws.setResultCode("3");
					return ws;
				}
				mail.setSendDate(date);
				mail.setTitle(vo.getTitle());
				mail.setContent(vo.getContent());
			}
			// Status 2 marks the mail as sent; findSjxAll and findFjxAll list only status 2.
			mail.setStatus(2);
			// Saving before the recipients means vo carries a persisted id, which saveMailUser
			// copies onto each recipient row.
			vo=mailService.save(mail);
			
			int type=1;//收件人
			// A null list leaves that recipient type untouched, whereas an empty string makes
			// saveMailUser delete every row of that type for a mail that already has recipient
			// rows.
			if(userto!=null){
				type=1;//收件人
				//1是发件箱，0是草稿箱
				saveMailUser(userto, vo, type,"1");
			}
			if(usercc!=null){
				type=2;//抄送人
				saveMailUser(usercc, vo, type,"1");
			}
			ws.setMailEntity(vo);
		}catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 保存邮件到邮件明细
	 * @param userto
	 * @param vo
	 * @param type
	 * @param flag 1是发件箱，0是草稿箱
	 * @return
	 */
	private MailUserEntity saveMailUser(String userto, MailEntity vo, int type,String flag) {
		// Flag "1" first posts a reminder through inserttx to each non-empty id in the comma list,
		// before any check that the id resolves to a user; flag "0" posts none.
		if(flag.equals("1")){
			//收件提醒
			String[] usertoids = userto.split(",");
			for (String usertoid : usertoids) {
				if(!StringUtils.isEmpty(usertoid))
				inserttx("", usertoid, "", new StringBuilder(
				"您收到一封邮件，邮件标题：").append(vo.getTitle())
				.append(",[点击查看|")
				.append(Constants.SERVER_URL)
				.append("]").toString(), "", vo.getId(),Constants.YOUJIAN);
			}
		}
		String[] usertoids = userto.split(",");
		MailUserEntity mu=null;
		// With no recipient collection, a row is saved for each non-empty id whose user lookup is
		// not empty, each with status 2, recordStatus 1 and the given type.
		if (vo.getMailuserid()==null) {
			for (String usertoid : usertoids) {
				if(!StringUtils.isEmpty(usertoid) && !StringUtils.isEmpty(securityMgr.userService().findById(usertoid))){
					mu=new MailUserEntity();
					mu.setReceiveUser(usertoid);
					mu.setStatus(2);
					mu.setRecordStatus(1);
					mu.setType(type);
					mu.setMailid(vo.getId());
					mu=mailUserService.save(mu);
				}
			}
			// Returns the last row saved, or null if none was saved.
			return mu;
		} else {
			List<MailUserEntity> mulist=vo.getMailuserid();
			if(mulist.size()>0){
				// An empty list string means remove every row of this type, since splitting ""
				// yields a single empty element.
				if(usertoids.length==1 && usertoids[0].equals("")){
					for (MailUserEntity mu2 : mulist) {
						if(mu2.getType()==type){
							mailUserService.delete(mu2.getId());
						}
					}
					return mu;
				}
				// Adds a row for each valid id that has no row of the same type yet; rows of the
				// other type are not matched, so one user can be both to and cc.
				for (String usertoid : usertoids) {
					if(!StringUtils.isEmpty(securityMgr.userService().findById(usertoid)) && !StringUtils.isEmpty(usertoid)){
						boolean ex=false;
						for (MailUserEntity mu2 : mulist) {
							String muru=mu2.getReceiveUser();//接收人
							if (muru.equals(usertoid) && mu2.getType()==type) { // 表已包含该人员，不新增
								ex=true;
								break;
							}
						}
						if(!ex){
							mu=new MailUserEntity();
							mu.setReceiveUser(usertoid);
							mu.setStatus(2);
							mu.setRecordStatus(1);
							mu.setType(type);
							mu.setMailid(vo.getId());
							mu=mailUserService.save(mu);
						}
					}
				}
				// Then deletes rows of this type whose receiver is no longer listed; existing to
				// rows A and B with the list "B,C" end up as B and C.
				for (MailUserEntity mu2 : mulist) {
					boolean ex=false;
					for (String usertoid : usertoids) {
						if(!StringUtils.isEmpty(usertoid) && !StringUtils.isEmpty(securityMgr.userService().findById(usertoid))){
							String muru=mu2.getReceiveUser();//接收人
							if (muru.equals(usertoid) && mu2.getType()==type) { // 表已包含该人员，不删除
								ex=true;
								break;
							}
						}
					}if(!ex && mu2.getType()==type){
						mailUserService.delete(mu2.getId());
					}
				}
			}else{
				// An existing but empty recipient list is handled like the null case.
				for (String usertoid : usertoids) {
					if(!StringUtils.isEmpty(usertoid) && !StringUtils.isEmpty(securityMgr.userService().findById(usertoid))){
						mu=new MailUserEntity();
						mu.setReceiveUser(usertoid);
						mu.setStatus(2);
						mu.setRecordStatus(1);
						mu.setType(type);
						mu.setMailid(vo.getId());
						mu=mailUserService.save(mu);
					}
				}
			}
		return mu;
		}
	}
	/**
	 * 查看邮件
	 * @param id
	 * @param uid
	 * @return
	 */
	public WsResult view(String id,String uid) {
		WsResult ws=new WsResult();
		try {
			MailEntity mail=mailService.findOne(id);
			List<MailUserEntity> mulist=mail.getMailuserid();
			// Only the sender or a listed recipient may view the mail; anyone else, or a null uid,
			// gets code "3" and no data.
			boolean allowed=uid!=null && uid.equals(mail.getSendUser());
			for (MailUserEntity mu2 : mulist) {
				if(uid!=null && uid.equals(mu2.getReceiveUser())){
					allowed=true;
				}
			}
			if(!allowed){
				ws.setResultCode("3");
				return ws;
			}
			MailUserEntity mu=null;
			// Each recipient row is reloaded and saved; only uid's own row changes, to status 1,
			// and findSjxAll reports that status back as the read state.
			for (MailUserEntity mu2 : mulist) {
				String muid=mu2.getId();
				mu=mailUserService.findOne(muid);
				if(mu.getReceiveUser().equals(uid)){//如果收件人是自己，则做该邮件已查看Status状态标志
					mu.setStatus(1);
				}
				mu=mailUserService.save(mu);
			}
			
			MailVo vo=new MailVo();
			BeanUtils.copyProperties(mail, vo);
			
			String send_user_name= securityMgr.userService().findById(mail.getSendUser()).getName();
			// Names and ids are collected in parallel, type 1 into the to buffers and any other
			// type into the cc buffers; rows (A,1), (B,2), (C,1) give to "A,C" and cc "B" once the
			// leading commas are stripped.
			StringBuffer receivesb=new StringBuffer();//收件人
			StringBuffer receivesbid=new StringBuffer();
			StringBuffer ccsb=new StringBuffer();//抄送人
			StringBuffer ccsbid=new StringBuffer();
			for (MailUserEntity mu2 : mulist) {
				String receive= securityMgr.userService().findById(mu2.getReceiveUser()).getName();//接收人名字
				String receiveid=securityMgr.userService().findById(mu2.getReceiveUser()).getId();
				int type=mu2.getType();//1收件人，其他为抄送人
				if(type==1){
					receivesb.append(",").append(receive);
					receivesbid.append(",").append(receiveid);
				}else{
					ccsb.append(",").append(receive);
					ccsbid.append(",").append(receiveid);
				}
			}
			if(receivesb.indexOf(",")==0){
				receivesb.deleteCharAt(0);
			}
			if(receivesbid.indexOf(",")==0){
				receivesbid.deleteCharAt(0);
			}
			if(ccsb.indexOf(",")==0){
				ccsb.deleteCharAt(0);
			}
			if(ccsbid.indexOf(",")==0){
				ccsbid.deleteCharAt(0);
			}
			vo.setReceiveUserName(receivesb.toString());
			vo.setReceiveUserIds(receivesbid.toString());
			vo.setCcUserName(ccsb.toString());
			vo.setCcUserIds(ccsbid.toString());
			vo.setSendUserName(send_user_name);
			ws.setMailVo(vo);
		}catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 草稿箱
	 * @param page
	 * @param uid
	 * @return
	 */
	public WsResult findCgxAll(SimplePageRequest page,final String uid) {
		WsResult ws=new WsResult();
		try {
			// Selects uid's drafts (status 1, recordStatus not 9); the EXISTS subquery has no
			// conditions and is not tied to the outer mail, so it holds whenever any
			// MailUserEntity row exists.
			Specification<MailEntity> spec = new Specification<MailEntity>() {
				@Override
				public Predicate toPredicate(Root<MailEntity> root,
						CriteriaQuery<?> query, CriteriaBuilder cb) {
					List<Predicate> list = new ArrayList<Predicate>();
					Subquery<MailUserEntity> subquery =query.subquery(MailUserEntity.class);
					
					list.add(cb.equal(root.get("status").as(String.class),1));
					list.add(cb.equal(root.get("sendUser").as(String.class),uid));
					list.add(cb.notEqual(root.get("recordStatus").as(String.class),9));
					
					Root<MailUserEntity> mailUserRoot=subquery.from(MailUserEntity.class);
					subquery.select(mailUserRoot);
					List<Predicate> subQueryPredicates = new ArrayList<Predicate>();
					subquery.where(subQueryPredicates
							.toArray(new Predicate[subQueryPredicates.size()]));
					list.add(cb.exists(subquery));
					return cb.and(list.toArray(new Predicate[list.size()]));
				}
			};
			page.setOrder("desc");
			page.setSort("sendDate");
			
			Page<MailEntity> list= query.findAll(spec, this.toPageRequest(page), MailEntity.class);
			
			ArrayList<MailVo> voList = new ArrayList<MailVo>();
			
			for (MailEntity mailEntity : list) {
				
				// Builds the same at-most-two-names summary as the sent folder.
				StringBuffer namesbReceive=new StringBuffer();//收件人
				for(int i=0;i<mailEntity.getMailuserid().size();i++){
					MailUserEntity mailUser=mailEntity.getMailuserid().get(i);
					String username= securityMgr.userService().findById(mailUser.getReceiveUser()).getName();//接收人名字
					if(i>=2){
						namesbReceive.append("...");
						break;
					}
					namesbReceive.append(",").append(username);
				}
				if(namesbReceive.indexOf(",")==0){
					namesbReceive.deleteCharAt(0);
				}
				//复制源属性到目标属性 
				MailVo vo=new MailVo();
				BeanUtils.copyProperties(mailEntity, vo);
				//设置没有的属性
				vo.setReceiveUserName(namesbReceive.toString());
				voList.add(vo);
			}
			ws.setMailList(voList);
		}catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
	/**
	 * 保存草稿箱邮件
	 * @param vo
	 * @param userto
	 * @param usercc
	 * @param uid
	 * @return
	 */
	public WsResult saveCgxEntity(MailEntity vo,String userto,String usercc, String uid) {
		WsResult ws=new WsResult();
		try {
			// Follows the same create-or-update path and sender check as saveEntity, but status 1
			// marks a draft and flag "0" posts no reminders.
			MailEntity mail = null;
			Date date=new Date();
			if (StringUtils.isEmpty(vo.getId())) {
				mail=vo;
				mail.setSendDate(date);
				mail.setSendUser(uid);
				if(mail.getTitle()==null || mail.getTitle().equals("")){//如果邮件标题为空
					mail.setTitle("(无主题)");
				}
				vo.setRecordStatus(1);
			} else {
				mail=mailService.findOne(vo.getId());
				if(!uid.equals(mail.getSendUser())){
					ws.setResultCode("3");
					return ws;
				}
				mail.setSendDate(date);
				mail.setTitle(vo.getTitle());
				mail.setContent(vo.getContent());
			}
			mail.setStatus(1);
			vo=mailService.save(mail);
			
			int type=1;//收件人
			if(userto!=null){
				type=1;//收件人
				saveMailUser(userto, vo, type,"0");
			}
			if(usercc!=null){
				type=2;//抄送人
				saveMailUser(usercc, vo, type,"0");
			}
			ws.setMailEntity(vo);
		}catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}
}
