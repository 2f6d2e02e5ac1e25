/*
 * Declares save, lookup by id and logicDelete by id for XfjEntity records.
 */
package com.xt.gkoa.xfjbl.service;

import com.xt.gkoa.xfjbl.entity.XfjEntity;

public interface XfjService{
	public <S extends XfjEntity> S save(S entity);
	public XfjEntity findOne(String id);
	public void logicDelete(String id);
}
