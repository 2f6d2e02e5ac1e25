/*
 * Holds runtime settings and loads them at startup. init is called by ContextListener: it first
 * reads the upload_file_size context parameter, then reads /spring/application.properties. For
 * each property key that has a non-empty value, it passes that value and a Constants field name to
 * Utils.setField. Keys that are missing or empty leave the Constants defaults in place.
 */
package com.xt.gkoa.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.springframework.util.StringUtils;

public class GlobalData {

	/** 上传文件大小最大 */
	public static int UPLOAD_FILE_SIZE = 100;
    
    /** 是否使用单点登陆*/
    public static boolean isSSO = false;
    
    public static String dbfwURL = null;
    
    public static String dbswURL = null;

	/**
	 * Example: upload_file_size=20 in the servlet context makes UPLOAD_FILE_SIZE 20. Without the
	 * parameter it stays 100. Parsing sits outside the try, so a non-numeric value throws
	 * NumberFormatException out of init.
	 */
	public static void init(ServletContext sc) {
		String strUploadFileSize = sc.getInitParameter("upload_file_size");
		if (StringUtils.hasLength(strUploadFileSize)) {
			UPLOAD_FILE_SIZE = Integer.parseInt(strUploadFileSize);
		}
		
		// Failures while loading properties are printed and swallowed, so startup goes on with the
		// defaults.
		try {
			initProperties();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void initProperties() throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException{
        // If the resource is absent this stream is null, and Properties.load then throws
        // NullPointerException. That is not caught by the IOException handler below; it reaches
        // the catch in init.
        InputStream in = GlobalData.class.getResourceAsStream("/spring/application.properties");
        Properties p = new Properties();
        try {
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        String prop = "";
        prop = p.getProperty("uploadLocation");
        // hasLength rejects both null (key absent) and "" (key present but empty), so only a real
        // value overrides ROOT_DIR.
        if(StringUtils.hasLength(prop)){
            Utils.setField(null, prop, "ROOT_DIR", Constants.class);
        }
        
        prop = p.getProperty("fileverLocation");
        if(StringUtils.hasLength(prop)){
            Utils.setField(null, prop, "HIS_DIR", Constants.class);
        }
        
        prop = p.getProperty("tmpFileLocation");
        if(StringUtils.hasLength(prop)){
            Utils.setField(null, prop, "TMPFILE_DIR", Constants.class);
        }
        
        prop = p.getProperty("proversion");
        if(StringUtils.hasLength(prop)){
            Utils.setField(null, prop, "NEW_VERSION", Constants.class);
        }
        
        prop = p.getProperty("indexLocation");
        if(StringUtils.hasLength(prop)){
            Utils.setField(null, prop, "ROOT_INDEXDIR", Constants.class);
        }
        
        prop = p.getProperty("tempDownload");
        if(StringUtils.hasLength(prop)){
            // The property name tempDownload maps to the field spelled TMEP_DOWNLOAD; the string
            // must match the field name exactly.
            Utils.setField(null, prop, "TMEP_DOWNLOAD", Constants.class);
        }
        
        prop = p.getProperty("serverUrl");
        if(StringUtils.hasLength(prop)){
            Utils.setField(null, prop, "SERVER_URL", Constants.class);
        }
        
        //--------------微信企业号相关启动参数----------------
     // corpid
        prop = p.getProperty("corpid");
        if(StringUtils.hasLength(prop)){
            // corpid overrides Constants.CORPID.
            Utils.setField(null, prop, "CORPID", Constants.class);
        }
        
     // 企业微信SECRET
        prop = p.getProperty("secret");
        if(StringUtils.hasLength(prop)){
            // secret overrides Constants.SECRET.
            Utils.setField(null, prop, "SECRET", Constants.class);
        }
         
        prop = p.getProperty("weixin.ip");
        if(StringUtils.hasLength(prop)){
            Utils.setField(null, prop, "WEIXIN_IP", Constants.class);
        }
        
        prop = p.getProperty("weixin.port");
        if(StringUtils.hasLength(prop)){
            Utils.setField(null, prop, "WEIXIN_PORT", Constants.class);
        }

        // 企业微信接口地址
        prop = p.getProperty("weixin.apiUrl");
        if(StringUtils.hasLength(prop)){
            // weixin.apiUrl replaces the message API base address in SEND_MSG_URL.
            Utils.setField(null, prop, "SEND_MSG_URL", Constants.class);
        }

        prop = p.getProperty("weixin.userUrl");
        if(StringUtils.hasLength(prop)){
            // weixin.userUrl replaces GET_USER_URL.
            Utils.setField(null, prop, "GET_USER_URL", Constants.class);
        }

    }
	
    
}
