/*
 * Org service that hands each call to the OrgDao looked up by bean name in init, which must run
 * first. Lookups by pid, code and sub-code return the DAO's results unchanged, and save accepts
 * only OrgEntity instances.
 */
package com.dalvatia.sec.org.service.impl;

import com.dalvatia.core.org.entity.Org;
import com.dalvatia.core.org.service.OrgService;
import com.dalvatia.core.utils.Assert;
import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.org.dao.OrgDao;
import com.dalvatia.sec.org.entity.OrgEntity;

import java.util.List;

import org.springframework.data.domain.Pageable;

/**
 * 组织机构服务
 */
public class OrgServiceImpl extends BaseSecurityService implements OrgService {

	private OrgDao dao;

	@Override
	public void init() {
		dao = (OrgDao) getBeans().get("orgDao");
		Assert.notNull(dao);
	}

	/**
	 * 传入Pageable时返回一页（Page），否则返回全部下级机构（List）
	 */
	@Override
	public Object findByPid(String pid, Object pageable) {
		// Any other value, null included, falls through to the unpaged query, so the caller must
		// check which result type it got.
		if (pageable instanceof Pageable) {
			return dao.findByPid(pid, (Pageable) pageable);
		}
		return dao.findByPid(pid);
	}

	@Override
	public List<Org> findByCode(String code) {
		return dao.findByCode(code);
	}

	@Override
	public List<Org> findBySubCode(String orgCode) {
		return dao.findBySubCode(orgCode);
	}

	@Override
	public List<Org> findByCodeLike(String code) {
		return dao.findByCodeLike(code);
	}

	@Override
	public List<Org> findValidOrgsByPid(String pid) {
		return dao.findValidOrgsByPid(pid);
	}

	@Override
	public Org findOne(String id) {
		return dao.findOne(id);
	}

	@Override
	public Org save(Org t) {
		Assert.isInstanceOf(OrgEntity.class, t, "传入的机构对象不是OrgEntity");
		return dao.save((OrgEntity) t);
	}

	@Override
	public String delete(String... ids) {
		dao.delete(ids);
		return null;
	}
}
