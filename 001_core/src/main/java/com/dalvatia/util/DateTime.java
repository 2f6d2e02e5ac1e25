/*
 * Date pattern constants: a day-only form and a form with 24-hour time to the second.
 */
package com.dalvatia.util;

/**
 * 日期时间格式常量
 */
public abstract class DateTime {

	public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";

	public static final String DATE_FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
}
