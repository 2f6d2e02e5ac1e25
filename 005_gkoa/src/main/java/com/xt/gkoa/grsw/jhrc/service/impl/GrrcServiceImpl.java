/*
 * Implements the personal schedule service by passing queries to GrrcDao and by building a
 * six-by-seven month grid of DayStatus cells. getCalendar fills the grid with the last days of the
 * previous month, the requested month and the first days of the next month. It calls isTrue once
 * per cell, so each cell costs one database query. isTrue turns a zero-based month and a day into
 * a midnight Date and reports whether the user has any non-deleted entry created at exactly that
 * instant.
 */
package com.xt.gkoa.grsw.jhrc.service.impl;

import com.xt.gkoa.common.service.GkoaBaseService;
import com.xt.gkoa.grsw.jhrc.dao.GrrcDao;
import com.xt.gkoa.grsw.jhrc.entity.DayStatus;
import com.xt.gkoa.grsw.jhrc.entity.GrrcEntity;
import com.xt.gkoa.grsw.jhrc.service.GrrcService;
import com.dalvatia.sec.common.SecRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GrrcServiceImpl extends GkoaBaseService<GrrcEntity, String> implements GrrcService {
	@Autowired
	private GrrcDao dao;
	
	@Override
	public GrrcEntity findOne(String id){
		return dao.findOne(id);
	}
	
	@Override
	public List<GrrcEntity> queryBycreatetime(String uid,Date createtime){
		return dao.queryBycreatetime(uid,createtime);
	}
	
	@Override
	protected SecRepository<GrrcEntity, String> getDao() {
		return dao;
	}
	
	/**
	 * Returns entries whose remind time lies between the two dates, excluding recordStatus 9 and
	 * status '1'; no user filter is applied.
	 */
	@Override
	public List<GrrcEntity> fingToady(Date date1,Date date2){
		return dao.queryToday1(date1,date2);
	}


	/**
	 * month is zero-based as in Calendar; today is a day number in that month, and its cell gets
	 * flag 2.
	 */
	@Override
	public Map<String,ArrayList<DayStatus>> getCalendar(int year, int month,
			int today,String uid) {
		DayStatus arr[][] = new DayStatus[6][7];
		// 根据本月date确定本月的与下个月的跨度;
		Calendar ca = new GregorianCalendar(year, month, 1);
		int before = ca.get(Calendar.DAY_OF_WEEK);// 当月第一天星期第几;
		// roll keeps the year, so for December this lands on January of the same year; the month
		// == 11 branch below sets month_count to 31 directly.
		ca.roll(Calendar.MONTH, true);
		int next_before = ca.get(Calendar.DAY_OF_WEEK);// 下个月第一天星期第几;
		int after;// 本月最后一天星期第几;
		if (next_before == 1) {
			after = 6 + 1;
		} else {
			after = next_before - 1;
		}
		// 是否进入下个月的实际天数;
		int month_count;
		// month_count is 28 plus the days of the partial week from the first weekday to the last.
		// For example, before 3 and after 5 give temp 3 and month_count 31; a temp of 7 gives 28.
		if (before <= after) {
			// 当月第一天至当月最后一天之间的日子个数;
			int temp = after - before + 1;
			if (temp < 7) {
				month_count = temp + 4 * 7;
			} else {
				month_count = 4 * 7;
			}
		} else {
			// 第一天+7-before+一天;
			int temp = 7 + 1 - before + after;
			if (temp < 7) {
				month_count = temp + 4 * 7;
			} else {
				month_count = 4 * 7;
			}
		}
		if (month == 11) {// 刚好是十二月的情况
			month_count = 31;
		}
		// 向arr中填值;
		int cm = 1;
		Calendar time = Calendar.getInstance();
		time.clear();
		boolean istrue = false;
		if (month == 1) {
			time.set(year - 1, 12, 1);
		} else {
			time.set(year, month - 1, 1);
		}
		// days is the length of the previous month and numbers its trailing days in the first row.
		int days = time.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (before == 1) {// 刚好是星期天,日历的第一行全部填充上个月的数据
			for (int k = 0; k < 7; k++) {
				arr[0][k] = new DayStatus(days - 7 + 1 + k, -1);
				istrue = isTrue(time.get(Calendar.YEAR),
						time.get(Calendar.MONTH), days - 7 + 1 + k,uid);
				arr[0][k].setHave_blog(istrue);
			}
		} else {
			// With before 3 and a 30-day previous month, columns 0 and 1 get 29 and 30 with flag
			// -1, columns 2 to 6 get days 1 to 5, and cm starts at 6.
			cm = 7 + 2 - before;// 若不是星期天，cm设为处理本月后的第一个空格
			for (int k = 0; k < before - 1; k++) {
				arr[0][k] = new DayStatus(days - before + 1 + 1 + k, -1);// 通过参数，在网页上将此天置灰标注
				istrue = isTrue(time.get(Calendar.YEAR),
						time.get(Calendar.MONTH), days - before + 1 + 1 + k,uid);
				arr[0][k].setHave_blog(istrue);
			}
			for (int m = 1; m < 7 + 2 - before; m++) {
				if (m == today) {
					arr[0][before - 2 + m] = new DayStatus(m, 2);
				} else {
					arr[0][before - 2 + m] = new DayStatus(m, 1);
				}
				istrue = isTrue(year, month, m,uid);
				arr[0][before - 2 + m].setHave_blog(istrue);
			}
		}
		int afdaya = 1;
		for (int i = 1; i < 6; i++) {
			for (int j = 0; j < 7; j++) {
				DayStatus data = null;
				// Once cm passes month_count, the remaining cells count the next month from 1 with
				// flag 0, and isTrue is asked about month + 1 for them.
				if (cm <= month_count) {
					if (cm == today) {
						data = new DayStatus(cm, 2);
					} else {
						data = new DayStatus(cm, 1);
					}
					cm++;
				} else {
					data = new DayStatus(afdaya, 0);
					afdaya++;
				}
				arr[i][j] = data;
				if (month > 11) {
					istrue = isTrue(year + 1, 0,
							Integer.parseInt(data.getDay()),uid);
				} else {
					if (data.getFlag() == 0)
						istrue = isTrue(year, month + 1,
								Integer.parseInt(data.getDay()),uid);
					else
						istrue = isTrue(year, month,
								Integer.parseInt(data.getDay()),uid);
				}
				arr[i][j].setHave_blog(istrue);
			}
		}
		
		// Each grid row becomes a seven-item list under the keys a0 to a5.
		Map<String,ArrayList<DayStatus>> map2 = new HashMap<String,ArrayList<DayStatus>>();
		for(int t=0;t<6;t++)
		{
			ArrayList<DayStatus> list = new ArrayList<DayStatus>();
			for(int i=0;i<7;i++){
				DayStatus d = arr[t][i];
				list.add(d);
			}
			map2.put("a"+t, list);
		}
		return map2;
	}

	/*
	 * 判断是否有日程 year年，月-1，日 uid用户id
	 */
	@Override
	public boolean isTrue(int year, int month, int day,String uid) {
		// Converts the zero-based month to the calendar month and zero-pads both parts, so month 2
		// and day 7 give -03-07 00:00:00 after the year.
		month++;
		String data = year + "-";
		if(month<10)
			data += "0"+month + "-";
		else
			data += month + "-";
		if(day<10)
			data += "0"+day;
		else
			data += day;
		data += " 00:00:00";
			
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date time;
		boolean isTrue = false;
		try {
			// A parse failure prints the stack trace and leaves the result false.
			time = formatter.parse(data);
			System.out.println("uid:" + uid + ";time:" + time);
			List<GrrcEntity> list = queryBycreatetime(uid, time);
				if(list.size() > 0 && list != null)
					isTrue = true;	
		} catch (ParseException e) {
			// 转换失败，则报错
			e.printStackTrace();
		}
		return isTrue;
	}
	
	@Override
	public List<GrrcEntity> query(String uid,Date remindtimeStart,Date remindtimeEnd){
		return dao.query(uid,remindtimeStart,remindtimeEnd);
	}
}
