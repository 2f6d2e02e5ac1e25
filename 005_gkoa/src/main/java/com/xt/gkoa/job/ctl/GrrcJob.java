/*
 * Quartz job that sends personal schedule reminders. It takes GrrcService, the securityMgr bean
 * and WxmsgService from the Spring ApplicationContext, which must be stored in the scheduler
 * context under "applicationContext". It asks GrrcService for the entries within four minutes on
 * either side of now and sends each entry's schedule text through tuisong to the user whose id is
 * getUserid. When tuisong returns false, the text is stored through wxmsgService.saveEntityPC.
 * getDateBefore is a separate helper that formats the hours and minutes left until a date.
 */
package com.xt.gkoa.job.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.InitServlet;
import com.xt.gkoa.grsw.jhrc.entity.GrrcEntity;
import com.xt.gkoa.grsw.jhrc.service.GrrcService;
import com.xt.gkoa.wxmsg.service.WxmsgService;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.user.entity.UserEntity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.springframework.context.ApplicationContext;

//个人日程提醒
public class GrrcJob extends BaseWebCtl implements Job{

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Only SchedulerException and ParseException are caught here; any runtime exception
		// outside the per-entry blocks leaves execute.
		try {
			SchedulerContext schCtx = context.getScheduler().getContext();
	        ApplicationContext appCtx = (ApplicationContext) schCtx.get("applicationContext");
	        GrrcService grrcService= (GrrcService) appCtx.getBean(GrrcService.class);
	        SecurityMgr securityMgr = (SecurityMgr) appCtx.getBean("securityMgr");
	        WxmsgService wxmsgService= (WxmsgService) appCtx.getBean(WxmsgService.class);

			//前后4分钟内的日程
			List<GrrcEntity> list =grrcService.fingToady(getDateAfter(-4), getDateAfter(4));
			if(list!=null&&list.size()>0){
				for(GrrcEntity grrcEntity:list){
					
					 try{
						 UserEntity u=(UserEntity) securityMgr.userService().findById(grrcEntity.getUserid());
						 if(u!=null){
							 try {
								// Schedule reminders always use Constants.GRRC as the type and
								// agentidMap key, with an empty string as the business key.
								if(!tuisong(u.getUname()," 您收到一条提醒",grrcEntity.getScheduleinfo(),Constants.GRRC,InitServlet.agentidMap.get(Constants.GRRC)==null?0:Integer.parseInt(InitServlet.agentidMap.get(Constants.GRRC)),u.getWeixinid(),"",u.getId())){
										//推送pc
										wxmsgService.saveEntityPC(u.getWeixinid(), u.getUname(), InitServlet.agentidMap.get(Constants.GRRC)==null?0:Integer.parseInt(InitServlet.agentidMap.get(Constants.GRRC)), grrcEntity.getScheduleinfo(), " 您收到一条提醒", Constants.GRRC,"", u.getId());
								 }
							} catch (Exception e) {
								e.printStackTrace();
							}
						 }
					 }catch(Throwable e){
						e.printStackTrace(); 
					 }
				}
			}
		} catch (SchedulerException | ParseException e) {
			e.printStackTrace();
		}
		
	}
	public  Date getDateAfter(long mins) throws ParseException {
		try {
			Date date=new Date();
			Calendar now = Calendar.getInstance();
			now.setTime(date);
			// Calendar is lenient by default, so an out-of-range minute rolls into the hour: at
			// 10:58, +4 sets minute 62, which gives 11:02; at 10:02, -4 gives 09:58. Seconds and
			// milliseconds stay as they are now.
			now.set(Calendar.MINUTE, (int) (now.get(Calendar.MINUTE) + mins));
			return now.getTime();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	//设定的时间减去当前时间，剩多少时间
	public static String getDateBefore(Date date) throws ParseException {
		try {
			Date d2=new Date();
			// A date at or before now, or a null date through the catch, gives an empty string.
			if(date.getTime()<=d2.getTime()){
				return "";
			}
			//计算两个日期相差多少天
			long diff = date.getTime() - d2.getTime();
			long days=diff/(24 * 60 * 60*1000);
			long hours=(diff-days*(24 * 60 * 60*1000))/(60 * 60*1000);
			long minutes=(diff-days*(24 * 60 * 60*1000)-hours*(60 * 60*1000))/(60*1000);
			// Days are folded into hours and seconds are dropped: 1 day 2 h 5 min 30 s ahead gives
			// "26小时5分".
			return (days*24+hours)+"小时"+minutes+"分";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

}
