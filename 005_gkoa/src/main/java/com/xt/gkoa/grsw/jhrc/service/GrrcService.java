package com.xt.gkoa.grsw.jhrc.service;

import com.xt.gkoa.grsw.jhrc.entity.DayStatus;
import com.xt.gkoa.grsw.jhrc.entity.GrrcEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 个人日程Service
 */
public interface GrrcService {
	
	/**
	 * 主键查询
	 * @param id
	 * @return
	 */
	GrrcEntity findOne(String id);
	
	/**
	 * save
	 * @param <S>
	 * @param entity
	 * @return
	 */
	<S extends GrrcEntity> S save(S entity);
	
	/**
	 * 逻辑删除
	 * @param id
	 */
	void logicDelete(String id);
	
	/**
	 * 逻辑删除
	 * @param ids
	 * @param user
	 */
	void logicDelete(String ids, String user);
	
	/**
	 * 根据创建时间查相关信息
	 */
	public List<GrrcEntity> queryBycreatetime(String uid,Date createtime);
	

	
	/**
	 * 查询某个人一段时间的事务任务
	 */
	public List<GrrcEntity> query(String uid,Date remindtimeStart,Date remindtimeEnd);
	
	
	public List<GrrcEntity> fingToady(Date date1,Date date2);
	
	/**
	 * 生成日历Map
	 * @param year
	 * @param month
	 * @param today
	 * @param uid
	 * @return
	 */
	public Map<String,ArrayList<DayStatus>>   getCalendar(int year,int month,int today,String uid);
	
	/**
	 * 判断是否有日程
	 * @param year
	 * @param month
	 * @param day
	 * @param uid
	 * @return
	 */
	public boolean isTrue(int year,int month,int day,String uid);
}
