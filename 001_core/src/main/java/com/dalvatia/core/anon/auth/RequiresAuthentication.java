package com.dalvatia.core.anon.auth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tags a resource (class or method) that the subject must be authenticated in order to access.
 *
 * <p/>
 * The difference between this and the {@link RequiresUser} annotation is that the former is more restrictive.  It
 * requires that a Subject be <em>authenticated</em> before they can access the resource, where
 * <code>RequiresUser</code> simply requires that the subject is known, but does not have to be authenticated
 * (probably remembered from a previous session and then automatically logged-in).
 *
 * <p/>
 * <b>N.B.</b> Authentication and being a 'user' are different.  Authentication means that in the current session,
 * the subject actually successfully logged-in as opposed to being logged-in previously, but not actually
 * during the current session (i.e. remember-me was invoked).
 *
 * @see RequiresUser
 */

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresAuthentication {
}
