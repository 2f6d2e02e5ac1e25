package com.dalvatia.web.tags;

import org.apache.shiro.subject.Subject;

public class HasAnyRolesTag extends RoleTag {

	private static final long serialVersionUID = -6160573676283016591L;
	private static final String ROLE_NAMES_DELIMETER = ",";

	/**
	 * Comma-separated names, each trimmed, so "admin, user" shows the body if the subject has
	 * either role. No subject hides the body.
	 */
	@Override
	protected boolean showTagBody(String roleNames) {
		//默认即没有应用程序角色
		boolean hasAnyRole = false;
		Subject subject = getSubject();
		if(subject != null){
			// Iterate through roles, breaking if subject has one of the roles
			for (String role : roleNames.split(ROLE_NAMES_DELIMETER)) {
				if(subject.hasRole(role.trim())) {
					hasAnyRole = true;
					break;
				}
			}
		}
		return hasAnyRole;
	}

}
