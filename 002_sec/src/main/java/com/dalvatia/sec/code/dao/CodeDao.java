/*
 * Spring Data repository for code records keyed by a String id, with queries derived from method
 * names: lookups by code, by parent code (pcode) or by pid, optionally filtered on valid, sorted
 * by sortno or paged.
 */
package com.dalvatia.sec.code.dao;

import com.dalvatia.core.code.entity.Code;
import com.dalvatia.sec.code.entity.CodeEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface CodeDao extends SecRepository<CodeEntity, String> {

	Code findByCode(String code);

	List<Code> findByPcode(String code);

	List<Code> findByPcodeOrderBySortnoAsc(String pcode);

	Page<Code> findByPcode(String pcode, Pageable pageable);

	List<Code> findByPid(String pid);

	List<Code> findByPidAndValidOrderBySortnoAsc(String pid, boolean valid);

	Page<Code> findByPid(String pid, Pageable pageable);

	Page<Code> findByPidAndValid(String pid, boolean valid, Pageable request);

	/**
	 * Compares valid with the literal 'Y' rather than taking a boolean parameter.
	 */
	@Query("SELECT m FROM CodeEntity m  WHERE m.pid =?1 and m.valid='Y'")
	List<Code> findValidCodesByPid(String pid);
	
	
}
