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
}
