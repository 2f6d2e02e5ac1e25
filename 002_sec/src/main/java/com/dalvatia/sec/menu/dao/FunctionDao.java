/*
 * Repository for menu functions: findByIdIn loads those whose id is among the given ids, and
 * findByMenuIdOrderBySortnoAsc lists one menu's functions by ascending sort number.
 */
package com.dalvatia.sec.menu.dao;

import com.dalvatia.core.menu.entity.Function;
import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.menu.entity.FunctionEntity;

import java.util.List;

/**
 * 功能持久层
 */
public interface FunctionDao extends SecRepository<FunctionEntity, String> {

	List<Function> findByIdIn(String... ids);

	List<FunctionEntity> findByMenuIdOrderBySortnoAsc(String mid);
}
