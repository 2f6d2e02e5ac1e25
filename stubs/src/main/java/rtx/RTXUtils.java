// Stand-in for the Tencent RTX server SDK helper rtx.RTXUtils: each call reads or changes the
// in-memory RtxServer instead of a remote RTX server. Int results are 0 on success, a negative
// code otherwise. The root department is named by null, "" or "0".
package rtx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rtx.RtxServer.Dept;
import rtx.RtxServer.User;

public final class RTXUtils {

	private static final RtxServer S = RtxServer.INSTANCE;

	private RTXUtils() {
	}

	public static int addDept(String deptId, String deptInfo, String deptName, String parentDeptId) {
		synchronized (S) {
			String id = RtxServer.rootOrId(deptId);
			String parent = RtxServer.rootOrId(parentDeptId);
			if (id == null || RtxServer.blank(deptName)) {
				return RtxServer.BAD_ARGUMENT;
			}
			if (S.depts.containsKey(id)) {
				return RtxServer.ALREADY_EXISTS;
			}
			if (parent != null && !S.depts.containsKey(parent)) {
				return RtxServer.NOT_FOUND;
			}
			Dept d = new Dept();
			d.info = deptInfo;
			d.name = deptName;
			d.parentId = parent;
			S.depts.put(id, d);
			return RtxServer.OK;
		}
	}

	public static int setDept(String deptId, String deptInfo, String deptName, String parentDeptId) {
		synchronized (S) {
			String id = RtxServer.rootOrId(deptId);
			String parent = RtxServer.rootOrId(parentDeptId);
			Dept d = id == null ? null : S.depts.get(id);
			if (d == null) {
				return RtxServer.NOT_FOUND;
			}
			if (parent != null && !S.depts.containsKey(parent)) {
				return RtxServer.NOT_FOUND;
			}
			if (parent != null && S.isSelfOrAncestor(id, parent)) {
				return RtxServer.BAD_ARGUMENT; // would make a cycle
			}
			d.info = deptInfo;
			if (!RtxServer.blank(deptName)) {
				d.name = deptName;
			}
			d.parentId = parent;
			return RtxServer.OK;
		}
	}

	/**
	 * type "1": the department and its sub-departments go, their users move to the root;
	 * type "0": the department, its sub-departments and all their users go.
	 */
	public static int deleteDept(String deptId, String type) {
		synchronized (S) {
			String id = RtxServer.rootOrId(deptId);
			if (id == null || !("0".equals(type) || "1".equals(type))) {
				return RtxServer.BAD_ARGUMENT;
			}
			if (!S.depts.containsKey(id)) {
				return RtxServer.NOT_FOUND;
			}
			List<String> gone = S.subtree(id);
			for (java.util.Iterator<User> it = S.users.values().iterator(); it.hasNext();) {
				User u = it.next();
				if (u.deptId != null && gone.contains(u.deptId)) {
					if ("0".equals(type)) {
						it.remove();
					} else {
						u.deptId = null;
					}
				}
			}
			for (String g : gone) {
				S.depts.remove(g);
			}
			return RtxServer.OK;
		}
	}

	public static boolean deptIsExist(String deptId) {
		synchronized (S) {
			String id = RtxServer.rootOrId(deptId);
			return id != null && S.depts.containsKey(id);
		}
	}

	/** Ids of the departments directly under pdeptId; null when pdeptId is not a department. */
	public static String[] getChildDepts(String pdeptId) {
		synchronized (S) {
			String parent = RtxServer.rootOrId(pdeptId);
			if (parent != null && !S.depts.containsKey(parent)) {
				return null;
			}
			List<String> c = S.children(parent);
			return c.toArray(new String[c.size()]);
		}
	}

	/** The department's name, or "" when there is no such department. */
	public static String getDeptName(String deptId) {
		synchronized (S) {
			String id = RtxServer.rootOrId(deptId);
			Dept d = id == null ? null : S.depts.get(id);
			return d == null ? "" : d.name;
		}
	}

	/** Login names of the users directly in the department; null when there is no such department. */
	public static String[] getDeptUsers(String deptId) {
		synchronized (S) {
			String id = RtxServer.rootOrId(deptId);
			if (id != null && !S.depts.containsKey(id)) {
				return null;
			}
			List<String> out = new ArrayList<String>();
			for (Map.Entry<String, User> e : S.users.entrySet()) {
				String d = e.getValue().deptId;
				if (id == null ? d == null : id.equals(d)) {
					out.add(e.getKey());
				}
			}
			return out.toArray(new String[out.size()]);
		}
	}

	public static int addUser(String userName, String deptId, String chsName, String pwd) {
		synchronized (S) {
			if (RtxServer.blank(userName)) {
				return RtxServer.BAD_ARGUMENT;
			}
			String name = userName.trim();
			String dept = RtxServer.rootOrId(deptId);
			if (S.users.containsKey(name)) {
				return RtxServer.ALREADY_EXISTS;
			}
			if (dept != null && !S.depts.containsKey(dept)) {
				return RtxServer.NOT_FOUND;
			}
			User u = S.newUser();
			u.deptId = dept;
			u.chsName = chsName;
			u.pwd = pwd;
			S.users.put(name, u);
			return RtxServer.OK;
		}
	}

