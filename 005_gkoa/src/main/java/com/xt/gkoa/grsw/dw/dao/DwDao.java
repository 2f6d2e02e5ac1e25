/*
 * Repository for these records. It adds a query listing one user's records, excluding any whose
 * recordStatus is 9.
 */
package com.xt.gkoa.grsw.dw.dao;

import com.xt.gkoa.grsw.dw.entity.DwEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface DwDao extends SecRepository<DwEntity, String>{
	@Query(" from DwEntity where userid=?1 and recordStatus<>9")
	List<DwEntity> findDwByuserid(String userid);
}
