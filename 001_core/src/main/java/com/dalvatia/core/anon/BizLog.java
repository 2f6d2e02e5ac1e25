/*
 * Runtime retention lets SpringMvcBizLogRecorder read this marker from a handler method; the
 * single attribute picks the log category, OTHER when omitted.
 */
package com.dalvatia.core.anon;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注需要记录业务日志的处理方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BizLog {

	LogType value() default LogType.OTHER;

	enum LogType {
		ADD, DELETE, OTHER
	}
}
