/*
 * Holds the configuration that built it and the security context copied from that configuration at
 * construction; XtWebConfiguration.buildFrameContext calls the package-private constructor. Later
 * changes to the configuration's security context do not reach this object unless
 * setSecurityContext is called.
 */
package com.dalvatia.web.support;

import com.dalvatia.sec.support.XtSecurityContext;

public class XtWebContext {

	protected XtWebConfiguration webConfiguration;
	protected XtSecurityContext securityContext;

	XtWebContext(XtWebConfiguration webConfiguration){
		this.webConfiguration = webConfiguration;
		this.securityContext = webConfiguration.getSecurityContext();
	}

	public XtWebConfiguration getWebConfiguration() {
		return webConfiguration;
	}

	public XtSecurityContext getSecurityContext() {
		return securityContext;
	}


	public void setWebConfiguration(XtWebConfiguration webConfiguration) {
		this.webConfiguration = webConfiguration;
	}

	public void setSecurityContext(XtSecurityContext securityContext) {
		this.securityContext = securityContext;
	}

}
