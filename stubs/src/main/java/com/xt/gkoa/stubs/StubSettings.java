// Settings of the stand-ins in this module: a key is read from the system properties, else from
// /spring/application.properties on the classpath (the program's own settings file).
package com.xt.gkoa.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class StubSettings {

	private StubSettings() {
	}

	/**
	 * The system property key when it is not blank, else the key in /spring/application.properties;
	 * null when neither has it.
	 */
	public static String get(String key) throws IOException {
		String value = System.getProperty(key);
		if (value != null && !value.trim().isEmpty()) {
			return value;
		}
		Properties p = new Properties();
		InputStream in = StubSettings.class.getResourceAsStream("/spring/application.properties");
		if (in != null) {
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p.getProperty(key);
	}
}
