/*
 * Spring Data repository that lists the FileVerEntity versions of a file, newest addDate first.
 */
package com.xt.gkoa.wdgl.dao;

import com.xt.gkoa.wdgl.entity.FileVerEntity;
import com.dalvatia.sec.common.SecRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface FileVerDao extends SecRepository<FileVerEntity, String>{
	
	/**
	 * 通过文件id查询所有文件的版本
	 * @return
	 */
	@Query(value = " from FileVerEntity where fileid =?1 order by addDate desc")
	public List<FileVerEntity> queryByFileid(String fileid);

}
