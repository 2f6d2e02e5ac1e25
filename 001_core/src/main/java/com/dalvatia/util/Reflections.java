/*
 * Writes a value into a named static field of a class by reflection, converting a string to
 * boolean, int or long when the field has one of those types.
 */
package com.dalvatia.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 反射工具类
 */
public abstract class Reflections {

	/**
	 * 设置类的静态字段值，字符串按字段类型转换（boolean、int、long）
	 */
	public static void setFieldValue(Class<?> clazz, String fieldName, Object value) {
		try {
			Field field = clazz.getDeclaredField(fieldName);
			// A static field is required because field.set below passes null as the target object.
			if (!Modifier.isStatic(field.getModifiers())) {
				throw new IllegalArgumentException(clazz.getName() + "." + fieldName + "不是静态字段");
			}
			// Lets private and otherwise inaccessible static fields be written.
			field.setAccessible(true);
			Class<?> type = field.getType();
			Object v = value;
			// Only strings bound for non-String fields are converted; strings for other types such
			// as double pass through unchanged and field.set rejects them with
			// IllegalArgumentException.
			if (value instanceof String && type != String.class) {
				String s = (String) value;
				if (type == boolean.class || type == Boolean.class) {
					// Boolean.valueOf gives true only for "true" in any letter case; "yes" or "1"
					// give false.
					v = Boolean.valueOf(s);
				} else if (type == int.class || type == Integer.class) {
					// "12" becomes 12; "abc" throws NumberFormatException, which is not wrapped.
					v = Integer.valueOf(s);
				} else if (type == long.class || type == Long.class) {
					v = Long.valueOf(s);
				}
			}
			field.set(null, v);
		} catch (NoSuchFieldException e) {
			// Checked reflection failures are rethrown as IllegalArgumentException with the
			// original as cause.
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
