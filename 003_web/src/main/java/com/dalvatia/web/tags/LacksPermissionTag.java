/*
 * Shows the tag body only when the inherited permission check fails.
 */
package com.dalvatia.web.tags;

public class LacksPermissionTag  extends PermissionTag {

	private static final long serialVersionUID = -4988789214358338911L;

	@Override
	protected boolean showTagBody(String permission) {
		return !isPermitted(permission);
	}

}
