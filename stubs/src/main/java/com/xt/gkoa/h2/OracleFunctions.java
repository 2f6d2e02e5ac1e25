package com.xt.gkoa.h2;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Stand-in for Oracle built-in functions that the H2 database (the stand-in for the Oracle server)
 * lacks or defines differently. Registered in seed.sql with CREATE ALIAS.
 */
public class OracleFunctions {

	/**
	 * TO_DATE(date)：Oracle接受日期参数，原样返回
	 */
	public static Timestamp toDate(Timestamp date) {
		return date;
	}

	/**
	 * TO_NUMBER(text)：空串和null为null
	 */
	public static BigDecimal toNumber(String text) {
		return text == null || text.trim().length() == 0 ? null : new BigDecimal(text.trim());
	}

	/**
	 * NVL(a, b)：按字符返回，如Oracle的NVL(字符, 0)（H2内置的NVL取两参数中较高的类型，NVL(to_char(日期),0)转为数字时出错）
	 */
	public static String nvl(String a, String b) {
		return a != null ? a : b;
	}
}