	public static int deleteUser(String userName) {
		synchronized (S) {
			return user(userName) != null && S.users.remove(userName.trim()) != null ? RtxServer.OK
					: RtxServer.NOT_FOUND;
		}
	}

	public static boolean userIsExist(String userName) {
		synchronized (S) {
			return user(userName) != null;
		}
	}

	public static int setUserSimpleInfo(String userName, String chsName, String email, String gender,
			String mobile, String phone, String pwd) {
		synchronized (S) {
			User u = user(userName);
			if (u == null) {
				return RtxServer.NOT_FOUND;
			}
			setSimple(u, chsName, email, gender, mobile, phone, pwd);
			return RtxServer.OK;
		}
	}

	public static int setUserSimpleInfoEx(String userName, String deptId, String chsName, String email,
			String gender, String mobile, String phone, String pwd) {
		synchronized (S) {
			User u = user(userName);
			String dept = RtxServer.rootOrId(deptId);
			if (u == null || (dept != null && !S.depts.containsKey(dept))) {
				return RtxServer.NOT_FOUND;
			}
			u.deptId = dept;
			setSimple(u, chsName, email, gender, mobile, phone, pwd);
			return RtxServer.OK;
		}
	}

	/** Rows of {name, value}: USERNAME, UIN, DEPTID, CHSNAME, EMAIL, GENDER, MOBILE, PHONE; null for no such user. */
	public static String[][] getUserSimpleInfo(String userName) {
		synchronized (S) {
			User u = user(userName);
			if (u == null) {
				return null;
			}
			return new String[][] { { "USERNAME", userName.trim() }, { "UIN", String.valueOf(u.uin) },
					{ "DEPTID", u.deptId == null ? "0" : u.deptId }, { "CHSNAME", nz(u.chsName) },
					{ "EMAIL", nz(u.email) }, { "GENDER", nz(u.gender) }, { "MOBILE", nz(u.mobile) },
					{ "PHONE", nz(u.phone) } };
		}
	}

	public static int setUserDetailInfo(String userName, String address, String age, String birthday,
			String bloodType, String city, String collage, String constellation, String country, String fax,
			String homepage, String memo, String position, String postcode, String province, String street,
			String phone, String mobile) {
		synchronized (S) {
			User u = user(userName);
			if (u == null) {
				return RtxServer.NOT_FOUND;
			}
			String[] values = { address, age, birthday, bloodType, city, collage, constellation, country, fax,
					homepage, memo, position, postcode, province, street, phone, mobile };
			for (int i = 0; i < values.length; i++) {
				u.detail.put(RtxServer.DETAIL_FIELDS[i], nz(values[i]));
			}
			return RtxServer.OK;
		}
	}

	/** Rows of {field, value} for the detail fields set so far; null for no such user. */
	public static String[][] getUserDetailInfo(String userName) {
		synchronized (S) {
			User u = user(userName);
			if (u == null) {
				return null;
			}
			String[][] rows = new String[RtxServer.DETAIL_FIELDS.length][];
			for (int i = 0; i < rows.length; i++) {
				String f = RtxServer.DETAIL_FIELDS[i];
				rows[i] = new String[] { f, nz(u.detail.get(f)) };
			}
			return rows;
		}
	}

	/** A session key for the user, the same one on later calls; "" for no such user. */
	public static String getSessionKey(String userName) {
		synchronized (S) {
			User u = user(userName);
			return u == null ? "" : S.sessionKey(u);
		}
	}

	/** Login name of the user the server numbered uin when it was added; "" when none. */
	public static String uinToUserName(String uin) {
		synchronized (S) {
			if (uin == null) {
				return "";
			}
			for (Map.Entry<String, User> e : S.users.entrySet()) {
				if (String.valueOf(e.getValue().uin).equals(uin.trim())) {
					return e.getKey();
				}
			}
			return "";
		}
	}

	/** No client ever logs on to this server: known users are offline (100), unknown ones -1. */
	public static int queryUserState(String userName) {
		synchronized (S) {
			return user(userName) == null ? RtxServer.BAD_ARGUMENT : RtxServer.STATE_OFFLINE;
		}
	}

	public static int sendSms(String sender, String receiver, String smsInfo, int autoCut, int noTitle) {
		if (RtxServer.blank(smsInfo)) {
			return RtxServer.BAD_ARGUMENT;
		}
		return S.record("sms", sender, receiver, null, smsInfo, "autoCut=" + autoCut + ",noTitle=" + noTitle);
	}

	/** receivers: login names separated by "," or ";"; recorded where a reader can see it (RtxServer). */
	public static int sendNotify(String receivers, String title, String msg, String type, String delayTime) {
		return S.record("notify", null, receivers, title, msg, "type=" + type + ",delayTime=" + delayTime);
	}

	private static User user(String userName) {
		return RtxServer.blank(userName) ? null : S.users.get(userName.trim());
	}

	private static void setSimple(User u, String chsName, String email, String gender, String mobile,
			String phone, String pwd) {
		u.chsName = chsName;
		u.email = email;
		u.gender = gender;
		u.mobile = mobile;
		u.phone = phone;
		if (pwd != null) {
			u.pwd = pwd;
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
