/*
 * Runs queries against any entity class without a dedicated DAO, using the entityManager it
 * inherits. Specification queries wrap that manager in a new SimpleJpaRepository for the given
 * class on every call. Native queries bind the params map through SecRepositoryImpl.bind before
 * reading the result list.
 */
package com.dalvatia.sec.support;

import com.dalvatia.sec.common.BaseSecurityService;
import com.dalvatia.sec.common.QueryService;
import com.dalvatia.sec.common.SecRepositoryImpl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * 通用查询服务，任意实体类按Specification查询（spec为null时查全部），以及本地SQL查询
 */
public class QueryServiceImpl extends BaseSecurityService implements QueryService {

	@Override
	public <T> Page<T> findAll(Specification<T> spec, Pageable p, Class<T> clazz) {
		return repository(clazz).findAll(spec, p);
	}

	@Override
	public <T> List<T> findAll(Specification<T> spec, Class<T> clazz) {
		return repository(clazz).findAll(spec);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> List<T> nativeQuery(String sql, Class<T> clazz, Map<String, Object> params) {
		// With a result class each row maps to that entity, and the unchecked cast relies on clazz
		// being the mapped type.
		return SecRepositoryImpl.bind(entityManager.createNativeQuery(sql, clazz), params).getResultList();
	}

	@Override
	public <T> List<?> nativeQuery(String sql, Map<String, Object> params) {
		// Without a class JPA returns raw rows: a single value per row for one column, an Object[]
		// for several.
		return SecRepositoryImpl.bind(entityManager.createNativeQuery(sql), params).getResultList();
	}

	@Override
	public Query createNativeQuery(String sql) {
		return entityManager.createNativeQuery(sql);
	}

	@Override
	public Query createNativeQuery(String sql, Class<?> resultClass) {
		return entityManager.createNativeQuery(sql, resultClass);
	}

	@Override
	public Query createNativeQuery(String sql, String resultSetMapping) {
		return entityManager.createNativeQuery(sql, resultSetMapping);
	}

	/**
	 * Each call builds a fresh repository for clazz, and nothing is cached between calls.
	 */
	private <T> SimpleJpaRepository<T, Serializable> repository(Class<T> clazz) {
		return new SimpleJpaRepository<T, Serializable>(clazz, entityManager);
	}
}
