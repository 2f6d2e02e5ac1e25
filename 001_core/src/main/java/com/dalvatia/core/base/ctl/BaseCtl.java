package com.dalvatia.core.base.ctl;

/**
 * The Class BaseCtl
 *
 */
public abstract class BaseCtl {
	
	public static final String BLANK_UUID = "00";

	/**
	 * 
	 * <p>
	 * Description:请求成功 ,直接返回
	 * </p>
	 * 
	 * @return WebJsonResult
	 */
	protected WebJsonResult success() {
		// Only the success flag is set; the message and other fields keep the initial values of a
		// new WebJsonResult.
		WebJsonResult jsonResult = new WebJsonResult();
		jsonResult.setSuccess(true);
		return jsonResult;
	}

	/**
	 * 
	 * <p>
	 * Description:请求失败
	 * </p>
	 * 
	 * @param msg
	 *            提示消息
	 * @return WebJsonResult
	 */
	protected WebJsonResult error(String msg) {
		WebJsonResult jsonResult = new WebJsonResult();
		// A new result is built per call, so callers may change it.
		jsonResult.setSuccess(false);
		jsonResult.setMessage(msg);
		return jsonResult;
	}


}
