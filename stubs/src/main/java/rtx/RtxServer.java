// Stand-in for a Tencent RTX messaging server: the in-memory state that RTXUtils and RTXSvrApi
// both talk to (departments, users, sent SMS and notifications), kept for the life of the JVM.
// Each SMS and notification is also appended as one line
// "time<TAB>kind<TAB>from<TAB>receivers<TAB>title<TAB>text<TAB>extra" (UTF-8) to an outbox file
// where a reader can see it: the system property "rtx.outbox", else the key "rtx.outbox" of
// /spring/application.properties on the classpath, else ${java.io.tmpdir}/gkoa-rtx-outbox.txt.
package rtx;

import com.xt.gkoa.stubs.StubSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class RtxServer {

	/** Result codes: 0 is success, anything else a failure. */
	static final int OK = 0;
	static final int BAD_ARGUMENT = -1;
	static final int ALREADY_EXISTS = -2;
	static final int NOT_FOUND = -3;
	static final int NOT_CONNECTED = -4;
	static final int IO_ERROR = -5;

	static final String OUTBOX_KEY = "rtx.outbox";

	/** User states as the server reports them. */
	static final int STATE_OFFLINE = 100;

	/** Field names of a user's detail info, in the order setUserDetailInfo takes them. */
	static final String[] DETAIL_FIELDS = { "ADDRESS", "AGE", "BIRTHDAY", "BLOODTYPE", "CITY", "COLLAGE",
			"CONSTELLATION", "COUNTRY", "FAX", "HOMEPAGE", "MEMO", "POSITION", "POSTCODE", "PROVINCE", "STREET",
			"PHONE", "MOBILE" };

	/** Only the most recent messages are kept. */
	private static final int MAX_MESSAGES = 1000;

	static final RtxServer INSTANCE = new RtxServer();

	static final class Dept {
		String info;
		String name;
		String parentId; // null: at the root
	}

	static final class User {
		final long uin;
		String deptId; // null: at the root
		String chsName;
		String pwd;
		String email;
		String gender;
		String mobile;
		String phone;
		String sessionKey;
		final Map<String, String> detail = new LinkedHashMap<String, String>();

		User(long uin) {
			this.uin = uin;
		}
	}

	final Map<String, Dept> depts = new LinkedHashMap<String, Dept>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final List<String[]> messages = new ArrayList<String[]>();
	private long nextUin = 10000;

	private RtxServer() {
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** null, "" and "0" name the root, which holds top-level departments and dept-less users. */
	static String rootOrId(String deptId) {
		return blank(deptId) || "0".equals(deptId.trim()) ? null : deptId.trim();
	}

	synchronized User newUser() {
		return new User(nextUin++);
	}

	synchronized String sessionKey(User u) {
		if (u.sessionKey == null) {
			u.sessionKey = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		}
		return u.sessionKey;
	}

	/**
	 * Records a message of the given kind, in memory and in the outbox file. Receivers are login
	 * names; they need not have been added here (the program's users are not synchronised to RTX).
	 */
	synchronized int record(String kind, String from, String receivers, String title, String text, String extra) {
		if (blank(receivers)) {
			return BAD_ARGUMENT;
		}
		long now = System.currentTimeMillis();
		String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new java.util.Date(now));
		for (String f : new String[] { kind, from, receivers, title, text, extra }) {
			line += '\t' + (f == null ? "" : f.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")
					.replace("\t", "\\t"));
		}
		try {
			File file = outboxFile();
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				return IO_ERROR;
			}
			try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
				w.write(line + System.lineSeparator());
			}
		} catch (IOException e) {
			return IO_ERROR;
		}
		messages.add(new String[] { kind, String.valueOf(now), from, receivers, title, text, extra });
		while (messages.size() > MAX_MESSAGES) {
			messages.remove(0);
		}
		return OK;
	}

	private static File outboxFile() throws IOException {
		String path = StubSettings.get(OUTBOX_KEY);
		return blank(path) ? new File(System.getProperty("java.io.tmpdir"), "gkoa-rtx-outbox.txt")
				: new File(path.trim());
	}

	/** True when ancestorId is deptId itself or one of its ancestors. */
	boolean isSelfOrAncestor(String ancestorId, String deptId) {
		for (String id = deptId; id != null; id = depts.containsKey(id) ? depts.get(id).parentId : null) {
			if (id.equals(ancestorId)) {
				return true;
			}
		}
		return false;
	}

	List<String> children(String parentId) {
		List<String> out = new ArrayList<String>();
		for (Map.Entry<String, Dept> e : depts.entrySet()) {
			String p = e.getValue().parentId;
			if (parentId == null ? p == null : parentId.equals(p)) {
				out.add(e.getKey());
			}
		}
		return out;
	}

	/** The department and all departments below it, parents first. */
	List<String> subtree(String deptId) {
		List<String> out = new ArrayList<String>();
		out.add(deptId);
		for (int i = 0; i < out.size(); i++) {
			out.addAll(children(out.get(i)));
		}
		return out;
	}
}
