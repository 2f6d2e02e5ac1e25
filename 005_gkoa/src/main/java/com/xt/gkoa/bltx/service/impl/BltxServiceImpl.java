/*
 * Implements the record service on top of BltxDao, which the inherited base service reaches
 * through getDao. saveEntity builds a record from its arguments, derives its status from the step
 * and its end date from days, then saves it with shr. Each query method passes the not-done status
 * constant to the matching DAO query, so callers see only open records.
 */
package com.xt.gkoa.bltx.service.impl;

import com.xt.gkoa.bltx.dao.BltxDao;
import com.xt.gkoa.bltx.entity.BltxEntity;
import com.xt.gkoa.bltx.service.BltxService;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.dao.CommonEntity;
import com.xt.gkoa.common.service.GkoaBaseService;
import com.dalvatia.sec.common.SecRepository;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BltxServiceImpl extends GkoaBaseService<BltxEntity, String>
		implements BltxService {

	@Autowired
	private BltxDao dao;

	@Override
	protected SecRepository<BltxEntity, String> getDao() {
		return dao;
	}

	@Override
	public BltxEntity saveEntity(String shr, String step, String content,
			int days, String buskey, String lx) {
		BltxEntity entity = new BltxEntity();
		entity.setShr(shr);
		entity.setContent(content);
		entity.setStep(step);
		entity.setLx(lx);
		// A "start" step is saved already done; any other step, including null, starts as not
		// done.
		if ("start".equals(step)) {
			entity.setStatus(Constants.BLTX_STATUS_DONE);
		} else {
			entity.setStatus(Constants.BLTX_STATUS_NOTDONE);
		}
		entity.setBuskey(buskey);
		// The end date is now plus days and keeps the current time of day. The lenient Calendar
		// rolls past month ends, so the 28th of a 30-day month plus 5 gives the 3rd of the next
		// month, and negative days move the date backwards.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.get(Calendar.DAY_OF_MONTH) + days);
		entity.setEndDate(calendar.getTime());
		// Saves through the inherited two-argument save, passing shr along, and returns that
		// call's result instead of the locally built object.
		entity = save(entity, shr);
		return entity;
	}

	@Override
	public List<BltxEntity> queryNeedWarn() {
		// Overdue means an end date at or before the current instant, and only not-done records
		// count.
		return dao.queryNeedWarn(new Date(), Constants.BLTX_STATUS_NOTDONE);
	}

	@Override
	public List<BltxEntity> queryByBuskeyAndShr(String shr, String buskey) {
		return dao.queryByBuskeyAndShr(shr, buskey, Constants.BLTX_STATUS_NOTDONE);
	}

	@Override
	public List<BltxEntity> queryByBuskey(String buskey) {
		return dao.queryByBuskey(buskey, Constants.BLTX_STATUS_NOTDONE);
	}

	@Override
	public List<BltxEntity> queryUrgent() {
		// Returns open records whose buskey and lx group also contains a 'start' row.
		return dao.queryUrgent(Constants.BLTX_STATUS_NOTDONE);
	}

}
