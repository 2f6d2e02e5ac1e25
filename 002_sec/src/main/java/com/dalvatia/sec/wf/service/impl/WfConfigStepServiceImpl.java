/*
 * Stores and reads the allowed next steps of a workflow task, keyed by process key and task key.
 * saveWfConfigStepMap replaces the whole set. It deletes all step rows for that key pair with
 * native SQL, then parses a JSON array of step strings into entities and saves them in one batch.
 * init has to run first to fetch the DAO named "wfConfigStepDao".
 */
package com.dalvatia.sec.wf.service.impl;

import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.wf.dao.WfConfigStepDao;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.sec.wf.entity.WfConfigStepEntity;
import com.dalvatia.sec.wf.service.WfConfigStepService;
import com.dalvatia.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public class WfConfigStepServiceImpl extends BaseSecurityService implements WfConfigStepService {
	private WfConfigStepDao dao = null;

	@Override
	public List<WfConfigStepEntity> findByProcessKeyAndTaskKey(String processKey, String taskKey) {
		return dao.findByProcessKeyAndTaskKey(processKey, taskKey);
	}

	@Override
	public void init() {
		dao = (WfConfigStepDao) this.getBeans().get("wfConfigStepDao");
		Assert.notNull(dao);
	}

	@Override
	public List<WfConfigStepEntity> findByProcessKeyAndTaskKeyAndNextTaskKey(String processKey, String taskKey, String nextTaskKey) {
		return dao.findByProcessKeyAndTaskKeyAndNextTaskKey(processKey, taskKey, nextTaskKey);
	}

	@Override
	public WfConfigStepEntity findOne(String id) {
		return dao.findOne(id);
	}

	@Override
	public void saveWfConfigStepMap(WfConfigEntity config, String jsonSteps) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processKey", config.getProcessKey());
		params.put("taskKey", config.getTaskKey());
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("delete from T_DALVATIA_WF_CONFIG_STEP WHERE PROCESS_KEY=:processKey and TASK_KEY=:taskKey");
		// The delete happens before the text check, so null or blank jsonSteps leaves the task
		// with no steps.
		dao.nativeUpdate(sqlBuilder.toString(), params);
		if(StringUtils.hasText(jsonSteps)){
			JSONArray stepArr = JSONArray.fromObject(jsonSteps);
			List<WfConfigStepEntity> stepEntities = new ArrayList<WfConfigStepEntity>();
			for(int i=0;i<stepArr.size();i++){
				// each step is "nextTaskKey,nextTaskName,Y|N (default)"
				String[] infos = stepArr.getString(i).split(",");
				WfConfigStepEntity e = new WfConfigStepEntity();
				e.setProcessKey(config.getProcessKey());
				// Unlike the CLR rows, sort numbers here start at 0 and follow the position in the
				// array.
				e.setSortno(i);
				e.setTaskKey(config.getTaskKey());
				e.setValid(true);
				e.setNextTaskKey(infos[0]);
				e.setNextTaskName(infos[1]);
				// A missing third part, or any value other than "Y", gives false: "t2,Review" and
				// "t2,Review,N" both do.
				e.setSfmr(infos.length > 2 && "Y".equals(infos[2]));
				stepEntities.add(e);
			}
			dao.save(stepEntities);
		}		
	}

	@Override
	public void save(List<WfConfigStepEntity> steps) {
		dao.save(steps);
	}
}
