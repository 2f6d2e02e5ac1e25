package com.dalvatia.sec.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * 通用持久层接口，实现见SecRepositoryImpl
 */
@NoRepositoryBean
public interface SecRepository<T, ID extends Serializable> extends JpaRepository<T, ID>, JpaSpecificationExecutor<T> {

	/**
	 * 按主键批量删除
	 */
	void delete(ID... ids);

	/**
	 * 执行本地查询，结果映射为resultClass，params为命名参数
	 */
	List<T> nativeQuery(String sql, Class<T> resultClass, Map<String, Object> params);

	/**
	 * 执行本地查询，返回原始行
	 */
	List<?> nativeQuery(String sql, Map<String, Object> params);

	/**
	 * 执行本地更新语句，返回影响行数
	 */
	int nativeUpdate(String sql, Map<String, Object> params);
}
