/*
 * Quartz job that sends deadline reminders for the entries returned by bltxService.queryUrgent. It
 * needs the scheduler context to hold the Spring ApplicationContext under "applicationContext",
 * from which it takes BltxService, the securityMgr bean and WxmsgService. For each entry it works
 * out the signed whole hours between now and the entry's end date, and from that value picks the
 * message text. That text goes through tuisong to the user whose id is getShr, and is stored
 * through wxmsgService.saveEntityPC when tuisong returns false.
 */
package com.xt.gkoa.job.ctl;

import com.xt.gkoa.bltx.entity.BltxEntity;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.InitServlet;
import com.xt.gkoa.wxmsg.service.WxmsgService;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.user.entity.UserEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerContext;
import org.springframework.context.ApplicationContext;

//办理提醒任务
public class Bltx1Job extends BaseWebCtl implements Job{
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		 
		try {
			SchedulerContext schCtx = context.getScheduler().getContext();
	        ApplicationContext appCtx = (ApplicationContext) schCtx.get("applicationContext");
	        BltxService bltxService= (BltxService) appCtx.getBean(BltxService.class);
	        SecurityMgr securityMgr = (SecurityMgr) appCtx.getBean("securityMgr");
	        WxmsgService wxmsgService= (WxmsgService) appCtx.getBean(WxmsgService.class);
			List<BltxEntity> list = bltxService.queryUrgent();
			 if(list!=null&&list.size()>0){
				 for(BltxEntity bltxEntity:list){
					 // Formatting and then parsing both times drops milliseconds, so h1 and h2 are
					 // whole seconds; an exception here reaches the outer catch, and the remaining
					 // entries are not processed.
					 SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
				     String d1 =formatter.format(new Date());             
				     String d2=formatter.format(bltxEntity.getEndDate());         
				   //比较时间大小
				     long h1=formatter.parse(d1).getTime();        
				     long h2=formatter.parse(d2).getTime();
				     long hour=h1-h2;
				     long h=0;
					 //计算差多少天
					 long day=hour/(24 * 60 * 60*1000);
					 //算出小时数
					 long hour1=(hour-day*24 * 60 * 60*1000)/(60 * 60*1000); 
					 // h is the hour difference truncated toward zero: 51.5 hours before the
					 // deadline gives day -2, hour1 -3, h -51; 30 minutes before gives h 0.
					 h=day*24+hour1;  
					 try{
						 // From h -48 (up to 48h59m before the deadline) to h -1, 已超出办理期限 in the
						 // content becomes 即将超出办理期限; less than an hour before falls into the h>=0
						 // branch with the unchanged text.
						 if(h<0&&h>=-48){
							 UserEntity u=(UserEntity) securityMgr.userService().findById(bltxEntity.getShr());
							 if(u!=null){
								 try {
									 //期限前48小时内，提示即将超出办理期限
									 String bltx=bltxEntity.getContent();
									 bltx=bltx.replace("已超出办理期限","即将超出办理期限");
									 // The agent id is 0 when agentidMap has no entry for getLx,
									 // otherwise the parsed map value; a parse failure or null
									 // content is caught just below, so only this entry is lost.
									 if(!tuisong(u.getUname()," 您收到一条提醒",bltx,
												bltxEntity.getLx(),InitServlet.agentidMap.get(bltxEntity.getLx())==null?0:Integer.parseInt(InitServlet.agentidMap.get(bltxEntity.getLx())), u.getWeixinid(),bltxEntity.getBuskey(),u.getId())){
											//推送PC 
											wxmsgService.saveEntityPC(u.getWeixinid(), u.getUname(), InitServlet.agentidMap.get(bltxEntity.getLx())==null?0:Integer.parseInt(InitServlet.agentidMap.get(bltxEntity.getLx())), bltx, " 您收到一条提醒", bltxEntity.getLx(),bltxEntity.getBuskey(), u.getId());
									 }
								} catch (Exception e) {
									e.printStackTrace();
								}
							 }
						 }else if(h>=0){
							 UserEntity u=(UserEntity) securityMgr.userService().findById(bltxEntity.getShr());
							 if(u!=null){
								 try {
									//当前时间大于等于期限时间，则为超出办理，发送提醒给人员
									if(!tuisong(u.getUname()," 您收到一条提醒",bltxEntity.getContent(),
												bltxEntity.getLx(),InitServlet.agentidMap.get(bltxEntity.getLx())==null?0:Integer.parseInt(InitServlet.agentidMap.get(bltxEntity.getLx())),u.getWeixinid(),bltxEntity.getBuskey(),u.getId())){
											//推送pc
											wxmsgService.saveEntityPC(u.getWeixinid(), u.getUname(),  InitServlet.agentidMap.get(bltxEntity.getLx())==null?0:Integer.parseInt(InitServlet.agentidMap.get(bltxEntity.getLx())), bltxEntity.getContent(), " 您收到一条提醒", bltxEntity.getLx(),bltxEntity.getBuskey(), u.getId());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							 }
						 }
					 }catch(Throwable e){
						e.printStackTrace(); 
					 }
				 }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
