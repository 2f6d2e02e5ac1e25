package com.xt.gkoa.wdgl.dao;

import com.xt.gkoa.wdgl.entity.FilefunEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 文件用户操作类型dao
 * 
 */
public interface FilefunDao extends SecRepository<FilefunEntity, String>{
	
	/**
	 * 方法描述 根据文件id和用户id和功能点id查询用户文件权限
	 * @param fileid：文件id
	 * @param userid：用户id
	 * @param funid：功能点id
	 * @return
	 */
	@Query(value="select * from t_oa_file_fun where fileid = ?1 and userid = ?2 and funid = ?3 ", nativeQuery=true)
	public List<FilefunEntity> query(String fileid, String userid, String funid);
	
	/**
	 * 方法描述 根据文件和功能点查询用户文件权限
	 * @param fileid：文件id
	 * @param funid：功能点id
	 * @return
	 */
	@Query(value="select * from t_oa_file_fun where fileid = ?1 and funid = ?2 ", nativeQuery=true)
	public List<FilefunEntity> getUser(String fileid, String funid);

}
