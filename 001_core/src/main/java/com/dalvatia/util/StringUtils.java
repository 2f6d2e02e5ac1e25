/*
 * Null-tolerant helpers for emptiness tests, joining and null-to-empty conversion.
 */
package com.dalvatia.util;

/**
 * 字符串工具类
 */
public abstract class StringUtils {

	/**
	 * 对象为null，或为字符串/数组/集合且长度为0时返回true
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		// Only object arrays are checked; a primitive array such as new int[0] is not an Object[]
		// and falls through to false, as does any other type like the Integer 0.
		if (obj instanceof Object[]) {
			return ((Object[]) obj).length == 0;
		}
		if (obj instanceof java.util.Collection) {
			return ((java.util.Collection<?>) obj).isEmpty();
		}
		if (obj instanceof java.util.Map) {
			return ((java.util.Map<?, ?>) obj).isEmpty();
		}
		return false;
	}

	public static boolean isNotEmpty(String str) {
		// Goes through isEmpty's CharSequence branch, so only null and "" count as empty; "  "
		// does not.
		return !isEmpty(str);
	}

	public static boolean hasLength(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * 含有非空白字符时返回true
	 */
	public static boolean hasText(String str) {
		// hasLength(" ") is true but hasText(" ") is false.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 用分隔符sep连接数组，null元素跳过
	 */
	public static String join(String sep, String... arr) {
		// A null array gives ""; join(",", "a", null, "b") gives "a,b".
		if (arr == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String s : arr) {
			if (s == null) {
				continue;
			}
			// The separator is added only once the builder has text, so leading empty strings
			// vanish: join(",", "", "b") gives "b", while join(",", "a", "", "b") gives "a,,b".
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * null转为空字符串，其它对象取toString()
	 */
	public static String toNotNullString(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
