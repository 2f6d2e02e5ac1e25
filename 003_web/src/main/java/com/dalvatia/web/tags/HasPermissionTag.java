package com.dalvatia.web.tags;

/**
 * <p>This tag is the inverse of the <tt>lacksPermission</tt> tag and functionally equivalent to the
 * <tt>shiro:hasPermission</tt> tag.  The 'has' prefix was added to remain consistent with other JSTL-like
 * Shiro tags such as <tt>hasRole/lacksRole</tt>, <tt>hasAnyRole/lacksAnyRole</tt>.</p>
 *
 *<p>Displays body content only if the current user has the specified <em>permission</em>.</p>
 */
public class HasPermissionTag extends PermissionTag {

	private static final long serialVersionUID = 2339733459234288793L;

	/**
	 * The result comes entirely from isPermitted, so the no-subject case is decided there.
	 */
	@Override
	protected boolean showTagBody(String permission) {
		return isPermitted(permission);
	}

}
