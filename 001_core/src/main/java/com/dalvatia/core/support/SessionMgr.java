/*
 * Declares a one-method lookup of a session attribute by name.
 */
package com.dalvatia.core.support;

public interface SessionMgr {
    /**
     * The name and the result are both Object, so callers must cast.
     */
    Object getAttribute(Object name);
}
