package com.xt.gkoa.grsw.jhrc.dao;

import com.xt.gkoa.grsw.jhrc.entity.GrrcEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 个人日程Dao
 */
public interface GrrcDao extends SecRepository<GrrcEntity, String> {
	
	/**
	 * 根据创建时间查相关信息
	 */
	@Query(" from GrrcEntity where userid =?1 and createtime >=?2 and createtime <= ?2 " +
			"and recordStatus<>9")
	List<GrrcEntity> queryBycreatetime(String uid,Date createtime);
	
	/**
	 * 查询当天的事务
	 */
	@Query(" from GrrcEntity where  createtime >=?1 and createtime <= ?1 " +
			"and recordStatus<>9")
	List<GrrcEntity> queryToday(Date createtime);
	
	/**
	 * 查询当天的事务(提醒)
	 */
	@Query(" from GrrcEntity where  remindtime >=?1 and remindtime <= ?2 " +
			"and recordStatus<>9 and status<>'1'")
	List<GrrcEntity> queryToday1(Date remindtimeStart,Date remindtimeEnd);
	
	/**
	 * 查询某个人一段时间的事务任务
	 */
	@Query(" from GrrcEntity where  userid =?1  and  remindtime >=?2 and remindtime <= ?3 " +
			"and recordStatus<>9 order by createtime")
	List<GrrcEntity> query(String uid,Date remindtimeStart,Date remindtimeEnd);
	
}
