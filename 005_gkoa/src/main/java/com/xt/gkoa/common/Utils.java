/*
 * Static helpers for reflective field assignment and for reading JSON arrays into typed lists.
 */
package com.xt.gkoa.common;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 公共工具方法
 */
public class Utils {

	/**
	 * 按字段名给对象的字段赋值；target为空时给clazz的静态字段赋值
	 */
	public static void setField(Object target, String value, String fieldName, Class<?> clazz)
			throws NoSuchFieldException, IllegalAccessException {
		// Only fields declared on clazz itself are found, not inherited ones. Non-public fields
		// are made accessible first. The value is a String, so the field must accept one, or set
		// throws IllegalArgumentException.
		Field field = clazz.getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(target, value);
	}

	/**
	 * JSON数组转为与prototype同类的对象列表（日期为yyyy-MM-dd，忽略多余属性）
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getJavaCollection(T prototype, String json) {
		// A new mapper per call skips unknown properties and parses dates as yyyy-MM-dd; the
		// element type comes from prototype's runtime class, so prototype must be non-null.
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
		try {
			return (List<T>) mapper.readValue(json,
					mapper.getTypeFactory().constructCollectionType(List.class, prototype.getClass()));
		} catch (IOException e) {
			throw new IllegalArgumentException("JSON数组转换失败", e);
		}
	}
}
