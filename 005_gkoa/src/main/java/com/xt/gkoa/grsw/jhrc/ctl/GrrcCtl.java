/*
 * Renders a user's personal schedule as a month calendar, pages it forward and back, and lists,
 * saves and logically deletes the entries of a chosen day. Handlers that read or write entries get
 * the current user from securityMgr and pass that user's id to grrcService, so queries are tied to
 * the logged-in user. The day-level handlers share one pattern. A flag of -1 or 0 shifts the
 * posted month back or forward, wrapping the year. The date is then built as a padded "yyyy-MM-dd
 * 00:00:00" string and parsed, and that midnight value is the createtime used to query a day's
 * entries.
 */
package com.xt.gkoa.grsw.jhrc.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.grsw.jhrc.entity.DayStatus;
import com.xt.gkoa.grsw.jhrc.entity.GrrcEntity;
import com.xt.gkoa.grsw.jhrc.service.GrrcService;
import com.dalvatia.core.base.ctl.WebJsonResult;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/jhrc")
public class GrrcCtl extends BaseWebCtl {
	@Autowired
	private SecurityMgr securityMgr;
	@Autowired
	private QueryService query;
	@Autowired
	private GrrcService grrcService;
	//个人日程首页
	@RequestMapping("/main")
	public String  main( Model model,@RequestParam(value = "menuId", required = false) String menuId,HttpServletRequest request){
		
		int month=0;
		int year=0;
		int day=0;
		//得到当前月份
		Calendar now = Calendar.getInstance(); 
		// Calendar.MONTH is zero-based, so 1 is added for display; getCalendar below receives
		// month-1 to give the service the zero-based value again.
		month=now.get(Calendar.MONTH)+1;
		year=now.get(Calendar.YEAR);
		day=now.get(Calendar.DAY_OF_MONTH);
		
		//得到当前月和当前日期                                                   
		Map<String, ArrayList<DayStatus>> map=getCalendar(year, month-1, day);
		model.addAttribute("dayList", map);

		model.addAttribute("month", month);
		model.addAttribute("year", year);
		model.addAttribute("nowDate", sdf.format(new Date()));
		
		super.getMenuPath(request, model, menuId);
		
		return "grsw/jhrc/main";
	}
	//个人日程列表页面
	@RequestMapping("/list")
	public String  list( Model model) throws ParseException{
		User user=securityMgr.getCurrUser();
		//获取查询范围
		Calendar c = Calendar.getInstance();   
		// The window runs from ten days before today at 00:00:00 to ten days after at 23:59:00.
		c.add(Calendar.DAY_OF_MONTH, -10); 
		String remindtimeStart =new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())+" 00:00:00 "; 
		
