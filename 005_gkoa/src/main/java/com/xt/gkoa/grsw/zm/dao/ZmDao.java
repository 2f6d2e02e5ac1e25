/*
 * Repository for ZmEntity with String keys; findByUid returns one user's records whose
 * recordStatus is not 9.
 */
package com.xt.gkoa.grsw.zm.dao;

import com.xt.gkoa.grsw.zm.entity.ZmEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface ZmDao extends SecRepository<ZmEntity, String>{
	@Query(" from ZmEntity where userid=?1 and recordStatus<>9")
	List<ZmEntity> findByUid(String uid);

}
