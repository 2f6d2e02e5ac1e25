// Stand-in for the CAS server (the single sign-on service that DalvatiaCasFilter, XtCasRealm and
// MyCasRealm talk to). A small local HTTP server on the JDK's com.sun.net.httpserver, not a CAS
// server: /cas/login shows a form and accepts any non-empty user name (the password is not
// checked; the program itself refuses names it does not know), issues a service ticket and
// redirects to the service with ?ticket=; /cas/serviceValidate answers in CAS 2.0 XML, once per
// ticket and only for the service the ticket was issued for. SAML (samlValidate), proxy tickets,
// renew/gateway and the single sign-on cookie are not offered.
// Start: java -cp stubs/target/classes com.xt.gkoa.cas.CasServer [port]   (default 9080)
package com.xt.gkoa.cas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class CasServer {

	public static final int DEFAULT_PORT = 9080;

	private final Map<String, String[]> tickets = new ConcurrentHashMap<String, String[]>();
	private final AtomicLong counter = new AtomicLong();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cas.port", DEFAULT_PORT);
		CasServer cas = new CasServer().start(port);
		System.out.println("CAS stand-in: http://localhost:" + cas.getPort() + "/cas/login");
	}

	/** Listens on the loopback address; port 0 picks a free one. */
	public CasServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cas/login", this::login);
		server.createContext("/cas/serviceValidate", this::serviceValidate);
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void login(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String service = params.get("service");
		String username = params.get("username");
		if (!"POST".equalsIgnoreCase(ex.getRequestMethod()) || username == null || username.trim().isEmpty()) {
			send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>CAS</title></head><body>"
					+ "<h2>CAS sign-in (local stand-in)</h2><form method=\"post\" action=\"/cas/login\">"
					+ "<input type=\"hidden\" name=\"service\" value=\"" + escape(service == null ? "" : service) + "\">"
					+ "<p>User name: <input type=\"text\" name=\"username\"></p>"
					+ "<p>Password: <input type=\"password\" name=\"password\"></p>"
					+ "<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>");
			return;
		}
		username = username.trim();
		if (service == null || service.isEmpty()) {
			send(ex, 200, "text/html", "<html><body>Signed in as " + escape(username) + "</body></html>");
			return;
		}
		String ticket = "ST-" + counter.incrementAndGet() + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		tickets.put(ticket, new String[] { service, username });
		ex.getResponseHeaders().set("Location", service + (service.indexOf('?') < 0 ? '?' : '&') + "ticket=" + ticket);
		send(ex, 302, "text/plain", "");
	}

	private void serviceValidate(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String ticket = params.get("ticket");
		String service = params.get("service");
		String body;
		if (ticket == null || service == null) {
			body = failure("INVALID_REQUEST", "ticket and service are required");
		} else {
			String[] grant = tickets.remove(ticket);
			if (grant == null) {
				body = failure("INVALID_TICKET", "Ticket " + ticket + " not recognized");
			} else if (!grant[0].equals(service)) {
				body = failure("INVALID_SERVICE", "Ticket " + ticket + " was not issued for " + service);
			} else {
				body = "<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">\n<cas:authenticationSuccess>\n<cas:user>"
						+ escape(grant[1]) + "</cas:user>\n</cas:authenticationSuccess>\n</cas:serviceResponse>\n";
			}
		}
		send(ex, 200, "text/xml", body);
	}

	private static String failure(String code, String message) {
		return "<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">\n<cas:authenticationFailure code=\"" + code
				+ "\">" + escape(message) + "</cas:authenticationFailure>\n</cas:serviceResponse>\n";
	}

	/** Query string and, for a form post, the body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), map);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), map);
		}
		return map;
	}

	private static void parse(String query, Map<String, String> map) throws UnsupportedEncodingException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String name = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			map.put(name, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
