/*
 * Gives web-service tests a raw SOAP client. soap builds an envelope, posts it over
 * HttpURLConnection to the port named by the ws.port system property and returns the reply as
 * text. all, first and item then pull values out of that text by pattern and string matching
 * rather than with an XML parser.
 */
package com.xt.gkoa.ws;

import com.xt.gkoa.AbstractWebTest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web服务测试：像移动端一样向发布的端口（ws.port）POST SOAP请求，读应答报文
 */
public abstract class AbstractWsTest extends AbstractWebTest {

	protected static final String NS = "http://webservices.common.gkoa.xt.com/";

	/** 分页参数：第1页，50行 */
	protected static final String PAGE = "<page>1</page><rows>50</rows>";

	/**
	 * 发布地址下的路径，如 "UserService?wsdl"
	 */
	protected static URL url(String path) throws IOException {
		// The ws.port system property must be set. The path is appended to the host root as given.
		return new URL("http://localhost:" + System.getProperty("ws.port") + "/" + path);
	}

	/**
	 * 调用服务svc（如"User"）的操作op，参数依次为arg0、arg1…：以"<"开头的按XML原样放入，null不放，其余转义
	 */
	protected static String soap(String svc, String op, Object... args) throws IOException {
		StringBuilder body = new StringBuilder("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:w=\"")
				.append(NS).append("\"><s:Body><w:").append(op).append('>');
		// Argument i always becomes element argi, even when earlier arguments are null. For
		// example, soap(s, op, PAGE, null, t) sends arg0 and arg2 and leaves out arg1.
		for (int i = 0; i < args.length; i++) {
			if (args[i] != null) {
				String v = String.valueOf(args[i]);
				// Values starting with < go in as markup, which is how PAGE and saved value
				// objects are passed. Other text escapes & first, so the &lt; inserted afterwards
				// is not escaped twice.
				if (!v.startsWith("<")) {
					v = v.replace("&", "&amp;").replace("<", "&lt;");
				}
				body.append("<arg").append(i).append('>').append(v).append("</arg").append(i).append('>');
			}
		}
		body.append("</w:").append(op).append("></s:Body></s:Envelope>");
		HttpURLConnection conn = (HttpURLConnection) url(svc + "Service").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		conn.setRequestProperty("SOAPAction", "\"\"");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// getInputStream throws for status 400 and above, so error replies such as SOAP faults are
		// read from the error stream and returned like any other body.
		return read(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream());
	}

	protected static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
		} finally {
			in.close();
		}
		return buf.toString("UTF-8");
	}

	/** 报文中元素tag的全部文本（不含子元素的元素） */
	protected static List<String> all(String xml, String tag) {
		List<String> list = new ArrayList<String>();
		// The pattern only matches elements with no < in their content, so elements that have
		// children are skipped. The tag is placed into the pattern as is.
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		while (m.find()) {
			list.add(m.group(1));
		}
		return list;
	}

	/** 报文中含text的列表元素listTag的内容，没有时为null */
	protected static String item(String xml, String listTag, String text) {
		// Splitting on the opening tag leaves chunks that each start inside one element. Each
		// chunk is cut at its first closing tag, and the first cut that contains text is returned.
		for (String s : xml.split("<" + listTag + ">")) {
			int end = s.indexOf("</" + listTag + ">");
			if (end >= 0 && s.substring(0, end).contains(text)) {
				return s.substring(0, end);
			}
		}
		return null;
	}

	/** 报文中第一个元素tag的文本，没有时为null */
	protected static String first(String xml, String tag) {
		List<String> list = all(xml, tag);
		return list.isEmpty() ? null : list.get(0);
	}
}
