/*
 * Cuts a string to a given number of characters for display and appends "..." when it was longer.
 */
package com.xt.gkoa.wdgl.ctl;

import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 类名称：MaxLengthStr
 * 取得指定长度的字符串
 */
public class MaxLengthStr extends BodyTagSupport{

	private static final long serialVersionUID = 8964811783377046213L;

	/**
	 * 超过指定长度时截断并追加省略号
	 * @param str
	 * @param maxLength
	 * @return
	 */
	public static String maxLengthStr(String str,String maxLength){
		String maxLengthString="";
		// maxLength arrives as text and is parsed each time. For example, "abcdef" with "4" gives
		// "abcd...", while a string of exactly four characters is returned unchanged.
		if(str.length()>Integer.valueOf(maxLength)){
			maxLengthString=str.substring(0, Integer.valueOf(maxLength))+"...";
		}else{
			maxLengthString=str;
		}
		return maxLengthString;
	}
}
