/*
 * Holds one cell of the month grid that getCalendar builds: the day number as text, a flag marking
 * the cell's role and whether that day has a schedule entry. The date helpers rebuild a date from
 * the current year and month, not from the month the cell belongs to.
 */
package com.xt.gkoa.grsw.jhrc.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

public class DayStatus {

	private boolean have_blog;

	private String day;

	private int flag;

	/**
	 * A dayValue of 0 stores the HTML entity &nbsp; as a blank placeholder. getCalendar passes
	 * flag -1 for previous-month days, 1 for the current month, 2 for today and 0 for next-month
	 * days.
	 */
	public DayStatus(int dayValue, int flag) {
		
		if (dayValue == 0) {
			this.day ="&nbsp;";
			this.have_blog = false;
			this.flag = flag;
		} else {
			this.day = String.valueOf(dayValue);
			this.have_blog = false;
			this.flag = flag;
		}
	}

	public boolean isHave_blog() {
		return have_blog;
	}

	public void setHave_blog(boolean have_blog) {
		this.have_blog = have_blog;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	DayStatus() {
	}

	public String getDay() {
		return day;
	}

	// 当前年月加本日, 格式 yyyy.MM.dd
	public String getFullDay() {
		Date now = new Date();
		String today = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.");
		String nowtime = df.format(now).toString();
		if (!this.day.equals("&nbsp;")) {
			if (Integer.parseInt(this.day) < 10) {
				today = nowtime + "0" + this.day;
			} else {
				today = nowtime + this.day;
			}
		}
		return today;
	}

	/**
	 * Builds the same yyyy.MM.dd key as getFullDay, so day 7 becomes yyyy.MM.07, and looks it up
	 * in the set.
	 */
	public boolean haveBlog(HashSet hs) {
		Date now = new Date();
		String today = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.");
		String nowtime = df.format(now).toString();
		if (!this.day.equals("&nbsp;")) {
			if (Integer.parseInt(this.day) < 10) {
				today = nowtime + "0" + this.day;
			} else {
				today = nowtime + this.day;
			}
		}
		return hs.contains(today);
	}

	public boolean isToday() {
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("d");
		String nowtime = df.format(now).toString();
		if (this.day.equals(nowtime))
			return true;
		return false;
	}

}
