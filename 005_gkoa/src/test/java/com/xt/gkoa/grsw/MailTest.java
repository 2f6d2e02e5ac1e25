/*
 * Drives internal mail through its controllers: /fyj/add sends a mail (flag "1") or saves a draft
 * (flag "0"). The tests then read the sent box /fjx, the inbox /sjx and the drafts box /cgx as
 * different signed-in users. box pulls a whole box as MailVo objects from the "list" model
 * attribute, and find picks one by title or id. find returns null when nothing matches, so the
 * tests can assert both presence and absence. Titles carry a random UUID so that older mail on a
 * shared database doesn't match, and reminders and attachments are checked through WxmsgDao and
 * AccessoryService.
 */
package com.xt.gkoa.grsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.xt.gkoa.AbstractWebTest;
import com.xt.gkoa.accessory.service.AccessoryService;
import com.xt.gkoa.grsw.nbyj.vo.MailVo;
import com.xt.gkoa.wxmsg.dao.WxmsgDao;
import com.xt.gkoa.wxmsg.entity.WxmsgEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

/**
 * 内部邮件：发送、草稿、收件箱、发件箱、回复转发、附件和提醒
 */
public class MailTest extends AbstractWebTest {

	/**
	 * Recipient ids passed as userto and usercc; the tests expect mail addressed to them to reach
	 * the users signed in as zhky, cwkkz and jyy.
	 */
	private static final String ZHKY = "402881e44e86c26d014e86c940550007";
	private static final String CWKKZ = "402881e44e8a0bfe014e8a23cc3d000d";
	private static final String JYY = "402881e44e86c26d014e86c9ae8c0008";

	@Autowired
	private WxmsgDao wxmsgDao;

	@Autowired
	private AccessoryService accessoryService;

	@Test
	public void sentMailReachesToAndCcWithAReminderWhileADraftStaysWithItsWriter() throws Exception {
		MockHttpSession a = signIn("zhkfkz");
		String title = "m" + UUID.randomUUID();
		send(a, null, title, ZHKY, CWKKZ, "1");
		// The draft has the same recipient but flag "0", so it must stay in the writer's drafts
		// box and never reach the inbox.
		send(a, null, title + "d", ZHKY, "", "0");
		MailVo sent = find(box(a, "/fjx/main"), title);
		// Recipient names are joined with a comma, the to recipient before the cc one.
		assertEquals("综合科科员,财务科科长", sent.getReceiveUserName());
		assertNotNull(find(box(signIn("zhky"), "/sjx/main"), title));
		assertNotNull(find(box(signIn("cwkkz"), "/sjx/main"), title));
		assertNull(find(box(signIn("zhky"), "/sjx/main"), title + "d"));
		assertNotNull(find(box(a, "/cgx/main"), title + "d"));
		List<String> reminded = new ArrayList<String>();
		// Reminder rows are tied to the sent mail by busskey and to mail by mk "email"; with one
		// per recipient there must be exactly two.
		for (WxmsgEntity w : wxmsgDao.findAll()) {
			if (sent.getId().equals(w.getBusskey()) && "email".equals(w.getMk())) {
				reminded.add(w.getUname());
			}
		}
		assertEquals(2, reminded.size());
		assertEquals(true, reminded.contains("zhky") && reminded.contains("cwkkz"));
	}

	@Test
	public void aDraftSentLaterGoesToItsRecipientsAsChangedThere() throws Exception {
		MockHttpSession a = signIn("zhkfkz");
		String title = "d" + UUID.randomUUID();
		send(a, null, title, ZHKY, CWKKZ, "0");
		MailVo draft = find(box(a, "/cgx/main"), title);
		ModelAndView mv = mvc.perform(get("/cgx/detail").session(a).param("id", draft.getId())).andReturn().getModelAndView();
		// The detail page still shows the draft's saved recipient before it is changed.
		assertEquals(ZHKY, ((MailVo) mv.getModel().get("mail")).getReceiveUser());
		// Passing the draft's id sends that draft rather than a new mail, with the recipient
		// changed from ZHKY to JYY; the old recipient must get nothing and the drafts box must
		// lose it.
		send(a, draft.getId(), title, JYY, CWKKZ, "1");
		assertNull(find(box(signIn("zhky"), "/sjx/main"), title));
		assertNotNull(find(box(signIn("jyy"), "/sjx/main"), title));
		assertNotNull(find(box(signIn("cwkkz"), "/sjx/main"), title));
		assertNull(find(box(a, "/cgx/main"), title));
	}

