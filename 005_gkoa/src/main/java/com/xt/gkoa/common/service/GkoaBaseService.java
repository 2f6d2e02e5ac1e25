/*
 * Abstract service base that implements SecRepository by forwarding each repository method to the
 * subclass's getDao(), stamping CommonEntity audit fields on the way in. The save variants read
 * getId by reflection to tell a new record (null or empty id) from an existing one. They set
 * addUser and addDate only for new records and refresh updateUser and updateDate every time. The
 * user comes from SecUtils.getCurrUser(), from "00" when there is none, or from an explicit uid.
 * logicDelete marks records with status 9 and writes them through save, so no row is removed,
 * while the delete methods remove rows outright.
 */
package com.xt.gkoa.common.service;

import com.xt.gkoa.common.dao.CommonEntity;
import com.dalvatia.core.base.service.BaseService;
import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.utils.SecUtils;
import com.dalvatia.util.StringUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

public abstract class GkoaBaseService<T extends CommonEntity<ID>, ID extends Serializable> extends
        BaseService implements SecRepository<T, ID>
{
    /**
     * Subclasses supply the repository that every method here forwards to; it is called on each
     * operation, so a null return fails with NullPointerException.
     */
    protected abstract SecRepository<T, ID> getDao();

    /**
     * Fetches the record first, so an unknown id is silently ignored instead of raising an error.
     */
    public void logicDelete(ID id)
    {
        T t = this.findOne(id);
        if (t != null)
        {
        	logicDelete(t);
        }
    }
    public void logicDelete(ID id, String uid)
    {
        T t = this.findOne(id);
        if (t != null)
        {
        	logicDelete(t, uid);
        }
    }

    public void logicDelete(T t){
    	// 9 equals CommonEntity.RECORD_STATE_DELETE; the row stays in the table and only its
    	// status changes.
    	t.setRecordStatus(9);
    	t.setUpdateDate(new Date());
    	// With no current user (e.g. a web service call), updateUser becomes "00", as in save(S).
    	t.setUpdateUser(SecUtils.getCurrUser()==null?"00":SecUtils.getCurrUser().getId());
    	this.save(t);
    }

    public void logicDelete(T t, String uid){
    	t.setRecordStatus(9);
    	t.setUpdateDate(new Date());
    	t.setUpdateUser(uid);
    	this.save(t);
    }

    /**
     * Despite the parameter name, this takes entities. Each id is read by reflection and passed to
     * logicDelete(ID), so each record is fetched again. An entity whose getId call fails is
     * printed and skipped, and the rest still go through.
     */
    public void logicDelete(Iterable<T> ids){
    	for(T t: ids){
    		try {
                Method method = t.getClass().getMethod("getId");
                ID idd = (ID) method.invoke(t);
				logicDelete(idd);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

	/**
	 * These queries pass straight through with no recordStatus filter, so logically deleted rows
	 * (status 9) are still returned.
	 */
	@Override
	public T findOne(Specification<T> spec) {
		return getDao().findOne(spec);
	}

	@Override
	public List<T> findAll(Specification<T> spec) {
		return getDao().findAll(spec);
	}

	@Override
	public Page<T> findAll(Specification<T> spec, Pageable pageable) {
		return getDao().findAll(spec,pageable);
	}

	@Override
	public List<T> findAll(Specification<T> spec, Sort sort) {
		return getDao().findAll(spec,sort);
	}

	@Override
	public long count(Specification<T> spec) {
		return getDao().count(spec);
	}

	@Override
	public Page<T> findAll(Pageable pageable) {
		return getDao().findAll(pageable);
	}

	@Override
	public long count() {
		return getDao().count();
	}

	/**
	 * Physical delete: the row is removed, unlike logicDelete.
	 */
	@Override
	public void delete(ID id) {
		getDao().delete(id);
	}
	@Override
	public void delete(T entity){
		getDao().delete(entity);
	}
	@Override
	public void delete(Iterable<? extends T> entities){
		getDao().delete(entities);
	}
	@Override
	public void deleteAll(){
		getDao().deleteAll();
	}
	@Override
	public boolean exists(ID id){
		return getDao().exists(id);
	}

	@Override
	public T findOne(ID id) {
		return getDao().findOne(id);
	}

	@Override
	public <S extends T> S save(S entity) {
		//判断是否新建记录
		try {
			// getId is looked up on the runtime class. If any reflection step fails, the stack
			// trace is printed and the add fields are left as they were, but the update stamps and
			// the save still run.
			Method method = entity.getClass().getMethod("getId");  
			ID id = (ID) method.invoke(entity); 
			// A record counts as new when its id is null or its string form is empty per
			// StringUtils.isEmpty; only then are the creation fields written.
			if(id == null || StringUtils.isEmpty(String.valueOf(id))){
				// Any exception while reading the current user is swallowed, leaving addUser
				// unchanged.
				try{
					entity.setAddUser(SecUtils.getCurrUser()==null?"00":SecUtils.getCurrUser().getId());
				}catch(Exception e){
				}
				entity.setAddDate(new Date());
			}
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException
				| SecurityException e) {
			e.printStackTrace();
		}
		
		entity.setUpdateDate(new Date());
		// Same swallowing as for addUser: a failing user lookup leaves updateUser as it was, and
		// the save still proceeds.
		try{
			entity.setUpdateUser(SecUtils.getCurrUser()==null?"00":SecUtils.getCurrUser().getId());
		}catch(Exception e){
		}
		return getDao().save(entity);
	}
	/**
	 * Same new-record test as save(S), but both audit users come from uid and the current user is
	 * never consulted.
	 */
	public <S extends T> S save(S entity, String uid) {
		//判断是否新建记录
		try {
			Method method = entity.getClass().getMethod("getId");  
			ID id = (ID) method.invoke(entity); 
			if(id == null || StringUtils.isEmpty(String.valueOf(id))){
				entity.setAddUser(uid);
				entity.setAddDate(new Date());
			}
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException
				| SecurityException e) {
			e.printStackTrace();
		}
		entity.setUpdateDate(new Date());
		entity.setUpdateUser(uid);
		return getDao().save(entity);
	}
	@Override
	public List<T> findAll() {
		return getDao().findAll();
	}
	@Override
	public List<T> findAll(Sort sort){
		return getDao().findAll(sort);
	}
	@Override
	public List<T> findAll(Iterable<ID> ids){
		return getDao().findAll(ids);
	}
	/**
	 * As in save(S), a missing current user gives "00" for the audit users.
	 */
	@Override
	public <S extends T> List<S> save(Iterable<S> entities){
		// Stamps every element before a single batch save. Unlike save(S), there is no try around
		// the current-user lookup, so an exception there ends the call before anything is saved.
		for(S s:entities){
			try {
				Method method = s.getClass().getMethod("getId");  
				ID id = (ID) method.invoke(s); 
				if(id == null || StringUtils.isEmpty(String.valueOf(id))){
					s.setAddUser(SecUtils.getCurrUser()==null?"00":SecUtils.getCurrUser().getId());
					s.setAddDate(new Date());
				}
			} catch (IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException
					| SecurityException e) {
				e.printStackTrace();
			}
			
			s.setUpdateDate(new Date());
			s.setUpdateUser(SecUtils.getCurrUser()==null?"00":SecUtils.getCurrUser().getId());
		}
		return getDao().save(entities);
	}
	@Override
	public void flush(){
		getDao().flush();
	}
	@Override
	public void deleteInBatch(Iterable<T> entities){
		getDao().deleteInBatch(entities);
	}
	@Override
	public void deleteAllInBatch(){
		getDao().deleteAllInBatch();
	}
	@Override
	public T getOne(ID id){
		return getDao().getOne(id);
	}
	/**
	 * As in save(S), a missing current user gives "00" for the audit users.
	 */
	@Override
	public <S extends T> S saveAndFlush(S entity){
		try {
			Method method = entity.getClass().getMethod("getId");  
			ID id = (ID) method.invoke(entity); 
			if(id == null || StringUtils.isEmpty(String.valueOf(id))){
				entity.setAddUser(SecUtils.getCurrUser()==null?"00":SecUtils.getCurrUser().getId());
				entity.setAddDate(new Date());
			}
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException
				| SecurityException e) {
			e.printStackTrace();
		}
		entity.setUpdateDate(new Date());
		entity.setUpdateUser(SecUtils.getCurrUser()==null?"00":SecUtils.getCurrUser().getId());
		// Calls the repository's saveAndFlush, so the write is pushed to the database immediately
		// instead of waiting for the transaction to commit.
		return getDao().saveAndFlush(entity);
	}

	@Override
	public void delete(ID[] ids){
		getDao().delete(ids);
	}

	@Override
	public List<T> nativeQuery(String sqlString, Class<T> resultClass,
			Map<String, Object> params) {
		return getDao().nativeQuery(sqlString, resultClass, params);
	}

	@Override
	public List<?> nativeQuery(String sqlString, Map<String, Object> params) {
		return getDao().nativeQuery(sqlString, params);
	}

	/**
	 * Native SQL skips the audit stamping, so rows changed here keep their old update user and
	 * date.
	 */
	@Override
	public int nativeUpdate(String sql, Map<String, Object> param) {
		return getDao().nativeUpdate(sql, param);
	}
}
