/*
 * Shows the tag body only when a current subject exists and has exactly the given role.
 */
package com.dalvatia.web.tags;

public class HasRoleTag extends RoleTag {

	private static final long serialVersionUID = -8214197218392102858L;

	@Override
	protected boolean showTagBody(String roleName) {
		return getSubject() != null && getSubject().hasRole(roleName);
	}

}