	@Test
	public void aRecipientReadsRepliesAndForwardsWithTheAttachment() throws Exception {
		MockHttpSession a = signIn("zhkfkz");
		String title = "r" + UUID.randomUUID();
		// The upload comes first and yields an accessory id in attrs.acc.id, which the mail then
		// names in accid.
		String acc = (String) JsonPath.read(mvc.perform(fileUpload("/fyj/saveFile")
				.file(new MockMultipartFile("file", "a.txt", "text/plain", "hello".getBytes())).session(a))
				.andReturn().getResponse().getContentAsString(), "$.attrs.acc.id");
		mvc.perform(post("/fyj/add").session(a).param("title", title).param("content", "c").param("userto", ZHKY)
				.param("usercc", "").param("flag", "1").param("accid", acc));
		MockHttpSession b = signIn("zhky");
		MailVo in = find(box(b, "/sjx/main"), title);
		// Status 2 marks the unread mail; opening its detail below turns it to 1.
		assertEquals(2, in.getStatus());
		ModelAndView mv = mvc.perform(get("/sjx/detail").session(b).param("id", in.getId())).andReturn().getModelAndView();
		assertEquals(1, ((List<?>) mv.getModel().get("acc")).size());
		assertEquals(1, find(box(b, "/sjx/main"), title).getStatus());
		MailVo reply = (MailVo) mvc.perform(get("/sjx/reply").session(b).param("id", in.getId())).andReturn()
				.getModelAndView().getModel().get("mail");
		assertEquals("回复:" + title, reply.getTitle());
		// The reply's receiveUser points back at the original sender, so sending to it must land
		// in a's inbox.
		send(b, null, reply.getTitle(), reply.getReceiveUser(), "", "1");
		assertNotNull(find(box(a, "/sjx/main"), "回复:" + title));
		MailVo fw = (MailVo) mvc.perform(get("/sjx/forward").session(b).param("id", in.getId())).andReturn()
				.getModelAndView().getModel().get("mail");
		// The forward is titled "转发:" plus the original title and is sent on to JYY.
		send(b, null, fw.getTitle(), JYY, "", "1");
		assertNotNull(find(box(signIn("jyy"), "/sjx/main"), "转发:" + title));
	}

	@Test
	public void deletingFromOneBoxLeavesTheOtherSideAndAnEmptyTitleIsNamed() throws Exception {
		MockHttpSession a = signIn("zhkfkz");
		String content = "x" + UUID.randomUUID();
		mvc.perform(post("/fyj/add").session(a).param("title", "").param("content", content).param("userto", ZHKY)
				.param("flag", "1"));
		MailVo sent = null;
		// The server supplies the title, so the sent mail is found by its unique content; the loop
		// keeps the last match.
		for (MailVo m : box(a, "/fjx/main")) {
			sent = content.equals(m.getContent()) ? m : sent;
		}
		assertEquals("(无主题)", sent.getTitle());
		mvc.perform(post("/fjx/delete").session(a).param("ids", sent.getId())).andExpect(jsonPath("$.success").value(true));
		// After the delete from the sent box, a lookup by id finds nothing there, while the
		// recipient's inbox still holds the mail under the same id.
		assertNull(find(box(a, "/fjx/main"), sent.getId()));
		MockHttpSession b = signIn("zhky");
		MailVo in = find(box(b, "/sjx/main"), sent.getId());
		assertNotNull(in);
		// The inbox delete takes getMailid rather than the id used for the lookup.
		mvc.perform(post("/sjx/delete").session(b).param("ids", in.getMailid()));
		assertNull(find(box(b, "/sjx/main"), sent.getId()));
	}

	@Test
	public void anotherUserCanNeitherDeleteNorTakeAMailsAttachment() throws Exception {
		MockHttpSession a = signIn("zhkfkz"), b = signIn("zhky");
		String title = "f" + UUID.randomUUID();
		String acc = (String) JsonPath.read(mvc.perform(fileUpload("/fyj/saveFile")
				.file(new MockMultipartFile("file", "a.txt", "text/plain", "hello".getBytes())).session(a))
				.andReturn().getResponse().getContentAsString(), "$.attrs.acc.id");
		// A user who didn't upload the attachment is refused its deletion.
		mvc.perform(post("/fyj/delFile").session(b).param("id", acc)).andExpect(jsonPath("$.success").value(false));
		mvc.perform(post("/fyj/add").session(a).param("title", title).param("content", "c").param("userto", ZHKY)
				.param("flag", "1").param("accid", acc));
		// b names a's attachment in its own mail; the assertion below shows the attachment stays
		// tied by ssid to a's sent mail.
		mvc.perform(post("/fyj/add").session(b).param("title", title).param("content", "c").param("userto", JYY)
				.param("flag", "1").param("accid", acc));
		assertEquals(find(box(a, "/fjx/main"), title).getId(), accessoryService.findOne(acc).getSsid());
		mvc.perform(post("/fyj/delFile").session(b).param("id", acc)).andExpect(jsonPath("$.success").value(false));
		// Only the uploader may delete it, even after another user tried to attach it.
		mvc.perform(post("/fyj/delFile").session(a).param("id", acc)).andExpect(jsonPath("$.success").value(true));
	}

	private void send(MockHttpSession s, String id, String title, String to, String cc, String flag) throws Exception {
		MockHttpServletRequestBuilder req = post("/fyj/add").session(s).param("title", title).param("content", "c")
				.param("userto", to).param("usercc", cc).param("flag", flag);
		// The id is added only when an existing draft is sent or saved again; a null id creates a
		// new mail.
		mvc.perform(id == null ? req : req.param("id", id)).andExpect(jsonPath("$.success").value(true));
	}

	@SuppressWarnings("unchecked")
	private List<MailVo> box(MockHttpSession s, String url) throws Exception {
		// rows=1000 asks for one large page so that a recent mail isn't cut off by paging.
		return (List<MailVo>) mvc.perform(get(url).session(s).param("rows", "1000")).andReturn().getModelAndView().getModel()
				.get("list");
	}

	/** 按标题或邮件id找 */
	private MailVo find(List<MailVo> list, String key) {
		// Returns the first mail whose title or id equals key, in list order.
		for (MailVo m : list) {
			if (key.equals(m.getTitle()) || key.equals(m.getId())) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void aDraftWithoutRecipientsStaysInTheDrafts() throws Exception {
		MockHttpSession a = signIn("zhkfkz");
		String title = "n" + UUID.randomUUID();
		// Empty to and cc lists are accepted for a draft.
		send(a, null, title, "", "", "0");
		assertNotNull(find(box(a, "/cgx/main"), title));
	}

}
