/*
 * Shared base for controllers, web services and jobs. It turns paging parameters into Spring Data
 * requests and builds menu breadcrumbs and org/user trees. It also checks and records per-record
 * data permissions and marks reminders and view flags. Most helpers delegate to the SecurityMgr
 * services. On the notification side, inserttx queues a message and optionally a deadline
 * reminder, while tuisong sends at once through sendWxmsg and callWx.
 */
package com.xt.gkoa.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xt.gkoa.bltx.entity.BltxEntity;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.viewflag.entity.ViewflagEntity;
import com.xt.gkoa.viewflag.service.ViewflagService;
import com.xt.gkoa.wxmsg.service.WxmsgService;
import com.dalvatia.core.base.ctl.BaseCtl;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.code.entity.Code;
import com.dalvatia.core.data.entity.DataPerm;
import com.dalvatia.core.menu.entity.Menu;
import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.role.entity.Role;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.core.wf.WorkFlowEngineClient;
import com.dalvatia.core.wf.WorkItem;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SimplePageRequest;
import com.dalvatia.sec.data.entity.DataPermEntity;
import com.dalvatia.sec.org.entity.OrgEntity;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.crypto.hash.Sha256Hash;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.ui.Model;

/**
 * 控制器、Web服务和定时任务的公共父类：分页、菜单路径、数据权限、办理提醒和微信推送
 */
public class BaseWebCtl extends BaseCtl {

	/** 提醒消息标题 */
	private static final String TX_TITLE = "您收到一条提醒";

	/**
	 * One mapper serves Object2JsonStr, tuisong and callWx; it is never reconfigured after
	 * creation.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** 系统管理相关服务 */
	@Autowired
	protected SecurityMgr securityMgr;

	/** 通用查询服务 */
	@Autowired
	protected QueryService query;

	@Autowired
	private BltxService bltxService;

	@Autowired
	private WxmsgService wxmsgService;

	@Autowired
	private ViewflagService viewflagService;

	/** 日期时间格式 */
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** 签名日期格式 */
	protected SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 页面分页参数转为Pageable（页码从1开始）
	 */
	protected Pageable toPageRequest(SimplePageRequest page) {
		// Example: page 3 with rows 0 gives page index 2 with 10 rows; a page of 0 or below falls
		// back to the first page.
		int pageNo = page.getPage() > 0 ? page.getPage() - 1 : 0;
		int rows = page.getRows() > 0 ? page.getRows() : 10;
		if (!StringUtils.hasText(page.getSort())) {
			return new PageRequest(pageNo, rows);
		}
		// Any order other than desc, including null, sorts ascending on the single property named
		// by sort.
		Sort.Direction dir = "desc".equalsIgnoreCase(page.getOrder()) ? Sort.Direction.DESC : Sort.Direction.ASC;
		return new PageRequest(pageNo, rows, new Sort(dir, page.getSort()));
	}

	/**
	 * 分页信息放入页面：当前页、每页行数、总行数、总页数
	 */
	protected void putPageInfo(Model model, SimplePageRequest page, Page<?> data) {
		// page and rows are echoed as the caller sent them, not as the defaulted values
		// toPageRequest computes.
		model.addAttribute("page", page.getPage());
		model.addAttribute("rows", page.getRows());
		model.addAttribute("total", data.getTotalElements());
		model.addAttribute("totalPages", data.getTotalPages());
	}

	/**
	 * 菜单路径（从顶层菜单到menuId，以" > "相连）放入页面，menuId为空时不放
	 */
	protected void getMenuPath(HttpServletRequest request, Model model, String menuId) {
		if (!StringUtils.hasText(menuId)) {
			return;
		}
		List<String> names = new ArrayList<String>();
		Menu menu = securityMgr.menuService().findMenu(menuId);
		// 层数上限防止菜单数据成环
		for (int i = 0; menu != null && i < 10; i++) {
			names.add(0, menu.getName());
			String pid = menu.getPid();
			menu = (!StringUtils.hasText(pid) || BLANK_UUID.equals(pid)) ? null : securityMgr.menuService().findMenu(pid);
		}
		model.addAttribute("menuId", menuId);
		model.addAttribute("menuPath", StringUtils.join(" > ", names.toArray(new String[0])));
	}

	/**
	 * 取某上级编码下的值集
	 */
	protected List<Code> getComboxCodes(String pcode) {
		return securityMgr.codeService().findByPcode(pcode);
	}

