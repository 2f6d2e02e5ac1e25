package com.xt.gkoa.job;

import com.dalvatia.core.code.entity.Code;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.sec.user.entity.UserEntity;
import com.xt.gkoa.AbstractWebTest;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.InitServlet;
import com.xt.gkoa.stubs.WxWorkServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.Before;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 定时任务测试公用：本机企业微信替身、RTX发件箱、应用号、用户，以准备好的上下文直接运行任务
 */
public abstract class AbstractJobTest extends AbstractWebTest {

	protected static final String CORPID = "corp-test", SECRET = "secret-test";

	private static WxWorkServer wx;
	private static File wxOutbox, rtxOutbox;

	@Autowired
	protected SecurityMgr securityMgr;

	@Autowired
	protected Scheduler scheduler;

	@Before
	public void setUpStandIns() throws IOException {
		// Only a class's first test creates the files and the server; AfterClass sets wx back to
		// null, so the next class starts again.
		if (wx == null) {
			wxOutbox = File.createTempFile("wx-outbox", ".txt");
			rtxOutbox = File.createTempFile("rtx-outbox", ".txt");
			wxOutbox.deleteOnExit();
			rtxOutbox.deleteOnExit();
			// The RTX outbox path is handed over through this system property.
			System.setProperty("rtx.outbox", rtxOutbox.getPath());
			// Port 0 lets the system pick a free port, and wx.port() reports the one taken.
			wx = new WxWorkServer(new InetSocketAddress("127.0.0.1", 0), "/cgi-bin/", CORPID, SECRET, wxOutbox);
			wx.start();
		}
		// The constants are set on every test, not only when the server starts, so each test sees
		// this server's URL and credentials.
		Constants.SEND_MSG_URL = "http://127.0.0.1:" + wx.port() + "/cgi-bin/";
		Constants.CORPID = CORPID;
		Constants.SECRET = SECRET;
		// 与InitServlet启动时一样读入应用号
		for (Code c : securityMgr.codeService().findByPcode("AGENTID")) {
			// Each code's text maps to its code value, filled from the AGENTID codes.
			InitServlet.agentidMap.put(c.getText(), c.getCode());
		}
	}

	@AfterClass
	public static void stopStandIns() {
		if (wx != null) {
			wx.stop();
			wx = null;
		}
	}

	/** 唯一文字 */
	protected static String unique(String prefix) {
		// For example, unique("job") gives "job" followed by the first 8 characters of a random
		// UUID.
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	/** 新用户，weixinid为空时只能收到PC消息 */
	protected UserEntity user(String weixinid) {
		UserEntity u = new UserEntity();
		u.setUname(unique("job"));
		u.setName(u.getUname());
		u.setValid(true);
		// A non-null weixinid also gets a unique suffix, so users made here don't share one.
		u.setWeixinid(weixinid == null ? null : unique(weixinid));
		return (UserEntity) securityMgr.userService().save(u);
	}

	/** 以调度器的上下文运行一次任务 */
	protected void fire(Job job) throws JobExecutionException {
		// The job runs on the calling thread, not through the scheduler, so its effects are
		// visible as soon as fire returns.
		job.execute(jobContext(job, JobBuilder.newJob(job.getClass()).withIdentity(unique("run")).build()));
	}

	/** 调度器为一次运行给任务的上下文 */
	protected JobExecutionContext jobContext(Job job, JobDetail detail) {
		// A bare trigger with default settings; the fire time and the scheduled time are both now.
		OperableTrigger trigger = (OperableTrigger) TriggerBuilder.newTrigger().build();
		Date now = new Date();
		return new JobExecutionContextImpl(scheduler, new TriggerFiredBundle(detail, trigger, null, false, now, now, null, null), job);
	}

	/** 企业微信替身收到的消息：时间、touser、toparty、agentid、内容，以TAB分隔 */
	protected static List<String> wxSent() throws IOException {
		return Files.readAllLines(wxOutbox.toPath(), StandardCharsets.UTF_8);
	}

	/** RTX替身收到的通知和短信 */
	protected static List<String> rtxSent() throws IOException {
		return Files.readAllLines(rtxOutbox.toPath(), StandardCharsets.UTF_8);
	}

	/** 企业微信替身收到的、发给touser且内容含text的消息条数 */
	protected static int wxCount(String touser, String text) throws IOException {
		int n = 0;
		for (String line : wxSent()) {
			// The -1 limit keeps trailing empty fields, so an empty content still leaves f[4];
			// f[1] is touser.
			String[] f = line.split("\t", -1);
			if (f[1].equals(touser) && f[4].contains(text)) {
				n++;
			}
		}
		return n;
	}
}
