// Stand-in for the WeChat Work (企业微信) message API at https://qyapi.weixin.qq.com/cgi-bin/: a small
// local HTTP server (JDK HttpServer) answering the two calls the program makes, with the API's JSON
// answers (errcode 0 on success, the API's error codes otherwise):
//   GET  <base>gettoken?corpid=..&corpsecret=..   -> {"errcode":0,"access_token":..,"expires_in":7200}
//   POST <base>message/send?access_token=..        (a JSON text message: touser/toparty, agentid, text.content)
// Each accepted message is appended as one line "time<TAB>touser<TAB>toparty<TAB>agentid<TAB>content"
// (UTF-8; backslash, CR, LF and TAB escaped) to an outbox file.
package com.xt.gkoa.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WxWorkServer {

	/** Seconds a token stays valid, as the API says in expires_in. */
	static final int EXPIRES_IN = 7200;

	private final HttpServer server;
	private final String corpid;
	private final String secret;
	private final File outbox;
	/** access_token -> time it expires (ms). */
	private final Map<String, Long> tokens = new ConcurrentHashMap<String, Long>();

	/**
	 * address: where to listen (port 0 picks a free one); base: the path the program's URL names,
	 * e.g. "/cgi-bin/"; corpid and secret: the only credentials gettoken accepts.
	 */
	public WxWorkServer(InetSocketAddress address, String base, String corpid, String secret, File outbox)
			throws IOException {
		this.corpid = corpid;
		this.secret = secret;
		this.outbox = outbox;
		String b = base.endsWith("/") ? base : base + "/";
		server = HttpServer.create(address, 0);
		server.createContext(b + "gettoken", ex -> answer(ex, gettoken(query(ex))));
		server.createContext(b + "message/send", ex -> answer(ex, send(query(ex), ex)));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private String gettoken(Map<String, String> q) {
		if (!corpid.equals(q.get("corpid"))) {
			return error(40013, "invalid corpid");
		}
		if (!secret.equals(q.get("corpsecret"))) {
			return error(40001, "invalid credential");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, System.currentTimeMillis() + EXPIRES_IN * 1000L);
		return "{\"errcode\":0,\"errmsg\":\"ok\",\"access_token\":\"" + token + "\",\"expires_in\":" + EXPIRES_IN + "}";
	}

	private String send(Map<String, String> q, HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			return error(43002, "require POST method");
		}
		Long expires = q.get("access_token") == null ? null : tokens.get(q.get("access_token"));
		if (expires == null) {
			return error(40014, "invalid access_token");
		}
		if (expires < System.currentTimeMillis()) {
			return error(42001, "access_token expired");
		}
		Object parsed;
		try {
			parsed = new Json(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).parse();
		} catch (IllegalArgumentException e) {
			return error(47001, "data format error");
		}
		if (!(parsed instanceof Map)) {
			return error(47001, "data format error");
		}
		Map<?, ?> msg = (Map<?, ?>) parsed;
		String touser = text(msg.get("touser"));
		String toparty = text(msg.get("toparty"));
		if (touser.isEmpty() && toparty.isEmpty() && text(msg.get("totag")).isEmpty()) {
			return error(40031, "invalid user list");
		}
		String agentid = text(msg.get("agentid"));
		if (!agentid.matches("[1-9][0-9]*")) {
			return error(40056, "invalid agentid");
		}
		if (!"text".equals(text(msg.get("msgtype")))) {
			return error(40008, "invalid message type");
		}
		Object body = msg.get("text");
		String content = body instanceof Map ? text(((Map<?, ?>) body).get("content")) : "";
		if (content.isEmpty()) {
			return error(44004, "empty content");
		}
		try {
			record(touser, toparty, agentid, content);
		} catch (IOException e) {
			return error(-1, "system busy");
		}
		return "{\"errcode\":0,\"errmsg\":\"ok\",\"invaliduser\":\"\",\"invalidparty\":\"\",\"invalidtag\":\"\"}";
	}

	private synchronized void record(String touser, String toparty, String agentid, String content)
			throws IOException {
		File dir = outbox.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create outbox folder " + dir);
		}
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
		try (Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), StandardCharsets.UTF_8)) {
			w.write(time + '\t' + oneLine(touser) + '\t' + oneLine(toparty) + '\t' + agentid + '\t'
					+ oneLine(content) + System.lineSeparator());
		}
	}

	private static void answer(HttpExchange ex, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static String error(int code, String msg) {
		return "{\"errcode\":" + code + ",\"errmsg\":\"" + msg + "\"}";
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	/** A JSON value as text: strings as they are, numbers without a fraction as integers, null as "". */
	private static String text(Object v) {
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return v == null ? "" : String.valueOf(v).trim();
	}

	private static String oneLine(String s) {
		return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
	}

	/** A small JSON reader: objects as Map, arrays as List, numbers as Double; throws IllegalArgumentException. */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object parse() {
			Object v = value();
			ws();
			if (i != s.length()) {
				throw new IllegalArgumentException("trailing text at " + i);
			}
			return v;
		}

		private Object value() {
			ws();
			if (i >= s.length()) {
				throw new IllegalArgumentException("unexpected end");
			}
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				ws();
				if (peek('}')) {
					return m;
				}
				do {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
				} while (peek(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				ws();
				if (peek(']')) {
					return l;
				}
				do {
					l.add(value());
					ws();
				} while (peek(','));
				expect(']');
				return l;
			}
			if (c == '"') {
				return string();
			}
			for (String w : new String[] { "true", "false", "null" }) {
				if (s.startsWith(w, i)) {
					i += w.length();
					return "null".equals(w) ? null : Boolean.valueOf(w);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			try {
				return Double.valueOf(s.substring(start, i));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad value at " + start);
			}
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (i < s.length() && s.charAt(i) != '"') {
				char c = s.charAt(i++);
				if (c == '\\') {
					if (i >= s.length()) {
						break;
					}
					char e = s.charAt(i++);
					int at = "\"\\/bfnrt".indexOf(e);
					if (e == 'u' && i + 4 <= s.length()) {
						b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
					} else if (at >= 0) {
						b.append("\"\\/\b\f\n\r\t".charAt(at));
					} else {
						throw new IllegalArgumentException("bad escape at " + i);
					}
				} else {
					b.append(c);
				}
			}
			expect('"');
			return b.toString();
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private boolean peek(char c) {
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!peek(c)) {
				throw new IllegalArgumentException("expected " + c + " at " + i);
			}
		}
	}
}
