package com.dalvatia.web.support;

/**
 * WEB应用程序初始化
 */
public class WebInit {
}
