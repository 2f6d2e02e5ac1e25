/*
 * Spring Data repository for DirEntity rows of t_oa_wjj. Native queries look up a directory by
 * dirid, optionally together with its adding user, and a JPQL join returns the UserEntity whose id
 * equals the directory's addUser.
 */
package com.xt.gkoa.wdgl.dao;

import com.xt.gkoa.wdgl.entity.DirEntity;
import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.user.entity.UserEntity;

import org.springframework.data.jpa.repository.Query;

public interface DirDao extends SecRepository<DirEntity, String>{
	
	@Query(value="select * from t_oa_wjj where add_user = ?1 and dirid = ?2 ", nativeQuery=true)
	public DirEntity query(String add_user, String dirid);
	
	@Query(value="select * from t_oa_wjj where dirid = ?1 ", nativeQuery=true)
	public DirEntity queryByDirID(String dirid);
	
	
	@Query("select u from UserEntity u, DirEntity d where d.dirid = ?1 and u.id = d.addUser")
	public UserEntity getUser(String dirid);

}
