/*
 * Adds varargs delete and native SQL methods on top of SimpleJpaRepository; each native method
 * builds its query on the stored entity manager and binds named parameters through bind() before
 * running it.
 */
package com.dalvatia.sec.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * SecRepository的实现，作为Spring Data仓库的基类（repository base-class）
 */
public class SecRepositoryImpl<T, ID extends Serializable> extends SimpleJpaRepository<T, ID>
		implements SecRepository<T, ID> {

	private final EntityManager em;

	public SecRepositoryImpl(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
		super(entityInformation, entityManager);
		// Kept so the native methods can create queries directly on it.
		this.em = entityManager;
	}

	@Override
	@Transactional
	public void delete(ID... ids) {
		// Each id goes through SimpleJpaRepository.delete(ID) inside one transaction, so a failure
		// on a later id rolls back those already deleted; a null array throws
		// NullPointerException.
		for (ID id : ids) {
			delete(id);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<T> nativeQuery(String sql, Class<T> resultClass, Map<String, Object> params) {
		// With resultClass the provider maps each row to that entity; the overload below returns
		// raw rows, an Object[] per row when several columns are selected.
		return bind(em.createNativeQuery(sql, resultClass), params).getResultList();
	}

	@Override
	public List<?> nativeQuery(String sql, Map<String, Object> params) {
		return bind(em.createNativeQuery(sql), params).getResultList();
	}

	@Override
	@Transactional
	public int nativeUpdate(String sql, Map<String, Object> params) {
		// executeUpdate needs an active transaction, which @Transactional supplies.
		return bind(em.createNativeQuery(sql), params).executeUpdate();
	}

	/**
	 * 按名称绑定本地查询参数
	 */
	public static Query bind(Query query, Map<String, Object> params) {
		// Null params binds nothing; each key must name a parameter in the SQL, such as "uid" for
		// :uid, or setParameter throws IllegalArgumentException.
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				query.setParameter(e.getKey(), e.getValue());
			}
		}
		return query;
	}
}
