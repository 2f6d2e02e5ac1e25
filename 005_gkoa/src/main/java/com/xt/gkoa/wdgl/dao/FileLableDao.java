/*
 * Spring Data repository for FileLableEntity: a JPQL lookup by file id and user id, and a native
 * update that sets opstatus on one row by id.
 */
package com.xt.gkoa.wdgl.dao;

import com.xt.gkoa.wdgl.entity.FileLableEntity;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface FileLableDao extends SecRepository<FileLableEntity, String> {
	
	/**
	 * 通过文件ID和用户ID查询
	 * @return
	 */
	@Query(value = " from FileLableEntity where fileid =?1 and userid=?2 ")
	public FileLableEntity queryFLByFUid(String fileid,String userid);
	
	/**
	 * 修改状态标记
	 * @return
	 */
	@Modifying
	@Query(value=" update t_oa_filelable set opstatus=?1 where id =?2 ",nativeQuery=true)
	public void fileLable(String opstatus,String id); 
}
