/*
 * Manages Quartz scheduling for job definitions persisted through JobInfoDao. init fetches the
 * DAOs from the bean map. initJobs then wires the shared listener, registers it on the scheduler,
 * and adds every stored JobInfo before starting the scheduler. All scheduler-based methods depend
 * on initJobs having stored the scheduler. Jobs and triggers share one key made from job name and
 * group, which pause, resume, trigger, delete and reschedule rebuild. Most int-returning methods
 * use 0 for success and -1 for failure.
 */
package com.dalvatia.sec.job.impl;

import com.dalvatia.core.job.entity.JobInfo;
import com.dalvatia.core.job.service.JobInfoService;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.job.dao.JobInfoDao;
import com.dalvatia.sec.job.entity.JobInfoEntity;
import com.dalvatia.sec.log.dao.BizLogDao;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class JobInfoServiceImpl extends BaseSecurityService implements
        JobInfoService {

    private static final Logger LOG = LoggerFactory
            .getLogger(JobInfoServiceImpl.class);

    private JobInfoDao dao;// 定时器持久层接口
    /**
     * Null until initJobs receives a Scheduler.
     */
    private Scheduler scheduler = null; // 调度器
    /**
     * Created eagerly so initJobs can inject logDao and securityMgr before registering it; a
     * replacement set via setListener gets this injection only if it is also a CommonJobListener.
     */
    private JobListener listener = new CommonJobListener(); // 作业监听器
    private BizLogDao logDao;

    /**
     * 添加一个新的定时器任务。
     *
     * @param job 一个定时任务实体。
     * @return 返回是否设置成功。
     */
    public int addJob(JobInfo job) {

        // The trigger key reuses the job's name and group, so an existing trigger means the job is
        // already scheduled and is rescheduled rather than added again.
        TriggerKey triggerKey = TriggerKey.triggerKey(job.getJobName(),
                job.getJobGroup());
        Trigger trigger = null;
        try {
            // A lookup failure leaves trigger null, so the job is then treated as new.
            trigger = scheduler.getTrigger(triggerKey);
        } catch (SchedulerException e) {
            e.printStackTrace();
        }
        if (trigger == null) {
            Class<?> c = null;
            try {
                c = Class.forName(job.getClazz());
            } catch (Exception e) {
                LOG.error("定时任务加载类找不到:" + job.getClazz());
                // -1 is returned when the class cannot be loaded or the scheduler rejects the job.
                // A class that does not implement Job is skipped and still returns 0.
                return -1;
            }
            LOG.info("加载定时任务:" + job.getClazz());
            if (Job.class.isAssignableFrom(c)) {
                try {
                    addQuartzJob(job); // 加载quartz接口定时器。
                } catch (ClassNotFoundException | SchedulerException e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        } else {
            try {
                // Only the trigger is replaced; the job detail keeps the JobInfo placed in its
                // data map when the job was first added.
                scheduler.rescheduleJob(triggerKey,
                        getTriggerFromJobInfo(job));
            } catch (SchedulerException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }

    /**
     * 装载一个quartz接口的定时任务。
     *
     * @param jobInfo
     * @throws ClassNotFoundException
     * @throws SchedulerException
     */
    private void addQuartzJob(JobInfo jobInfo)
            throws ClassNotFoundException, SchedulerException {
        Class<?> c = Class.forName(jobInfo.getClazz());
        // Rechecked because this method loads the class itself; a non-Job class is skipped without
        // scheduling.
        if (!Job.class.isAssignableFrom(c))
            return;

        JobDetail jobDetail = JobBuilder.newJob(c.asSubclass(Job.class))
                .withIdentity(jobInfo.getJobName(), jobInfo.getJobGroup())
                .build();
        // CommonJobListener reads this entry back to stamp start and end times on the same object.
        jobDetail.getJobDataMap().put("jobInfo", jobInfo);
        scheduler.scheduleJob(jobDetail, getTriggerFromJobInfo(jobInfo));
    }

    @Override
    public String delete(String... ids) {
        // Removes stored rows only; jobs already in the scheduler stay until deleteJob is called.
        // The result is always null.
        dao.delete(ids);
        return null;
    }

    @Override
    public int deleteJob(JobInfo job) {
        JobKey jobKey = JobKey.jobKey(job.getJobName(), job.getJobGroup());
        try {
            scheduler.deleteJob(jobKey);
        } catch (SchedulerException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public JobInfo findOne(String id) {
        return dao.findOne(id);
    }

    /**
     * 获取作业监听器。
     */
    public JobListener getListener() {
        return listener;
    }

    /**
     * 由一个作业实体，构建一个触发器。
     *
     * @param job 定时任务实体。
     * @return 触发器Trigger
     */
    private Trigger getTriggerFromJobInfo(JobInfo job) {
        // 创建触发器构造。
        TriggerBuilder<Trigger> tb = TriggerBuilder.newTrigger().withIdentity(
                job.getJobName(), job.getJobGroup());

        // With no cron expression the trigger fires at startTime, and only once unless circle is
        // set. With circle set, e.g. interval 300 gives a run at startTime and then every 300
        // seconds with no end.
        if (StringUtils.isEmpty(job.getCronExpression())) {
            tb.startAt(job.getStartTime());
            if (job.getCircle())
                tb.withSchedule(SimpleScheduleBuilder.simpleSchedule()
                        .withIntervalInSeconds(job.getInterval()).repeatForever());
        } else {
            // A cron expression takes precedence, and startTime and interval are not applied to
            // the builder.
            tb.withSchedule(CronScheduleBuilder.cronSchedule(job
                    .getCronExpression()));
        }
        return tb.build();
    }

    @Override
    public void init() {
        
        // Must run before initJobs, which reads all jobs through dao and hands logDao to the
        // listener.
        dao = (JobInfoDao) getBeans().get("jobInfoDao");
        logDao = (BizLogDao) getBeans().get("bizLogDao");
        Assert.notNull(dao);
    }

    @Override
    public void initJobs(Object _scheduler) {
        // Any other argument is ignored, leaving the scheduler unset.
        if (!(_scheduler instanceof Scheduler)) {
            return;
        }
        if (listener instanceof CommonJobListener) {
            
            ((CommonJobListener) listener).setLogDao(logDao);
            ((CommonJobListener) listener).setMgr(securityMgr);
        }
        this.scheduler = (Scheduler) _scheduler;
        try {
            // Registered before jobs are added and the scheduler is started, so it sees their
            // first runs. A failure here is printed and setup continues.
            scheduler.getListenerManager().addJobListener(listener);
        } catch (SchedulerException e) {
            e.printStackTrace();
        }
        Scheduler scheduler = (Scheduler) _scheduler;
        List<JobInfo> jobs = this.queryAllJob();

        // Each return code is discarded, so a row whose class cannot be loaded is skipped without
        // stopping the rest.
        for (JobInfo job : jobs) {
            addJob(job);
        }
        try {
            scheduler.start();
        } catch (SchedulerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int pauseJob(JobInfo job) {
        JobKey jobKey = JobKey.jobKey(job.getJobName(), job.getJobGroup());
        try {
            scheduler.pauseJob(jobKey);
        } catch (SchedulerException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    public List<JobInfo> queryAllJob() {
        List<JobInfo> jobs = new ArrayList<JobInfo>();
        for (JobInfoEntity j : dao.findAll())
            jobs.add(j);
        return jobs;
    }

    @Override
    public int resumeJob(JobInfo job) {
        JobKey jobKey = JobKey.jobKey(job.getJobName(), job.getJobGroup());
        try {
            scheduler.resumeJob(jobKey);
        } catch (SchedulerException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    public JobInfo save(JobInfo jobInfo) {
        // Only JobInfoEntity instances are persisted; any other JobInfo returns null without
        // saving.
        if (jobInfo instanceof JobInfoEntity)
            return dao.save((JobInfoEntity) jobInfo);
        return null;
    }

    /**
     * 设置作业监听器。
     */
    public void setListener(JobListener listener) {
        this.listener = listener;
    }

    @Override
    public int triggerJob(JobInfo job) {
        JobKey jobKey = JobKey.jobKey(job.getJobName(), job.getJobGroup());
        try {
            scheduler.triggerJob(jobKey);
        } catch (SchedulerException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    public int updateJob(JobInfo jobInfo) {
        // This method never adds a new job. Quartz's rescheduleJob returns null instead of
        // throwing when no trigger has this key, so 0 is returned in that case too.
        Trigger trigger = this.getTriggerFromJobInfo(jobInfo);
        TriggerKey triggerKey = TriggerKey.triggerKey(jobInfo.getJobName(),
                jobInfo.getJobGroup());
        try {
            scheduler.rescheduleJob(triggerKey, trigger);
        } catch (SchedulerException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

}