		c = Calendar.getInstance();   
		c.add(Calendar.DAY_OF_MONTH, 10); 
		String remindtimeEnd =new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())+" 23:59:00 ";
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The trailing space in both strings does no harm, because parse(String) stops once the
		// pattern is satisfied.
		Date starttime=sdf.parse(remindtimeStart);
		Date endtime=sdf.parse(remindtimeEnd);
				
		List<GrrcEntity> list=grrcService.query(user.getId(),starttime,endtime);
		

		model.addAttribute("list",list);
		

		
		
		return "grsw/jhrc/list";
	}
	//日程日历上下按钮
	@RequestMapping("/push")
	public String pushBtm(Model model,@RequestParam(value = "month", required = true) int month,
			@RequestParam(value = "year", required = true)int year,@RequestParam(value = "flag", required = true)int flag,HttpServletRequest request){
		
		 int nmonth=0;
		 int nyear=0;
		 int day = 0;
		 //判断是上一页或下一页
		 month+=flag;
		 if(month==0){
			 month=12;
			 year=year-1;
		 }else if(month>12){
			 month=1;
			 year=year+1;
		 }
		 //得到当前月
		 Calendar now = Calendar.getInstance(); 
		 nmonth=now.get(Calendar.MONTH)+1;
		 nyear=now.get(Calendar.YEAR);
		 //当前月和当前日期
		 if(month==nmonth&&nyear==year){
		 day=now.get(Calendar.DAY_OF_MONTH);
		 }
		 Map<String, ArrayList<DayStatus>> map=getCalendar(year, month-1, day);
		 model.addAttribute("dayList", map);
		 model.addAttribute("month", month);
		 model.addAttribute("year", year);
		 // Unlike main, nowDate here holds only the year and a zero-padded month, so month 3 gives
		 // a value ending in "-03".
		 model.addAttribute("nowDate", year+"-"+(month < 10 ? "0"+month:month));
		 
		 super.getMenuPath(request, model, null);
		 
		 return "grsw/jhrc/main";

	}
	//选择日历中的日期页面
	@RequestMapping("/add")
	public String add(Model model,@RequestParam(value = "month", required = true)int month,
			@RequestParam(value = "year", required = true)int year,@RequestParam(value = "day", required = true)int day,
			@RequestParam(value = "flag", required = true)int flag){
		List<GrrcEntity> list;
		User user=securityMgr.getCurrUser();
		//判断是选择的时上月或是下月
		if(flag==-1){
			
			if(month==1){
				month=12;
				year--;
			}else{
				month--;
			}
		}else if(flag==0){
			if(month==12){
				month=1;
				year++;
			}else{
				month++;
			}
		}
		
		// The padding keeps a fixed "yyyy-MM-dd" shape, so month 3 and day 7 give "-03-07". The
		// midnight time matches the createtime that save stores.
		String data=year+"-";
		if(month<10){
			data+="0"+month+"-";
		}else{
			data+=month+"-";
		}
		if(day<10){
			data+="0"+day;
		}else{
			data+=day;
		}
		data+=" 00:00:00";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date time = formatter.parse(data);
			list=grrcService.queryBycreatetime(user.getId(), time);
			model.addAttribute("list",list);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The shifted month and year are sent back, so the view holds the resolved date rather
		// than the posted one.
		model.addAttribute("month", month);
		model.addAttribute("year", year);
		model.addAttribute("day", day);
		model.addAttribute("flag", flag);
		return "grsw/jhrc/task";
	}
	//add页面日历切换
	@RequestMapping("/show")
	@ResponseBody
	public WebJsonResult show(Model model,@RequestParam(value = "month", required = true)int month,
			@RequestParam(value = "year", required = true)int year,@RequestParam(value = "day", required = true)int day,
			@RequestParam(value = "flag", required = true)int flag){
		WebJsonResult ws=success();
		List<GrrcEntity> list;
		User user=securityMgr.getCurrUser();
		if(flag==-1){
			
			if(month==1){
				month=12;
				year--;
			}else{
				month--;
			}
		}else if(flag==0){
			if(month==12){
				month=1;
				year++;
			}else{
				month++;
			}
		}
		
		String data=year+"-";
		if(month<10){
			data+="0"+month+"-";
		}else{
			data+=month+"-";
		}
		if(day<10){
			data+="0"+day;
		}else{
			data+=day;
		}
		data+=" 00:00:00";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date time = formatter.parse(data);
			list=grrcService.queryBycreatetime(user.getId(), time);
			// An empty day is reported as success false instead of an empty list attribute.
			if(list.size()>0){
				ws.setAttr("list", list);
			}else{
				ws.setSuccess(false);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return ws;
	}
	//添加页面
	@RequestMapping("/addDetail")
	public String detail(Model model){
		
		return "grsw/jhrc/add";
	}
	//添加更新的逻辑
	@RequestMapping("/save")
	@ResponseBody
	public WebJsonResult save(Model model,@RequestParam(value = "month", required = true)int month,
			@RequestParam(value = "year", required = true)int year,@RequestParam(value = "day", required = true)int day,
			@RequestParam(value = "flag", required = true)int flag,@RequestParam(value = "id", required = true)String id,
			@RequestParam(value = "info", required = true)String info,@RequestParam(value = "remindtime", required = false)String remindtime,
			@RequestParam(value = "status", required = false) String status) throws ParseException{
		User user=securityMgr.getCurrUser();
		
		if(flag==-1){
			
			if(month==1){
				month=12;
				year--;
			}else{
				month--;
			}
		}else if(flag==0){
			if(month==12){
				month=1;
				year++;
			}else{
				month++;
			}
		}
		
		String data=year+"-";
		if(month<10){
			data+="0"+month+"-";
		}else{
			data+=month+"-";
		}
		if(day<10){
			data+="0"+day;
		}else{
			data+=day;
		}
		// remindtime is expected to supply the time part that completes the pattern. If it is
		// absent, the string ends in "null" and parsing below fails.
		remindtime=data+" "+remindtime;
		data+=" 00:00:00";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Unlike the remind time, a failure here is not caught and leaves the method as a
		// ParseException.
		Date time = formatter.parse(data);
		
		
		// An empty id creates a new entry. Otherwise the stored entry is loaded and only its
		// status, remind time and info change, so its createtime is kept.
		if(StringUtils.isEmpty(id)){
			GrrcEntity newGrrc=new  GrrcEntity();
			try{
				
				// A null, empty or "0" status stores "0" and requires a parsable remind time; any
				// other status is stored as given and the remind time is not parsed.
				if(status == null || status.equals("") || "0".equals(status)){
					newGrrc.setStatus("0");
					Date time2 = formatter.parse(remindtime);
					newGrrc.setRemindtime(time2);
				}else{
				newGrrc.setStatus(status);
				}
			}catch(ParseException e){
				return error("提醒时间格式不正确！");
			}
			// createtime is the chosen day's midnight, the key that queryBycreatetime matches.
			newGrrc.setCreatetime(time);
			newGrrc.setUserid(user.getId());
			newGrrc.setScheduleinfo(info);
			grrcService.save(newGrrc);
		}else{
			GrrcEntity newGrrc = grrcService.findOne(id);
			try{
				if(status == null || status.equals("") || "0".equals(status)){
					newGrrc.setStatus("0");
					Date time2 = formatter.parse(remindtime);
					newGrrc.setRemindtime(time2);
				}else{
				newGrrc.setStatus(status);
				}
			}catch(ParseException e){
				return error("提醒时间格式不正确！");
			}
			newGrrc.setScheduleinfo(info);
			grrcService.save(newGrrc);
		}
		
		
		WebJsonResult ws=success();
		// The response carries the saved day's entries so the page can redraw that day.
		List<GrrcEntity> list=grrcService.queryBycreatetime(user.getId(), time);
		ws.setAttr("list", list);
		
		return ws;
	}
/*	控制器中的删除方法
 * 如果是add页面上删除就返回当前日期的数据，如果是list页面上删除就不返回数据*/
	@RequestMapping("/delete")
	@ResponseBody
	public WebJsonResult delete(Model model,int month,int year,int day,int flag,String id) throws ParseException{
		User user=securityMgr.getCurrUser();
		
		// flag 2, sent from the list page, matches neither branch and also skips the list rebuild
		// below.
		if(flag==-1){
			
			if(month==1){
				month=12;
				year--;
			}else{
				month--;
			}
		}else if(flag==0){
			if(month==12){
				month=1;
				year++;
			}else{
				month++;
			}
		}
		
		
		WebJsonResult ws=success();
		
		//删除数据
		grrcService.logicDelete(id);
		
		//判断数据是否是从list页面上删除来的，如果是就不用返回list的数据
		if(flag!=2){
			String data=year+"-";
			if(month<10){
				data+="0"+month+"-";
			}else{
				data+=month+"-";
			}
			if(day<10){
				data+="0"+day;
			}else{
				data+=day;
			}
			data+=" 00:00:00";
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date time = formatter.parse(data);
			List<GrrcEntity> list=grrcService.queryBycreatetime(user.getId(), time);
			//重新设置list
			ws.setAttr("list", list);
		}
		
		
		return ws;
	}

	
	/**
	 * month must be zero-based, as main and pushBtm pass it; the map comes from the service for
	 * the current user.
	 */
	public Map<String, ArrayList<DayStatus>> getCalendar(int year,int month,int day){
		
		
		Map<String, ArrayList<DayStatus>> map = grrcService.getCalendar(year,month,day,securityMgr.getCurrUser().getId());
		
		
		return map;
	}
	
	
	//匹配数据的方法
	public boolean isTrue(int year,int month,int day){
		
		
		boolean flag= grrcService.isTrue(year,month,day,securityMgr.getCurrUser().getId());
		
		
		
		return flag;
	}

	

}
