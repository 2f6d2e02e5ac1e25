/*
 * Spring Data repository that reads a file's FileremarkEntity remarks, oldest addDate first, and
 * counts them with native SQL.
 */
package com.xt.gkoa.wdgl.dao;

import com.xt.gkoa.wdgl.entity.FileremarkEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 文件备注操作dao
 *
 */
public interface FileremarkDao extends SecRepository<FileremarkEntity, String>{
	
	/**
	 * 通过文件id查询所有文件的备注
	 * @return
	 */
	@Query(value = " from FileremarkEntity where fileid =?1 order by addDate asc")
	public List<FileremarkEntity> queryByFileid(String fileid);
	
	
	/**
	 * The count is returned as Object, so the caller converts the numeric type itself.
	 */
	@Query(value="select count(a.id) from t_oa_fileremark a where a.fileid=?1",nativeQuery=true)
	public Object findRemarkCount(String fileid);
	
}
