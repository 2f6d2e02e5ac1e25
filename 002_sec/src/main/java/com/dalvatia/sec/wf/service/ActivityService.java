/*
 * Service contract for workflow jump rules: save, delete one, look up, and bulk-delete by
 * workflow, activity and direction.
 */
package com.dalvatia.sec.wf.service;

import com.dalvatia.sec.wf.entity.ActivityEntity;

import java.util.List;

/**
 * 流程环节跳转规则服务
 */
public interface ActivityService {

	/**
	 * 逐条保存规则
	 */
	void saveAuted(List<ActivityEntity> entitys);

	void delete(ActivityEntity entity);

	/**
	 * 查询流程wfid中环节tk方向dir的规则
	 */
	List<ActivityEntity> findOnes(String tk, String nk, String dir);

	/**
	 * Removes every rule for that workflow, activity and direction at once.
	 */
	void deleteByWfidAndCurrActAndDir(String wfid, String currAct, String dir);
}
