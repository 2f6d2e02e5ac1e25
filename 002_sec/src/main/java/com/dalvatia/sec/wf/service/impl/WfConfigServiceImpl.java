/*
 * Reads and saves the workflow configuration entity, either by id or by process key and task key.
 * Each call goes to a WfConfigDao that init takes from the inherited bean map under "wfConfigDao".
 */
package com.dalvatia.sec.wf.service.impl;

import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.wf.dao.WfConfigDao;
import com.dalvatia.sec.wf.entity.WfConfigEntity;
import com.dalvatia.sec.wf.service.WfConfigService;

public class WfConfigServiceImpl extends BaseSecurityService implements WfConfigService {
	private WfConfigDao dao = null;

	@Override
	public WfConfigEntity findByProcessKeyAndTaskKey(String processKey, String taskKey) {
		return dao.findByProcessKeyAndTaskKey(processKey, taskKey);
	}

	@Override
	public void init() {
		// Until init runs, dao is null and every other method fails.
		dao = (WfConfigDao) this.getBeans().get("wfConfigDao");
		Assert.notNull(dao);
	}

	@Override
	public WfConfigEntity findOne(String id) {
		return dao.findOne(id);
	}

	@Override
	public WfConfigEntity save(WfConfigEntity entity) {
		return dao.save(entity);
	}
}
