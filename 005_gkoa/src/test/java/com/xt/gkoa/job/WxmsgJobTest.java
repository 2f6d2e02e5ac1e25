/*
 * Checks WxmsgJob, which works through the pending message queue. It sends each message to RTX,
 * seen as lines from rtxSent, and to WeChat when the user has a WeChat id. A message is marked YES
 * once it is sent; it stays NO when WeChat refuses it or the secret is wrong. The job is fired
 * twice in one test to show that sent messages are not sent again.
 */
package com.xt.gkoa.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvatia.sec.user.entity.UserEntity;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.job.ctl.WxmsgJob;
import com.xt.gkoa.wxmsg.entity.WxmsgEntity;
import com.xt.gkoa.wxmsg.service.WxmsgService;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 待发消息：推送RTX和企业微信，有推送成功时标为已发；已发的不再发，发送失败的留在队列
 */
public class WxmsgJobTest extends AbstractJobTest {

	/**
	 * Every queued message uses this title, and rtxCount expects it in the RTX line just before
	 * the content.
	 */
	private static final String TITLE = "您收到一条提醒";

	@Autowired
	private WxmsgService wxmsgService;

	private WxmsgEntity queue(UserEntity u, String content, String mk, String busskey) {
		// Queues with agent id 1000003 and the user's WeChat id, name and id.
		return wxmsgService.saveEntityPC(u.getWeixinid(), u.getUname(), 1000003, content, TITLE, mk, busskey, u.getId());
	}

	private static int rtxCount(String uname, String content) throws Exception {
		int n = 0;
		for (String line : rtxSent()) {
			// A line counts when it holds tab-separated "notify", an empty field, the name, TITLE
			// and the content followed by a tab. The trailing tab stops a longer content from
			// matching a shorter one.
			n += line.contains("\tnotify\t\t" + uname + "\t" + TITLE + "\t" + content + "\t") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void queuedMessagesGoToRtxAndWeChatOnceAndAreMarkedSent() throws Exception {
		UserEntity wx = user("wx"), pc = user(null);
		String plain = unique("日程"), linked = unique("签报"), pcOnly = unique("收文"), key = unique("bk");
		WxmsgEntity a = queue(wx, plain + ",[点击查看|http://x/]", Constants.GRRC, "");
		WxmsgEntity b = queue(wx, linked, Constants.QIANBAO, key);
		// pc has no WeChat id, so only RTX can carry this message, yet it is still marked YES
		// below.
		WxmsgEntity c = queue(pc, pcOnly, Constants.QIANBAO, "bk");
		fire(new WxmsgJob());
		// The second run must not resend: every count below stays at 1.
		fire(new WxmsgJob());
		assertEquals(1, wxCount(wx.getWeixinid(), plain));
		for (String line : wxSent()) {
			if (line.contains(linked)) {
				// A QIANBAO message with a busskey carries a URL-encoded link to the mobile
				// qianbao page with the key as id. In it "/" becomes %2F, "?" %3F, "=" %3D and "&"
				// %26.
				assertTrue(line, line.contains("%2Fweixinoa%2Fmobile%2Fqianbao%2Finfo.html%3Fhname%3Ddb%26isDone%3D1%26id%3D" + key));
			}
		}
		assertEquals(1, wxCount(wx.getWeixinid(), linked));
		assertEquals(1, rtxCount(pc.getUname(), pcOnly));
		assertEquals(1, rtxCount(wx.getUname(), linked));
		for (WxmsgEntity m : new WxmsgEntity[] { a, b, c }) {
			assertEquals(Constants.YES, wxmsgService.findOne(m.getId()).getStatus());
		}
	}

	@Test
	public void aFailedWeChatSendKeepsTheMessageQueued() throws Exception {
		UserEntity wx = user("wx");
		String text = unique("待发");
		WxmsgEntity m = queue(wx, text, Constants.QIANBAO, "bk");
		// A wrong secret makes the WeChat push fail. The finally block restores SECRET even if the
		// job throws, so later tests send normally.
		Constants.SECRET = "wrong";
		try {
			fire(new WxmsgJob());
		} finally {
			Constants.SECRET = SECRET;
		}
		assertEquals(0, wxCount(wx.getWeixinid(), text));
		assertEquals(Constants.NO, wxmsgService.findOne(m.getId()).getStatus());
		// Once the secret is restored, the same queued message is delivered on the retry and
		// marked YES.
		fire(new WxmsgJob());
		assertEquals(1, wxCount(wx.getWeixinid(), text));
		assertEquals(Constants.YES, wxmsgService.findOne(m.getId()).getStatus());
	}

	@Test
	public void aMessageWeChatRefusesStaysQueuedWhileTheOthersAreMarkedSent() throws Exception {
		UserEntity wx = user("wx");
		String sent = unique("已发"), refused = unique("未发");
		WxmsgEntity ok = queue(wx, sent, Constants.QIANBAO, "bk");
		// 应用号未配置时任务以0入队，企业微信拒收
		WxmsgEntity bad = wxmsgService.saveEntityPC(wx.getWeixinid(), wx.getUname(), 0, refused, TITLE, Constants.QIANBAO, "bk", wx.getId());
		// One refused message does not stop the others in the same run.
		fire(new WxmsgJob());
		assertEquals(1, wxCount(wx.getWeixinid(), sent));
		assertEquals(0, wxCount(wx.getWeixinid(), refused));
		assertEquals(Constants.YES, wxmsgService.findOne(ok.getId()).getStatus());
		assertEquals(Constants.NO, wxmsgService.findOne(bad.getId()).getStatus());
	}
}
