/*
 * Spring Data repository for jump rules, with one lookup and one bulk delete, both keyed by
 * workflow, current activity and direction.
 */
package com.dalvatia.sec.wf.dao;

import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.wf.entity.ActivityEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流程环节跳转规则持久层
 */
public interface ActivityDao extends SecRepository<ActivityEntity, String> {

	/**
	 * Each matching row names one reachable activity, so several rows can come back for one key.
	 */
	@Query("SELECT m FROM ActivityEntity m WHERE m.wfid =?1 and m.currAct=?2 and m.dir=?3")
	List<ActivityEntity> findAll(String wfid, String currAct, String dir);

	/**
	 * Bulk JPQL delete that joins a running transaction or starts its own. It does not update
	 * entities already loaded into the persistence context.
	 */
	@Modifying
	@Transactional
	@Query("DELETE FROM ActivityEntity m WHERE m.wfid =?1 and m.currAct=?2 and m.dir=?3")
	void deleteByWfidAndCurrActAndDir(String wfid, String currAct, String dir);
}
