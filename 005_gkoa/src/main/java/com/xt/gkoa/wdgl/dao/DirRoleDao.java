package com.xt.gkoa.wdgl.dao;

import com.xt.gkoa.wdgl.entity.DirRoleEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 文件部门权限dao
 *
 */
public interface DirRoleDao extends SecRepository<DirRoleEntity, String>{
	
	/**
	 * 方法描述 根据文件部门id和状态查询DirRoleEntity
	 * @param wjjid
	 * @param status：状态
	 * @return
	 */
	@Query(value="select * from t_oa_wjj_power where wjjid = ?1 and status = ?2 and record_status = '0' ", nativeQuery=true)
	public List<DirRoleEntity> query(String wjjid, String status);
	
	/**
	 * 方法描述 根据文件部门id查询DirRoleEntity
	 * @param wjjid
	 * @return
	 */
	@Query(value="select * from t_oa_wjj_power where wjjid = ?1 and record_status = '0' ", nativeQuery=true)
	public List<DirRoleEntity> queryAll(String wjjid);

}
