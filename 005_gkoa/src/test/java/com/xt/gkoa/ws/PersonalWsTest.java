package com.xt.gkoa.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.xt.gkoa.common.Constants;
import com.xt.gkoa.grsw.jhrc.entity.GrrcEntity;
import com.xt.gkoa.grsw.nbyj.vo.MailVo;
import com.xt.gkoa.stubs.WxWorkServer;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * 个人事务的服务：YjService（内部邮件）、JhrcService（个人日程）、TxlService（通讯录）、CommonService（常用意见、组织人员树）
 */
public class PersonalWsTest extends AbstractWsTest {

	private static final String FTZ = "402881e44e8a0bfe014e8a10c4940001";
	private static final String ZHKY = "402881e44e86c26d014e86c940550007";
	private static final String CWKKZ = "402881e44e8a0bfe014e8a23cc3d000d";

	@Test
	public void mailIsSentReadDraftedAndDeleted() throws Exception {
		String title = "移动邮件" + System.nanoTime();
		String sent = soap("Yj", "saveEntity", "<title>" + title + "</title><content>正文</content>", ZHKY, CWKKZ, FTZ);
		String mailId = first(sent, "id");
		assertEquals("2", first(sent, "status"));

		String inbox = soap("Yj", "findSjxAll", PAGE, ZHKY);
		assertTrue(all(inbox, "title").contains(title));
		assertTrue(all(soap("Yj", "findFjxAll", PAGE, FTZ), "title").contains(title));
		MockHttpSession zhky = signIn("zhky");
		List<MailVo> mails = listOf(get("/sjx/main").session(zhky));
		assertTrue(mails.stream().anyMatch(v -> title.equals(v.getTitle())));

		String view = soap("Yj", "view", mailId, ZHKY);
		assertEquals("综合科科员", first(view, "receiveUserName"));
		assertEquals("财务科科长", first(view, "ccUserName"));

		String mailUserId = first(item(inbox, "mailList", title), "mailid");
		assertEquals("0", first(soap("Yj", "deleteMailUser", mailUserId), "resultCode"));
		assertFalse(all(soap("Yj", "findSjxAll", PAGE, ZHKY), "title").contains(title));

		String draft = soap("Yj", "saveCgxEntity", "<title>草稿" + title + "</title><content>稿</content>", ZHKY, null, FTZ);
		assertTrue(all(soap("Yj", "findCgxAll", PAGE, FTZ), "title").contains("草稿" + title));
		assertEquals("0", first(soap("Yj", "deleteMail", first(draft, "id"), FTZ), "resultCode"));
		assertFalse(all(soap("Yj", "findCgxAll", PAGE, FTZ), "title").contains("草稿" + title));
	}

	@Test
	public void calendarEntryIsSavedShownAndDeleted() throws Exception {
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
		String info = "日程" + System.nanoTime();
		String saved = soap("Jhrc", "save", m, y, d, 1, "", info, "09:30:00", ZHKY);
		assertTrue(all(saved, "scheduleinfo").contains(info));
		String id = first(item(saved, "grrcList", info), "id");

		assertTrue(soap("Jhrc", "viewMonth", y, m, ZHKY).contains("<day>" + day + "</day><hasTask>true</hasTask>"));
		assertTrue(all(soap("Jhrc", "view", m, y, d, 1, ZHKY), "scheduleinfo").contains(info));
		assertTrue(all(soap("Jhrc", "queryBycreatetime", ZHKY, day), "scheduleinfo").contains(info));
		List<GrrcEntity> entries = listOf(get("/jhrc/list").session(signIn("zhky")));
		assertTrue(entries.stream().anyMatch(e -> info.equals(e.getScheduleinfo())));

		assertTrue(all(soap("Jhrc", "save", m, y, d, 1, id, info + "改", "10:00:00", ZHKY), "scheduleinfo").contains(info + "改"));
		assertFalse(all(soap("Jhrc", "delete", m, y, d, 1, id, ZHKY), "scheduleinfo").contains(info + "改"));
	}

