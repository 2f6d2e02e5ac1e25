/*
 * Query facade over JPA that finds entities by Specification, either paged or as a full list. It
 * also runs native SQL with named parameters, mapped to a class or unmapped, and builds raw native
 * queries for callers to configure themselves.
 */
package com.dalvatia.sec.common;

import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

public interface QueryService {
	
	<T> Page<T> findAll(final Specification<T> spec, Pageable p, Class<T> clazz);
	
	<T> List<T> findAll(final Specification<T> spec, Class<T> clazz);
	
	<T> List<T> nativeQuery(String sql, Class<T> clazz, Map<String, Object> params);
	
	<T> List<?> nativeQuery(String sql, Map<String, Object> params);
	
	Query createNativeQuery(String sql);
	
	Query createNativeQuery(String sql, Class<?> resultClass);
		
	Query createNativeQuery(String sql, String resultSetMapping);
		
}
