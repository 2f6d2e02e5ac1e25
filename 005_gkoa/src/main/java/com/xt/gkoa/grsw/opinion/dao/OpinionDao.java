/*
 * Repository for opinion entities adding one JPQL query: every entry whose userid equals the
 * argument and whose recordStatus is not 9.
 */
package com.xt.gkoa.grsw.opinion.dao;

import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface OpinionDao extends SecRepository<OpinionEntity,String>{
        @Query(" from OpinionEntity where userid=?1 and recordStatus<>9")
        List<OpinionEntity> findOpinionByuserid(String userid);
}
