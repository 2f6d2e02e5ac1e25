/*
 * Checks the two instant-message channels. The web service pushes a WeChat text and returns a
 * result code. The SMS service writes each message as a line in the outbox file named by the
 * sms.outbox system property. Each text is made unique so that counts match only this test's own
 * sends.
 */
package com.xt.gkoa.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.common.service.SmsService;
import com.xt.gkoa.common.webservices.CommonWebService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * 即时消息：Web服务推送企业微信文本（应用号无效时返回失败），短信经短信猫发出
 */
public class MessagingTest extends AbstractJobTest {

	@Test
	public void sendWxMsgPushesATextOrReportsTheFailure() throws Exception {
		String text = unique("通知");
		assertEquals(WsResult.SUCCESS, new CommonWebService().sendWxMsg("wx_ws", "", "1000001", text).getResultCode());
		assertEquals(1, wxCount("wx_ws", text));
		// With agent id "0" the call returns code "3", and the count stays at 1, so the failed
		// call added no message.
		assertEquals("3", new CommonWebService().sendWxMsg("wx_ws", "", "0", text).getResultCode());
		assertEquals(1, wxCount("wx_ws", text));
	}

	@Test
	public void sendWxMsgKeepsQuotesInTheText() throws Exception {
		// The count matches the text exactly, so the embedded double quotes must come back
		// unchanged.
		String text = unique("请于\"周一\"到会");
		assertEquals(WsResult.SUCCESS, new CommonWebService().sendWxMsg("wx_ws", "", "1000001", text).getResultCode());
		assertEquals(1, wxCount("wx_ws", text));
	}

	@Test
	public void sendSmsGoesOutThroughTheModem() throws Exception {
		File outbox = File.createTempFile("sms-outbox", ".txt");
		outbox.deleteOnExit();
		// The property is set before sendSms so the line lands in this new, empty temp file. That
		// makes get(0) the message from this test.
		System.setProperty("sms.outbox", outbox.getPath());
		String text = unique("短信");
		assertTrue(SmsService.sendSms("13800000000", text));
		String line = Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8).get(0);
		// Only the tail of the line is checked: a tab, the number, a tab, then the text.
		assertTrue(line, line.endsWith("\t13800000000\t" + text));
	}
}
