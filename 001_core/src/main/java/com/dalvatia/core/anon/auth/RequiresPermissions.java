/*
 * Runtime-retained marker on a class or handler method that lists the permission strings it needs,
 * with a Logical value that is AND unless set.
 */
package com.dalvatia.core.anon.auth;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 访问处理方法需要的权限（菜单编码:功能编码），不含系统名前缀
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequiresPermissions {

	String[] value();

	Logical logical() default Logical.AND;
}
