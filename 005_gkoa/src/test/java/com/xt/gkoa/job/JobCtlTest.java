/*
 * Tests job management. call posts /job controller actions, pairing its varargs into parameters
 * and requiring success true. The effect is then checked on the Quartz scheduler by job key and
 * trigger key, both built from the job's name and group. job saves definitions straight through
 * the job service for the cron-versus-interval test, and saved finds one by its display name. The
 * last test runs TestJob by hand, with CommonJobListener around it, to check the stored run times
 * and log rows.
 */
package com.xt.gkoa.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.dalvatia.core.job.entity.JobInfo;
import com.dalvatia.sec.job.entity.JobInfoEntity;
import com.dalvatia.sec.log.dao.BizLogDao;
import com.dalvatia.sec.log.entity.BizLogEntity;
import com.xt.gkoa.job.ctl.TestJob;

import java.util.Date;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 定时任务管理：任务定义的保存，调度器中的排入、暂停、恢复、重排、移出；cron优先于间隔；测试任务及运行记录
 */
public class JobCtlTest extends AbstractJobTest {

	/**
	 * Fires only at midnight on 1 January 2099, so a scheduled job stays queued without running
	 * during the test.
	 */
	private static final String NEVER = "0 0 0 1 1 ? 2099";

	private ResultActions call(MockHttpSession s, String op, String... params) throws Exception {
		MockHttpServletRequestBuilder r = post("/job/" + op).session(s);
		// Params alternate name and value; for example ("id", "", "disp", d) gives id= and disp=d,
		// and an odd count would throw.
		for (int i = 0; i < params.length; i += 2) {
			r.param(params[i], params[i + 1]);
		}
		return mvc.perform(r).andExpect(jsonPath("$.success").value(true));
	}

	private JobInfoEntity saved(String disp) {
		for (JobInfo j : securityMgr.jobService().queryAllJob()) {
			// Returns the first definition with this display name, or null when none matches.
			if (disp.equals(j.getDisp())) {
				return (JobInfoEntity) j;
			}
		}
		return null;
	}

	private JobInfoEntity job(String cron, int interval) {
		JobInfoEntity j = new JobInfoEntity();
		j.setDisp(unique("job"));
		j.setClazz(TestJob.class.getName());
		j.setCronExpression(cron);
		j.setCircle(true);
		j.setInterval(interval);
		// A start time one hour ahead keeps the job from firing during the test.
		j.setStartTime(new Date(System.currentTimeMillis() + 3600000L));
		return (JobInfoEntity) securityMgr.jobService().save(j);
	}

	@Test
	public void jobCtlControlsAJobInTheScheduler() throws Exception {
		MockHttpSession s = signIn("admin");
		mvc.perform(get("/job/main").session(s)).andExpect(forwardedUrl("/WEB-INF/views/job/main.jsp"));
		String disp = unique("ctl");
		call(s, "save", "id", "", "disp", disp, "clazz", TestJob.class.getName(), "cronExpression", NEVER, "startTime", "",
				"circle", "0", "interval", "0");
		JobInfoEntity job = saved(disp);
		JobKey key = JobKey.jobKey(job.getJobName(), job.getJobGroup());
		// The trigger key uses the same name and group as the job key.
		TriggerKey tk = TriggerKey.triggerKey(job.getJobName(), job.getJobGroup());
		call(s, "addJob", "id", job.getId());
		assertTrue(scheduler.checkExists(key));
		call(s, "pauseJob", "id", job.getId());
		assertEquals(Trigger.TriggerState.PAUSED, scheduler.getTriggerState(tk));
		call(s, "resumeJob", "id", job.getId());
		assertEquals(Trigger.TriggerState.NORMAL, scheduler.getTriggerState(tk));
		// Saving with a new cron changes only the stored definition; updateJob below reschedules
		// it.
		call(s, "save", "id", job.getId(), "disp", disp, "clazz", TestJob.class.getName(), "cronExpression", "0 0 0 2 1 ? 2099",
				"startTime", "", "circle", "0", "interval", "0", "createTime", "2020-01-01 00:00:00", "endTime", "");
		call(s, "updateJob", "id", job.getId());
		assertEquals("0 0 0 2 1 ? 2099", ((CronTrigger) scheduler.getTrigger(tk)).getCronExpression());
		call(s, "deleteJob", "id", job.getId());
		assertFalse(scheduler.checkExists(key));
		// deleteJob only removed it from the scheduler; delete removes the stored definition.
		call(s, "delete", "ids", job.getId());
		assertNull(saved(disp));
	}

	@Test
	public void aCronRowWinsOverAnInterval() throws Exception {
		// Both have a 60 interval, but only the first has a cron expression.
		JobInfoEntity both = job(NEVER, 60), interval = job(null, 60);
		securityMgr.jobService().addJob(both);
		securityMgr.jobService().addJob(interval);
		assertTrue(scheduler.getTrigger(TriggerKey.triggerKey(both.getJobName(), both.getJobGroup())) instanceof CronTrigger);
		SimpleTrigger t = (SimpleTrigger) scheduler.getTrigger(TriggerKey.triggerKey(interval.getJobName(), interval.getJobGroup()));
		// An interval of 60 becomes 60000 ms, repeated without end.
		assertEquals(60000L, t.getRepeatInterval());
		assertEquals(SimpleTrigger.REPEAT_INDEFINITELY, t.getRepeatCount());
		securityMgr.jobService().deleteJob(both);
		securityMgr.jobService().deleteJob(interval);
	}

	@Test
	public void testJobRunsWithItsJobInfoAndTheRunIsLogged() throws Exception {
		// 与JobInfoServiceImpl.addJob排入的一样：作业数据中有种子中的任务定义
		JobDetail detail = JobBuilder.newJob(TestJob.class).withIdentity(unique("run")).build();
		// The stored job_test definition is put under "jobInfo" in the job data.
		detail.getJobDataMap().put("jobInfo", securityMgr.jobService().findOne("job_test"));
		JobListener listener = scheduler.getListenerManager().getJobListener("CommonJobListener");
		// One second back allows for clock granularity when comparing stored times.
		Date before = new Date(System.currentTimeMillis() - 1000);
		TestJob job = new TestJob();
		JobExecutionContext c = jobContext(job, detail);
		// Calling the listener before and after execute mimics a scheduler run, whose stored start
		// and end times and log rows are checked below.
		listener.jobToBeExecuted(c);
		job.execute(c);
		listener.jobWasExecuted(c, null);
		JobInfo info = securityMgr.jobService().findOne("job_test");
		assertFalse(info.getStartTime().before(before));
		assertFalse(info.getEndTime().before(info.getStartTime()));
		int logged = 0;
		for (BizLogEntity e : ((BizLogDao) context.getBean("bizLogDao")).findAll()) {
			// Only entries written since the run with this remark suffix count, and the test
			// expects two.
			if (!e.getInsertTime().before(before) && e.getRemark().endsWith(" job ID:job_test")) {
				logged++;
			}
		}
		assertEquals(2, logged);
	}
}
