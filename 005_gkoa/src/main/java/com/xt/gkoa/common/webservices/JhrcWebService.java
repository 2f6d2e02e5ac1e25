/*
 * Provides a SOAP calendar service over each user's schedule entries, which are stored and queried
 * through GrrcService. The month views mark which days have entries, and the day-level operations
 * list, save or logically delete the entries for one date. Every operation builds a zero-padded
 * "yyyy-MM-dd 00:00:00" string from year, month and day, parses it to a midnight Date, and passes
 * that Date with the user id to grrcService.queryBycreatetime as the creation-day key. In view,
 * save and delete, the shared flag parameter first moves the month one back (-1) or one forward
 * (0). Failures are caught and reported as result code "3" in the returned WsResult instead of
 * being thrown.
 */
package com.xt.gkoa.common.webservices;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.grsw.jhrc.entity.GrrcEntity;
import com.xt.gkoa.grsw.jhrc.service.GrrcService;
import com.xt.gkoa.grsw.jhrc.vo.GrrcVo;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;

import org.springframework.beans.factory.annotation.Autowired;

@WebService(targetNamespace = "http://webservices.common.gkoa.xt.com/", portName = "JhrcServicesPort", serviceName = "JhrcService")
public class JhrcWebService extends BaseWebCtl {
	@Autowired
	private QueryService query;

	@Autowired
	private GrrcService grrcService;

