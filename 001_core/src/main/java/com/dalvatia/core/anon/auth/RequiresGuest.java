package com.dalvatia.core.anon.auth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tags a resource (class or method) that the subject must <em>not</em> have already been authenticated in order to
 * access.
 *
 * <p/>
 * For example, if a user has already logged in during the current session and then returns to a public
 * page (e.g. index or 'welcome' page), it might be nice to "redirect" them to a more applicable starting
 * page since they have already logged-in.
 *
 * <p/>
 * <b>N.B.</b> this annotation does not take into account 'user' memories obtained via Remember Me
 * services.  A user must not have any identity (equal to {@code null}) to pass a guest check.
 *
 */

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresGuest {
}
