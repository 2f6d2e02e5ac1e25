/*
 * Mutable holder for a JSON reply to a page: a success flag that starts false, a message and a map
 * of extra named values.
 */
package com.dalvatia.core.base.ctl;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回给页面的JSON结果：成功标志、提示消息和附加属性
 */
public class WebJsonResult {

	private boolean success;

	private String message;

	/**
	 * Created with the object so setAttr and getAttr never meet a null map; getAttrs returns this
	 * live map, so changes made through it show in the reply.
	 */
	private Map<String, Object> attrs = new HashMap<String, Object>();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, Object> getAttrs() {
		return attrs;
	}

	public Object getAttr(String key) {
		return attrs.get(key);
	}

	public void setAttr(String key, Object value) {
		attrs.put(key, value);
	}
}
