package com.dalvatia.sec.job.dao;

import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.job.entity.JobInfoEntity;

/**
 * 定时任务持久层
 */
public interface JobInfoDao extends SecRepository<JobInfoEntity, String> {

}
