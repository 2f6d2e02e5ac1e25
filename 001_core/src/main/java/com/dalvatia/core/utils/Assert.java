/*
 * Static argument checks that throw IllegalArgumentException, with a given or default message,
 * when a value is null, blank, empty or of the wrong type; they return nothing and only guard.
 */
package com.dalvatia.core.utils;

import java.util.Collection;

/**
 * 参数校验，不满足时抛出IllegalArgumentException
 */
public abstract class Assert {

	public static void notNull(Object obj) {
		notNull(obj, "参数不能为空！");
	}

	public static void notNull(Object obj, String message) {
		if (obj == null) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void notBlank(String str) {
		notBlank(str, "参数不能为空！");
	}

	public static void notBlank(String str, String message) {
		// Trims before measuring, so "  " fails here while hasLength below accepts it.
		if (str == null || str.trim().length() == 0) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Same test as notBlank, which both hasText overloads call.
	 */
	public static void hasText(String str) {
		notBlank(str, "参数不能为空！");
	}

	public static void hasText(String str, String message) {
		notBlank(str, message);
	}

	public static void hasLength(String str, String message) {
		if (str == null || str.length() == 0) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void isInstanceOf(Class<?> type, Object obj) {
		// type must be non-null, since building the default message calls type.getName().
		isInstanceOf(type, obj, "对象必须是" + type.getName() + "的实例");
	}

	public static void isInstanceOf(Class<?> type, Object obj, String message) {
		// Class.isInstance returns false for null, so a null obj also fails.
		if (!type.isInstance(obj)) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void notEmpty(Collection<?> collection, String message) {
		// A null collection and an empty one both fail.
		if (collection == null || collection.isEmpty()) {
			throw new IllegalArgumentException(message);
		}
	}
}
