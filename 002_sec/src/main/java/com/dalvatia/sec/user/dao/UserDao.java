/*
 * Spring Data repository for UserEntity, keyed by a String id. The name lookup only matches users
 * whose valid flag is 'Y'.
 */
package com.dalvatia.sec.user.dao;

import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.common.SecRepository;
import com.dalvatia.sec.user.entity.UserEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface UserDao extends SecRepository<UserEntity,String>{

	@Query("SELECT m from UserEntity m  where m.uname =?1 and m.valid='Y'")
	User findByUname(String uname);
	
	User findById(String id);
	
    /**
     * Query derived from the method name: users whose org equals orgId, sorted by sortno
     * ascending.
     */
    List<User> findByOrgOrderBySortnoAsc(String orgId);
	
}