	@Test
	public void aShortMonthShowsNoEntryOfTheNextMonth() throws Exception {
		String info = "三月一日" + System.nanoTime();
		assertTrue(all(soap("Jhrc", "save", 3, 2027, 1, 1, "", info, "09:00:00", ZHKY), "scheduleinfo").contains(info));
		assertFalse(soap("Jhrc", "viewMonth", 2027, 2, ZHKY).contains("<day>2027-02-29 00:00:00</day><hasTask>true</hasTask>"));
	}

	@Test
	public void aMailWithoutTitleGoesOutAsNoSubject() throws Exception {
		String sent = soap("Yj", "saveEntity", "<content>无标题" + System.nanoTime() + "</content>", ZHKY, null, FTZ);
		assertEquals("0", first(sent, "resultCode"));
		assertEquals("(无主题)", first(sent, "title"));
	}

	@Test
	public void contactsAndGroupsAreKept() throws Exception {
		String zm = first(soap("Txl", "save", CWKKZ, "<name>同事</name><reason>工作</reason>"), "id");
		assertTrue(all(soap("Txl", "queryZm", CWKKZ), "id").contains(zm));
		String name = "联系人" + System.nanoTime();
		String id = first(soap("Txl", "saveEntity", "<mobile>13800000000</mobile><name>" + name + "</name><zmid>" + zm + "</zmid>",
				CWKKZ), "id");
		assertTrue(all(soap("Txl", "queryAll", PAGE, "联系", CWKKZ), "name").contains(name));
		soap("Txl", "saveEntity", "<id>" + id + "</id><mobile>13900000000</mobile><name>" + name + "</name>", CWKKZ);
		assertEquals("13900000000", first(soap("Txl", "queryById", id), "mobile"));
		soap("Txl", "delete", id, CWKKZ);
		assertFalse(all(soap("Txl", "queryAll", PAGE, "", CWKKZ), "name").contains(name));
	}

	@Test
	public void myOpinionsAndTheOrgUserTrees() throws Exception {
		MockHttpSession cwkkz = signIn("cwkkz");
		mvc.perform(post("/gryj/save").session(cwkkz).param("name", "同意，请办理。"));
		assertTrue(all(soap("Common", "queryGryj", CWKKZ), "name").contains("同意，请办理。"));

		assertTrue(all(soap("Common", "queryUserTree"), "text").contains("综合科"));
		assertTrue(all(soap("Common", "queryUserTree", "o_zhk"), "text").contains("综合科科员"));
		String tree = soap("Common", "queryUsersTree");
		assertTrue(tree.indexOf("<text>综合科科员</text>") > tree.indexOf("<text>厅长</text>"));
	}

	@Test
	public void weChatTextGoesToTheWeChatStandIn() throws Exception {
		File outbox = File.createTempFile("ws-wx", ".txt");
		outbox.deleteOnExit();
		WxWorkServer wx = new WxWorkServer(new InetSocketAddress("127.0.0.1", 0), "/cgi-bin/", "corp-ws", "secret-ws", outbox);
		wx.start();
		String url = Constants.SEND_MSG_URL, corpid = Constants.CORPID, secret = Constants.SECRET;
		Constants.SEND_MSG_URL = "http://127.0.0.1:" + wx.port() + "/cgi-bin/";
		Constants.CORPID = "corp-ws";
		Constants.SECRET = "secret-ws";
		try {
			assertEquals("0", first(soap("Common", "sendWxMsg", "wx-zhky", "2", "1000002", "移动端消息"), "resultCode"));
			assertTrue(Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8).get(0).endsWith("\twx-zhky\t2\t1000002\t移动端消息"));
			Constants.SECRET = "wrong";
			assertEquals("3", first(soap("Common", "sendWxMsg", "wx-zhky", "2", "1000002", "再发"), "resultCode"));
		} finally {
			Constants.SEND_MSG_URL = url;
			Constants.CORPID = corpid;
			Constants.SECRET = secret;
			wx.stop();
		}
	}

	/** 页面处理器放入模型的list */
	@SuppressWarnings("unchecked")
	private <T> List<T> listOf(RequestBuilder request) throws Exception {
		return (List<T>) mvc.perform(request).andReturn().getModelAndView().getModel().get("list");
	}
}
