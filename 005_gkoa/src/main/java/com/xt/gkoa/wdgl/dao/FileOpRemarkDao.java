/*
 * Spring Data repository for FileOpRemarkEntity. It reads a file's remarks oldest addDate first,
 * reads a single remark by id, and counts a file's remarks with native SQL.
 */
package com.xt.gkoa.wdgl.dao;

import com.xt.gkoa.wdgl.entity.FileOpRemarkEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 文件标注操作
 *
 */
public interface FileOpRemarkDao extends SecRepository<FileOpRemarkEntity, String>{
	
	/**
	 * 通过文件id查询所有文件的备注
	 * @return
	 */
	@Query(value = " from FileOpRemarkEntity where fileid =?1 order by addDate asc")
	public List<FileOpRemarkEntity> queryByFileid(String fileid);
	
	/**
	 * 通过id查询
	 * @return
	 */
	@Query(value = " from FileOpRemarkEntity where id =?1 ")
	public FileOpRemarkEntity queryById(String id);
	
	
	/**
	 * The native count comes back as Object, so callers convert the numeric type themselves.
	 */
	@Query(value="select count(a.id) from t_oa_fileopremark a where a.fileid=?1",nativeQuery=true)
	public Object findORCount(String fileid);
	
}
