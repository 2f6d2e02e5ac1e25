/*
 * Spring Data repository for FileEntity rows of t_oa_file, using native SQL. Rows with
 * record_status 9 are left out of the file-id lookup and both list queries; query and queryPerm do
 * not filter on it. SearchFileCtl calls the unfiltered-by-user queryList and queryByFileId.
 */
package com.xt.gkoa.wdgl.dao;

import com.xt.gkoa.wdgl.entity.FileEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface FileDao extends SecRepository<FileEntity, String>{
	
	@Query(value="select * from t_oa_file where add_user = ?1 and fileid = ?2 ", nativeQuery=true)
	public FileEntity query(String add_user, String fileid);
	
	@Query(value="select * from t_oa_file where record_status<>9 and fileid = ?1 ", nativeQuery=true)
	public FileEntity queryByFileId(String fileid);
	
	@Query(value="select * from t_oa_file where record_status<>9 and add_user = ?1 ", nativeQuery=true)
	public List<FileEntity> queryList(String add_user);
	
	/**
	 * Returns the number of rows matching update_user, id and status 0, typed as a String.
	 */
	@Query(value="select count(1) from t_oa_file where update_user = ?1 and id = ?2 and status = 0", nativeQuery=true)
	public String queryPerm(String update_user, String id);
	
	@Query(value="select * from t_oa_file where record_status<>9 ", nativeQuery=true)
	public List<FileEntity> queryList();

}
