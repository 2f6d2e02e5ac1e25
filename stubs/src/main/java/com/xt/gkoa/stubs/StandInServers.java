// Starts the stand-ins for outside systems that the program reaches over the network, with the
// program's own settings, and keeps them running until the process is stopped:
//   WeChat Work message API (WxWorkServer) at the address of "weixin.apiUrl", accepting "corpid" and
//   "secret", recording messages in the file "weixin.outbox";
//   CAS server (CasServer) on the port of "cas.serverUrlPrefix".
// args[0]: the settings file, default 005_gkoa/src/main/resources/spring/application.properties
// (relative to the current directory, the repository root). System properties override its keys.
package com.xt.gkoa.stubs;

import com.xt.gkoa.cas.CasServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Properties;

public final class StandInServers {

	public static final String DEFAULT_SETTINGS = "005_gkoa/src/main/resources/spring/application.properties";

	private StandInServers() {
	}

	public static void main(String[] args) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : DEFAULT_SETTINGS)) {
			p.load(in);
		}
		p.putAll(System.getProperties());

		URL api = new URL(setting(p, "weixin.apiUrl"));
		String host = api.getHost();
		if (!"127.0.0.1".equals(host) && !"localhost".equals(host)) {
			throw new IllegalArgumentException("weixin.apiUrl must name this machine: " + api);
		}
		File outbox = new File(setting(p, "weixin.outbox"));
		WxWorkServer wx = new WxWorkServer(new InetSocketAddress(host, api.getPort()), api.getPath(),
				setting(p, "corpid"), setting(p, "secret"), outbox);
		wx.start();
		System.out.println("WeChat Work stand-in: " + api + " (outbox " + outbox.getAbsolutePath() + ")");
		URL cas = new URL(setting(p, "cas.serverUrlPrefix"));
		new CasServer().start(cas.getPort());
		System.out.println("CAS stand-in: " + cas + "/login");
	}

	private static String setting(Properties p, String key) {
		String v = p.getProperty(key);
		if (v == null || v.trim().isEmpty()) {
			throw new IllegalArgumentException("setting " + key + " is missing");
		}
		return v.trim();
	}
}