	/**
	 * Returns the number of days in a 1-based month. The Calendar is cleared so that leftover time
	 * fields cannot affect the result, and month - 1 converts to Calendar's 0-based months. For
	 * example, month 2 of a leap year yields 29 and month 4 yields 30.
	 */
	private static int daysInMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 查看1个月的日历
	 * 
	 * @param year
	 *            年份
	 * @param month
	 *            月份
	 * @param uid
	 *            用户id
	 * @return
	 */
	public WsResult viewMonth(int year, int month, String uid) {
		WsResult ws = new WsResult();
		ArrayList<GrrcVo> volist = new ArrayList<GrrcVo>();
		try {
			int days = daysInMonth(year, month);
			// The loop always runs 31 times, so the returned list always has 31 entries. Days past
			// the end of the month are still added, marked false, without any query.
			for (int i = 1; i <= 31; i++) {
				String data = year + "-";
				if (month < 10) {
					data += "0" + month + "-";
				} else {
					data += month + "-";
				}
				if (i < 10) {
					data += "0" + i;
				} else {
					data += i;
				}
				data += " 00:00:00";
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// SimpleDateFormat is lenient by default, so a day past the month end such as
				// 02-30 still parses, rolling into the next month. That Date is never queried
				// because of the i <= days guard below.
				Date time = formatter.parse(data);
				// One service query is made per existing day. Any non-empty result marks that day
				// as having entries.
				ArrayList<GrrcEntity> list = i <= days ? (ArrayList<GrrcEntity>) grrcService.queryBycreatetime(uid, time) : null;
				if (list != null && list.size() > 0) {
					// The GrrcVo carries the full date string built above, not just the day
					// number.
					volist.add(new GrrcVo(data, true));
				} else {
					volist.add(new GrrcVo(data, false));
				}
			}
			ws.setGrrcVoList(volist);
		} catch (Exception e) {
			e.printStackTrace();
			// If an exception occurs, the day list is never set on the result and only code "3"
			// signals the failure.
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 查看3个月的日历
	 * 
	 * @param year
	 *            年份
	 * @param month
	 *            月份
	 * @param uid
	 *            用户id
	 * @return
	 */
	public WsResult viewDay(int year, int month, String uid) {
		WsResult ws = new WsResult();
		ArrayList<GrrcVo> volist = new ArrayList<GrrcVo>();
		ArrayList<GrrcVo> lastvolist = new ArrayList<GrrcVo>();
		ArrayList<GrrcVo> nextvolist = new ArrayList<GrrcVo>();
		int lastmonth = 0;
		int lastyear = 0;
		int nextmonth = 0;
		int nextyear = 0;
		// The neighbouring months wrap across year ends. Month 1 gives previous month 12 of year -
		// 1 and next month 2 of the same year. Month 12 gives previous month 11 and next month 1
		// of year + 1.
		if (month == 1) {
			lastmonth = 12;
			lastyear = year - 1;
			nextmonth = month + 1;
			nextyear = year;
		} else if (month == 12) {
			lastmonth = month - 1;
			nextmonth = 1;
			lastyear = year;
			nextyear = year + 1;
		} else {
			lastmonth = month - 1;
			lastyear = year;
			nextmonth = month + 1;
			nextyear = year;
		}
		try {
			int days = daysInMonth(year, month);
			int lastdays = daysInMonth(lastyear, lastmonth);
			int nextdays = daysInMonth(nextyear, nextmonth);
			// Each day number from 1 to 31 is applied to all three months at once, so one pass can
			// issue up to three queries. Unlike viewMonth, only days that have entries are added
			// to the lists.
			for (int i = 1; i <= 31; i++) {
				String data = year + "-";
				String lastdata = lastyear + "-";
				String nextdata = nextyear + "-";
				if (month < 10) {
					data += "0" + month + "-";
				} else {
					data += month + "-";
				}
				if (lastmonth < 10) {
					lastdata += "0" + lastmonth + "-";
				} else {
					lastdata += lastmonth + "-";
				}
				if (nextmonth < 10) {
					nextdata += "0" + nextmonth + "-";
				} else {
					nextdata += nextmonth + "-";
				}
				if (i < 10) {
					data += "0" + i;
					lastdata += "0" + i;
					nextdata += "0" + i;
				} else {
					data += i;
					lastdata += i;
					nextdata += i;
				}
				data += " 00:00:00";
				lastdata += " 00:00:00";
				nextdata += " 00:00:00";
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date time = formatter.parse(data);
				Date lasttime = formatter.parse(lastdata);
				Date nexttime = formatter.parse(nextdata);
				// Each month has its own length guard, so a day that exists in one month but not
				// in another, such as day 31, is queried only where it exists.
				ArrayList<GrrcEntity> list = i <= days ? (ArrayList<GrrcEntity>) grrcService.queryBycreatetime(uid, time) : null;
				ArrayList<GrrcEntity> lastlist = i <= lastdays ? (ArrayList<GrrcEntity>) grrcService.queryBycreatetime(uid, lasttime) : null;
				ArrayList<GrrcEntity> nextlist = i <= nextdays ? (ArrayList<GrrcEntity>) grrcService.queryBycreatetime(uid, nexttime) : null;
				if (list != null && list.size() > 0) {
					// The value object holds the day number and the month as plain strings rather
					// than a full date, so the client tells the three lists apart by which setter
					// filled them.
					GrrcVo vo = new GrrcVo(String.valueOf(i), true,
							String.valueOf(month));
					volist.add(vo);
				}
				if (lastlist != null && lastlist.size() > 0) {
					GrrcVo vo = new GrrcVo(String.valueOf(i), true,
							String.valueOf(lastmonth));
					lastvolist.add(vo);
				}
				if (nextlist != null && nextlist.size() > 0) {
					GrrcVo vo = new GrrcVo(String.valueOf(i), true,
							String.valueOf(nextmonth));
					nextvolist.add(vo);
				}
			}
			ws.setGrrcVoList(volist);
			ws.setLastGrrcVoList(lastvolist);
			ws.setNextGrrcVoList(nextvolist);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 查看
	 * 
	 * @param month
	 *            月
	 * @param year
	 *            年份
	 * @param day
	 *            日
	 * @param flag
	 *            -1:上个月;0:下个月;其他:当月
	 * @return
	 */
	// 与其他服务的同名操作参数不同：请求包装类按服务命名，全部服务在同一JVM中发布时不冲突
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.jhrc.View")
	public WsResult view(int month, int year, int day, int flag, String uid) {
		WsResult ws = new WsResult();
		try {
			// A flag of -1 steps back one month and 0 steps forward one, wrapping the year. For
			// example, month 1 with flag -1 becomes month 12 of year - 1. Any other flag keeps the
			// given month.
			if (flag == -1) {
				if (month == 1) {
					month = 12;
					year--;
				} else {
					month--;
				}
			} else if (flag == 0) {
				if (month == 12) {
					month = 1;
					year++;
				} else {
					month++;
				}
			}
			String data = year + "-";
			if (month < 10) {
				data += "0" + month + "-";
			} else {
				data += month + "-";
			}
			if (day < 10) {
				data += "0" + day;
			} else {
				data += day;
			}
			data += " 00:00:00";
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A parse failure here only leaves the entry list unset. The month, year, day and flag
			// are still echoed back, and the result code is not changed.
			try {
				Date time = formatter.parse(data);
				ArrayList<GrrcEntity> list = (ArrayList<GrrcEntity>) grrcService.queryBycreatetime(uid, time);
				ws.setGrrcList(list);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The shifted month and year are returned so that the client can continue navigating
			// from the date that was actually shown.
			ws.setMonth(month);
			ws.setYear(year);
			ws.setDay(day);
			ws.setFlag(flag);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 保存本月日程信息(新增或修改)
	 * 
	 * @param month月
	 * @param year年份
	 * @param day日
	 * @param flag
	 *            -1:上个月;0:下个月;其他:当月
	 * @param id修改日程infoid
	 * @param info
	 *            日程信息内容
	 * @param remindtime
	 *            日程提醒时间
	 */
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.jhrc.Save")
	public WsResult save(int month, int year, int day, int flag, String id, String info,
			String remindtime, String uid) throws ParseException {
		WsResult ws = new WsResult();
		try {
			if (flag == -1) {
				if (month == 1) {
					month = 12;
					year--;
				} else {
					month--;
				}
			} else if (flag == 0) {
				if (month == 12) {
					month = 1;
					year++;
				} else {
					month++;
				}
			}
			String data = year + "-";
			if (month < 10) {
				data += "0" + month + "-";
			} else {
				data += month + "-";
			}
			if (day < 10) {
				data += "0" + day;
			} else {
				data += day;
			}
			// The reminder time is appended to the date part, so remindtime must be in "HH:mm:ss"
			// form for the parse below to succeed. For example, day 5 of month 3 with "09:30:00"
			// gives "yyyy-03-05 09:30:00".
			remindtime = data + " " + remindtime;
			data += " 00:00:00";

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date time = formatter.parse(data);

			Date time2 = formatter.parse(remindtime);

			// A new entry gets status "0" and a creation time of midnight on the chosen day. That
			// creation time is the key that queryBycreatetime later matches on.
			if (StringUtils.isEmpty(id)) {
				// 保存新增信息

				GrrcEntity newGrrc = new GrrcEntity();
				newGrrc.setStatus("0");
				newGrrc.setRemindtime(time2);
				newGrrc.setCreatetime(time);
				newGrrc.setUserid(uid);
				newGrrc.setScheduleinfo(info);
				grrcService.save(newGrrc);
			} else {
				// 修改日程信息
				GrrcEntity newGrrc = grrcService.findOne(id);
				// An update is refused with code "3" when the entry is missing, when uid is null,
				// or when the entry belongs to another user. Only the text and the reminder time
				// change, so the entry keeps its original creation day.
				if (newGrrc == null || uid == null || !uid.equals(newGrrc.getUserid())) {
					ws.setResultCode("3");
					return ws;
				}
				newGrrc.setScheduleinfo(info);
				newGrrc.setRemindtime(time2);
				grrcService.save(newGrrc);
			}

			// The result returns the refreshed list for the chosen day, so the client can redraw
			// that day without making a second call.
			ArrayList<GrrcEntity> list = (ArrayList<GrrcEntity>) grrcService.queryBycreatetime(uid, time);
			ws.setGrrcList(list);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 删除信息
	 * 
	 * @param month月
	 * @param year年份
	 * @param day日
	 * @param flag
	 *            -1:上个月;0:下个月;其他:当月
	 * @param id日程id
	 */
	@RequestWrapper(className = "com.xt.gkoa.common.webservices.jaxws.jhrc.Delete")
	public WsResult delete(int month, int year, int day, int flag, String id, String uid) throws ParseException {
		WsResult ws = new WsResult();
		try {
			if (flag == -1) {
				if (month == 1) {
					month = 12;
					year--;
				} else {
					month--;
				}
			} else if (flag == 0) {
				if (month == 12) {
					month = 1;
					year++;
				} else {
					month++;
				}
			}
			String data = year + "-";
			if (month < 10) {
				data += "0" + month + "-";
			} else {
				data += month + "-";
			}
			if (day < 10) {
				data += "0" + day;
			} else {
				data += day;
			}
			data += " 00:00:00";
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date time = formatter.parse(data);
			// The id and the caller's uid are passed to logicDelete together. The chosen day's
			// list is then returned, as in save.
			grrcService.logicDelete(id, uid);
			ArrayList<GrrcEntity> list = (ArrayList<GrrcEntity>) grrcService.queryBycreatetime(uid, time);
			ws.setGrrcList(list);
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

	/**
	 * 根据时间查询日程信息
	 * 
	 * @param data
	 *            时间字符串 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public WsResult queryBycreatetime(String uid, String data) {
		WsResult ws = new WsResult();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ArrayList<GrrcEntity> list = null;
		// Only ParseException is caught here, so an exception thrown by the service reaches the
		// caller rather than becoming code "3". The data string must start with the "yyyy-MM-dd
		// HH:mm:ss" pattern.
		try {
			Date time = formatter.parse(data);
			list = (ArrayList<GrrcEntity>) grrcService.queryBycreatetime(uid, time);
			ws.setGrrcList(list);
		} catch (ParseException e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}
		return ws;
	}

}
