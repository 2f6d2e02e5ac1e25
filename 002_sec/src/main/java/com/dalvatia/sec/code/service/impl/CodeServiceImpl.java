/*
 * Implements the code service by delegating each call to a CodeDao that init takes from the bean
 * map. Because of this, init must run before any other method.
 */
package com.dalvatia.sec.code.service.impl;

import com.dalvatia.core.code.entity.Code;
import com.dalvatia.core.code.service.CodeService;
import com.dalvatia.sec.code.dao.CodeDao;
import com.dalvatia.sec.code.entity.CodeEntity;
import com.dalvatia.sec.common.BaseSecurityService;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.util.Assert;

public class CodeServiceImpl extends BaseSecurityService implements CodeService {

	private CodeDao dao;
	
	
	@Transactional
	public String delete(String...ids) {
		dao.delete(ids);
		return null;
	}

	public Code findByCode(String code) {
		return dao.findByCode(code);
	}

	public List<Code> findByPcode(String pcode) {
		return dao.findByPcodeOrderBySortnoAsc(pcode);
	}
	
	public List<Code> findByPid(String pid) {
		// Only entries with valid true are returned, ordered by sortno ascending.
		return dao.findByPidAndValidOrderBySortnoAsc(pid, true);
	}


	public Code findOne(String id) {
		return dao.findOne(id);
	}

	public List<Code> findValidCodesByPid(String pid) {
		return dao.findValidCodesByPid(pid);
	}

	@Override
	public void init() {
		dao = (CodeDao) getBeans().get("codeDao");
		Assert.notNull(dao);
	}

	@Transactional
	public Code save(Code code) {
		// Only a CodeEntity can be saved; any other Code implementation, or null, yields null
		// without touching the repository.
		if (code instanceof CodeEntity) {
			return dao.save((CodeEntity) code);
		}
		return null;
	}



}
