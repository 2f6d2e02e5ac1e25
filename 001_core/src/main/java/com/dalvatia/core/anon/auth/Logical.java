package com.dalvatia.core.anon.auth;

/**
 * Logical operator for ANDing and ORing a set of boolean checks together.
 */
public enum Logical {

    /** logical "AND" */
    AND,

    /** logical "OR" */
    OR

}