	/**
	 * 对象转JSON字符串
	 */
	protected String Object2JsonStr(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			// Jackson's checked failure becomes unchecked, so callers need not declare it.
			throw new IllegalArgumentException("对象转JSON失败", e);
		}
	}

	/**
	 * 密码摘要：SHA-256，无盐，一次迭代，小写十六进制（与登录的凭证匹配器一致）
	 */
	public static String SHA256Encrypt(String str) {
		// The result is always 64 lowercase hex characters, and the same input always gives the
		// same digest.
		return new Sha256Hash(str).toHex();
	}

	/**
	 * 是否系统管理员：与SecUtils.isSuperUser同一规则（id为"00"且用户名以admin开头）
	 */
	protected boolean isAdmin(User user) {
		// A null user or null uname yields false rather than throwing.
		return user != null && BLANK_UUID.equals(user.getId()) && user.getUname() != null
				&& user.getUname().startsWith("admin");
	}

	//转义JSON字符串中的特殊字符
	protected static String escapeJson(String s){
		// Escapes the text for placement inside a JSON string literal without adding surrounding
		// quotes. Other control characters below 0x20 become a backslash, u and four hex digits;
		// char 1 gives 0001. Everything from 0x20 up, including non-ASCII, passes through
		// unchanged.
		if(s==null) return null;
		StringBuilder b=new StringBuilder();
		for(char c : s.toCharArray()){
			switch(c){
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default: if(c<0x20) b.append(String.format("\\u%04x",(int)c)); else b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * 当前用户在该记录上有数据权限时为true
	 */
	protected boolean hasDataPerm(String busskey) {
		// Any permission row for this user and key counts, whatever its data type or oper value.
		List<DataPerm> perms = securityMgr.dataPermService().findByBusskeyAndUserId(busskey, SecUtils.getCurrUser().getId());
		return perms != null && !perms.isEmpty();
	}

	/**
	 * 当前用户在该记录上有数据权限，或持有它的待办（如管理员转办来的任务）时为true
	 */
	protected boolean hasDataPermOrTask(WorkFlowEngineClient wfClient, String busskey) {
		if (hasDataPerm(busskey)) {
			return true;
		}
		// Falls back to workflow items on this business key that are assigned to the current user.
		List<WorkItem> items = wfClient.queryWorkItemInfo(busskey, SecUtils.getCurrUser().getId());
		return items != null && !items.isEmpty();
	}

	/**
	 * 页面所持的任务已不在（流程已被退回或已办理）时为true
	 */
	protected boolean isTaskGone(WorkFlowEngineClient wfClient, String id, String taskId) {
		// An empty business id counts as gone, so the page is treated as stale.
		if (StringUtils.isEmpty(id)) {
			return true;
		}
		// All work items of the record are queried without a user filter; once the task is
		// completed or taken back, its id is missing and true is returned.
		for (WorkItem w : wfClient.queryWorkItemInfo(id, null)) {
			if (w.getTaskId().equals(taskId)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 收文填意见的角色（网页与移动端同一规则）：一人一条意见，按科长、科员、分管领导、局领导的次序取，都没有时取任一角色
	 */
	protected static Role opinionRole(List<Role> roleList) {
		// Earlier names in this order win wherever they sit in roleList; for example, roles [局领导,
		// 科员] yield 科员. An empty list gives null, and no match gives the first role.
		String[] names = { "科长", "综合科副科长", "综合科科长", "科员", "分管领导", "局领导" };
		for (String name : names) {
			for (Role role : roleList) {
				if (name.equals(role.getName())) {
					return role;
				}
			}
		}
		return roleList.isEmpty() ? null : roleList.get(0);
	}

	/**
	 * 组织用户树：orgId下的有效组织（逐级展开）及该组织的有效用户，roleCodes以";"分隔时只取这些角色的用户
	 */
	protected List<NodeVo> showUserTree(String orgId, String roleCodes) {
		List<NodeVo> nodes = new ArrayList<NodeVo>();
		// A null orgId starts from the top-level orgs (children of BLANK_UUID) and adds no users
		// at that level. Each child org recurses with the same roleCodes, so the tree is built
		// depth first with one query per org.
		for (Org org : securityMgr.orgService().findValidOrgsByPid(orgId == null ? BLANK_UUID : orgId)) {
			// Orgs of other Org implementations are skipped together with their whole subtree.
			if (org instanceof OrgEntity) {
				NodeVo vo = new NodeVo();
				vo.setId(org.getId());
				vo.setText(org.getName());
				vo.setParent(org.getPid());
				vo.setState("closed");
				Map<String, String> attr = new HashMap<String, String>();
				attr.put("leaf", "false");
				vo.setAttributes(attr);
				vo.setChildren(showUserTree(org.getId(), roleCodes));
				nodes.add(vo);
			}
		}
		if (orgId != null) {
			// Example: roleCodes a;b keeps only users holding role code a or b; blank roleCodes
			// lists every user of the org.
			List<User> users = StringUtils.hasText(roleCodes)
					? securityMgr.userService().findByOrgAndRoleCode(orgId, Arrays.asList(roleCodes.split(";")))
					: securityMgr.userService().findByOrg(orgId);
			for (User u : users) {
				// A null valid flag is treated as invalid, so such users are left out.
				if (!Boolean.TRUE.equals(u.getValid())) {
					continue;
				}
				NodeVo vo = new NodeVo();
				vo.setId(u.getId());
				vo.setText(u.getName());
				vo.setState("open");
				Map<String, String> attr = new HashMap<String, String>();
				attr.put("leaf", "true");
				vo.setAttributes(attr);
				nodes.add(vo);
			}
		}
		return nodes;
	}

	/**
	 * 保存用户对业务数据的权限：每个用户在(busskey, dataType)上一条记录，有则改、无则建。
	 * done为true时oper="2"（已办），否则oper="1"（待办）；step存text1、text2只在不为空时写入
	 */
	protected void saveDataPerm(String busskey, String userId, boolean done, String dataType, String step, String text2) {
		DataPerm perm = null;
		// Matches the user's existing rows on this key by dataType; only the first match is
		// updated.
		for (DataPerm dp : securityMgr.dataPermService().findByBusskeyAndUserId(busskey, userId)) {
			if (dataType.equals(dp.getDataType())) {
				perm = dp;
				break;
			}
		}
		if (perm == null) {
			perm = new DataPermEntity();
			perm.setBusskey(busskey);
			perm.setUserId(userId);
			perm.setDataType(dataType);
		}
		// Example: done false, step sh and text2 null set oper 1 and text1 sh, leaving any earlier
		// text2 untouched.
		perm.setOper(done ? "2" : "1");
		if (step != null) {
			perm.setText1(step);
		}
		if (text2 != null) {
			perm.setText2(text2);
		}
		securityMgr.dataPermService().save(perm);
	}

	/**
	 * 取业务数据上仍待办（oper="1"）的权限记录，调用方随后删除。
	 * 原规则不详，取调用处注释（"更新流程之前，删除上一人"）支持的最简规则：
	 * all为true（流程前进）时取全部待办记录；为false（结束环节）时只取环节step（text1）上的待办记录
	 */
	protected List<DataPermEntity> getList(String busskey, String dataType, String step, boolean all) {
		List<DataPermEntity> list = new ArrayList<DataPermEntity>();
		for (DataPerm dp : securityMgr.dataPermService().findByBusskeyAndDataType(busskey, dataType)) {
			// Only oper 1 rows qualify, and a null step acts like all; the cast requires the
			// service to return DataPermEntity instances.
			if ("1".equals(dp.getOper()) && (all || step == null || step.equals(dp.getText1()))) {
				list.add((DataPermEntity) dp);
			}
		}
		return list;
	}

	/**
	 * 办理提醒置为已办：all为true时该业务全部提醒，否则只该用户的提醒
	 */
	protected void updateStatus(String busskey, boolean all, String userId) {
		// Each matching reminder is saved one by one through BltxService with userId passed along;
		// an empty result does nothing.
		List<BltxEntity> list = all ? bltxService.queryByBuskey(busskey) : bltxService.queryByBuskeyAndShr(userId, busskey);
		for (BltxEntity tx : list) {
			tx.setStatus(Constants.BLTX_STATUS_DONE);
			bltxService.save(tx, userId);
		}
	}

	/**
	 * 记录用户在某环节已查看该业务（已有则不重复记录）
	 */
	protected void saveViewflag(String busskey, String stepName, String uid) {
		// Deduplicates on the busskey, stepName and uid triple; the business key is stored in
		// wfid.
		if (viewflagService.queryViewflag(busskey, stepName, uid).isEmpty()) {
			ViewflagEntity ve = new ViewflagEntity();
			ve.setWfid(busskey);
			ve.setStepname(stepName);
			ve.setUserid(uid);
			viewflagService.save(ve, uid);
		}
	}

	/**
	 * 待办提醒（当前登录用户发起）
	 */
	protected void inserttx(String days, String userId, String step, String msg, String overdueMsg, String busskey, String mk) {
		// A null uid selects the saveEntityPC path in the full overload.
		inserttx(days, userId, step, msg, overdueMsg, busskey, mk, null);
	}

	/**
	 * 待办提醒：msg写入待发消息表（WxmsgJob推送RTX和微信）；days为天数时另存办理期限提醒，
	 * 超期后BltxJob推送overdueMsg。uid为发起人，为空时按当前登录用户记录
	 */
	protected void inserttx(String days, String userId, String step, String msg, String overdueMsg, String busskey, String mk, String uid) {
		User u = securityMgr.userService().findById(userId);
		if (u != null) {
			// The module maps to an agent id through InitServlet.agentidMap. An unmapped module
			// sends with agent id 0, and a non-numeric mapping throws NumberFormatException.
			String code = InitServlet.agentidMap.get(mk);
			int agentid = code == null ? 0 : Integer.parseInt(code);
			if (uid == null) {
				wxmsgService.saveEntityPC(u.getWeixinid(), u.getUname(), agentid, msg, TX_TITLE, mk, busskey, userId);
			} else {
				wxmsgService.saveEntityWX(u.getWeixinid(), u.getUname(), agentid, msg, TX_TITLE, uid, mk, busskey);
			}
		}
		// The deadline reminder does not depend on the user lookup, so it is stored even when
		// userId matches no user. Example: days of ' 3 ' is trimmed to 3, while 3天 is skipped.
		if (StringUtils.hasText(days)) {
			try {
				bltxService.saveEntity(userId, step, overdueMsg, Integer.parseInt(days.trim()), busskey, mk);
			} catch (NumberFormatException e) {
				// 期限不是天数时不记办理期限
			}
		}
	}

	/**
	 * 即时推送企业微信文本消息；用户无微信号或发送失败时返回false，由调用方改存待发消息
	 */
	protected boolean tuisong(String uname, String title, String content, String mk, int agentid, String weixinid, String busskey, String oaUserId) {
		if (!StringUtils.hasText(weixinid)) {
			return false;
		}
		// LinkedHashMap keeps the JSON fields in the order touser, msgtype, agentid, text, safe.
		Map<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("touser", weixinid);
		msg.put("msgtype", "text");
		msg.put("agentid", agentid);
		msg.put("text", Collections.singletonMap("content", content));
		msg.put("safe", "0");
		try {
			// Any failure, from the token fetch to a nonzero errcode, is printed and turned into
			// false so the caller can queue the message instead.
			sendWxmsg(MAPPER.writeValueAsString(msg));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 发送企业微信消息：用CORPID/SECRET取access_token，再把json提交到message/send，errcode非0时抛异常
	 */
	protected void sendWxmsg(String json) throws IOException {
		// A new access token is fetched for every message, and the token call's errcode check runs
		// before the send is attempted.
		JsonNode token = callWx(Constants.SEND_MSG_URL + "gettoken?corpid=" + URLEncoder.encode(Constants.CORPID, "UTF-8")
				+ "&corpsecret=" + URLEncoder.encode(Constants.SECRET, "UTF-8"), null);
		callWx(Constants.SEND_MSG_URL + "message/send?access_token="
				+ URLEncoder.encode(token.path("access_token").asText(), "UTF-8"), json);
	}

	/**
	 * 调用企业微信接口（body为空时GET，否则POST JSON），返回应答JSON
	 */
	private static JsonNode callWx(String url, String body) throws IOException {
		// Connect and read each time out after 10 seconds.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// A null body means GET, so no output stream is opened.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// HttpURLConnection throws IOException here on HTTP error statuses, so those replies
			// never reach the JSON parse.
			InputStream in = conn.getInputStream();
			try {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) != -1;) {
					buf.write(b, 0, n);
				}
			} finally {
				in.close();
			}
			JsonNode result = MAPPER.readTree(buf.toString("UTF-8"));
			// A missing errcode counts as 0, so replies without it are accepted.
			if (result.path("errcode").asInt(0) != 0) {
				throw new IOException("企业微信接口返回错误：" + result.path("errmsg").asText());
			}
			return result;
		} finally {
			// Runs after every call, whether it succeeds or fails.
			conn.disconnect();
		}
	}
}
