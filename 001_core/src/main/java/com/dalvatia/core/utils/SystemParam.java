/*
 * Static holder for system settings that is read through class methods only. get returns null
 * while paramMap is null; otherwise it returns the map's value for the key, which is null when the
 * key is absent.
 */
package com.dalvatia.core.utils;

import java.util.Map;

/**
 * <p>
 *  系统参数
 * </p>
 *
 */
public abstract class SystemParam {
	
	public static String get(String key){
		if(null == paramMap){
			return null;
		}
		
		return paramMap.get(key);
	}

	public static String getAppName(){
		return appName;
	}
	
	public static String getDefaultPwd(){
		return defaultPwd;
	}
	
	/**
	 * 业务日志是否持久化
	 * @return
	 */
	public static boolean isSaveBizLog(){
		// The match ignores case: "TRUE" gives true, "yes" gives false, and a null value gives
		// false because equalsIgnoreCase(null) is false.
		return "true".equalsIgnoreCase(saveBizLog);
	}

	private static Map<String, String> paramMap = null;

	private static String appName = null;
	private static String defaultPwd;
	private static String saveBizLog = "false";
}
