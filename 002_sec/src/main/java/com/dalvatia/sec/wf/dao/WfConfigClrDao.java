/*
 * Spring Data repository for claimer rows, with queries derived from the method names: by process
 * and task key, and also by type with results sorted by sortno ascending.
 */
package com.dalvatia.sec.wf.dao;

import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.wf.entity.WfConfigClrEntity;

import java.util.List;

public interface WfConfigClrDao extends SecRepository<WfConfigClrEntity, String>{
	
	public List<WfConfigClrEntity> findByProcessKeyAndTaskKey(String processKey, String taskKey);
	public List<WfConfigClrEntity> findByProcessKeyAndTaskKeyAndTypeOrderBySortnoAsc(String processKey, String taskKey, String type);
	
}
