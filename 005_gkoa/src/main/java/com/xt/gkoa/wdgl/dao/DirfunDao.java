package com.xt.gkoa.wdgl.dao;

import com.xt.gkoa.wdgl.entity.DirfunEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 文件部门操作类型dao
 *
 */
public interface DirfunDao extends SecRepository<DirfunEntity, String>{
	
	/**
	 * 方法描述 根据文件部门id和用户id和功能点查询文件部门操作类型
	 * @param wjjid：文件部门id
	 * @param userid：用户id
	 * @param funid：功能点id
	 * @return
	 */
	@Query(value="select * from t_oa_wjj_fun where wjjid = ?1 and userid = ?2 and funid = ?3 ", nativeQuery=true)
	public List<DirfunEntity> query(String wjjid, String userid, String funid);
	
	/**
	 * 方法描述 根据文件部门和功能点查询文件部门操作类型
	 * @param wjjid：文件部门id
	 * @param funid：功能点id
	 * @return
	 */
	@Query(value="select * from t_oa_wjj_fun where wjjid = ?1 and funid = ?2 ", nativeQuery=true)
	public List<DirfunEntity> getUser(String wjjid, String funid);

}
