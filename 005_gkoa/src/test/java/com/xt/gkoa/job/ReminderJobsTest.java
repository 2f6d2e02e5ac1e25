/*
 * Checks three scheduled reminder jobs. GrrcJob pushes calendar entries that have fallen due to
 * users who have a WeChat id, and queues them as pending messages for users who have none. BltxJob
 * and Bltx1Job read deadline records saved through BltxService and push overdue or near-deadline
 * texts. Each test seeds its records, fires one job and counts the texts pushed to the user's
 * WeChat id.
 */
package com.xt.gkoa.job;

import static org.junit.Assert.assertEquals;

import com.dalvatia.sec.user.entity.UserEntity;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.grsw.jhrc.entity.GrrcEntity;
import com.xt.gkoa.grsw.jhrc.service.GrrcService;
import com.xt.gkoa.job.ctl.Bltx1Job;
import com.xt.gkoa.job.ctl.BltxJob;
import com.xt.gkoa.job.ctl.GrrcJob;
import com.xt.gkoa.wxmsg.entity.WxmsgEntity;
import com.xt.gkoa.wxmsg.service.WxmsgService;

import java.util.Date;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 提醒任务：到时的日程提醒、超期和临近期限的办理提醒，推送企业微信，无微信号的改存待发消息
 */
public class ReminderJobsTest extends AbstractJobTest {

	/**
	 * deadline() stores this prefix plus the title as record content. For a passed deadline the
	 * pushed text equals that content, while near-deadline pushes carry the "即将超出" prefix instead.
	 */
	private static final String OVERDUE = "您有一条待办签报已超出办理期限，请尽快办理！文件标题：";

	@Autowired
	private GrrcService grrcService;
	@Autowired
	private BltxService bltxService;
	@Autowired
	private WxmsgService wxmsgService;

	/**
	 * Saves an open entry (status "0") that reminds at now plus the given minutes. The long
	 * literal keeps the product in long arithmetic; for example, 30 minutes gives 1,800,000 ms
	 * ahead.
	 */
	private void calendar(UserEntity u, String info, int minutes) {
		GrrcEntity e = new GrrcEntity();
		e.setUserid(u.getId());
		e.setScheduleinfo(info);
		e.setStatus("0");
		e.setRemindtime(new Date(System.currentTimeMillis() + minutes * 60000L));
		grrcService.save(e);
	}

	/**
	 * Scans the pending messages for an exact content match and returns null when there is none.
	 * The caller's getters then throw and fail the test.
	 */
	private WxmsgEntity queued(String content) {
		for (WxmsgEntity m : wxmsgService.queryDfxx()) {
			if (content.equals(m.getContent())) {
				return m;
			}
		}
		return null;
	}

	/** 办理期限提醒：urgent时另存"start"记录（急件） */
	private String deadline(UserEntity u, int days, boolean urgent) {
		String title = unique("文");
		String key = unique("bk");
		// The "start" record for user "00" shares the key with the step record. In the tests
		// below, an urgent record with 3 days left is reminded while a plain one with 1 day left
		// is not.
		if (urgent) {
			bltxService.saveEntity("00", "start", "", days, key, Constants.QIANBAO);
		}
		bltxService.saveEntity(u.getId(), "step1", OVERDUE + title, days, key, Constants.QIANBAO);
		return title;
	}

	@Test
	public void grrcJobPushesDueCalendarRemindersOrQueuesThem() throws Exception {
		UserEntity wx = user("wx"), pc = user(null);
		String due = unique("开会"), later = unique("出差"), pcDue = unique("接待");
		// The entry due in 1 minute must be pushed, the one due in 30 must not, and pc's entry is
		// queued because pc has no WeChat id.
		calendar(wx, due, 1);
		calendar(wx, later, 30);
		calendar(pc, pcDue, 1);
		fire(new GrrcJob());
		assertEquals(1, wxCount(wx.getWeixinid(), due));
		assertEquals(0, wxCount(wx.getWeixinid(), later));
		WxmsgEntity m = queued(pcDue);
		assertEquals(pc.getUname(), m.getUname());
		assertEquals(pc.getId(), m.getOauserid());
		assertEquals(Constants.GRRC, m.getMk());
		// Queued calendar reminders carry module GRRC and agent id 1000006.
		assertEquals(1000006, m.getAgentid());
	}

	@Test
	public void bltxJobRemindsOfPassedDeadlinesAndFarUrgentOnes() throws Exception {
		UserEntity wx = user("wx");
		String passed = deadline(wx, -1, false), urgentFar = deadline(wx, 3, true), near = deadline(wx, 1, false);
		String done = unique("文");
		// A record whose step is "start" is not reminded even though its deadline has passed
		// (asserted at 140).
		bltxService.saveEntity(wx.getId(), "start", OVERDUE + done, -1, unique("bk"), Constants.QIANBAO);
		fire(new BltxJob());
		assertEquals(1, wxCount(wx.getWeixinid(), OVERDUE + passed));
		assertEquals(1, wxCount(wx.getWeixinid(), "即将超出办理期限，请尽快办理！文件标题：" + urgentFar));
		assertEquals(0, wxCount(wx.getWeixinid(), near));
		assertEquals(0, wxCount(wx.getWeixinid(), done));
	}

	@Test
	public void bltx1JobRemindsOfUrgentDeadlinesWithinTwoDaysOrPassed() throws Exception {
		UserEntity wx = user("wx");
		String near = deadline(wx, 1, true), passed = deadline(wx, -1, true), far = deadline(wx, 3, true);
		// Bltx1Job reminds urgent records with 1 day left or already overdue, but not those with 3
		// days left.
		fire(new Bltx1Job());
		assertEquals(1, wxCount(wx.getWeixinid(), "即将超出办理期限，请尽快办理！文件标题：" + near));
		assertEquals(1, wxCount(wx.getWeixinid(), OVERDUE + passed));
		assertEquals(0, wxCount(wx.getWeixinid(), far));
	}
}
