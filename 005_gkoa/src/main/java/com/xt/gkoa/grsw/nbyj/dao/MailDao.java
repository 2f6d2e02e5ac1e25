/*
 * Repository for MailEntity keyed by String id. queryTest runs native SQL that joins mails to user
 * records and returns title and usertoid for one userfromid.
 */
package com.xt.gkoa.grsw.nbyj.dao;

import com.xt.gkoa.grsw.nbyj.entity.MailEntity;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.data.jpa.repository.Query;

public interface MailDao extends SecRepository<MailEntity, String> {

    @Query(value = "SELECT M.title,mu.usertoid FROM t_oa_mail M,t_oa_mail_user mu where M.ID = mu.id AND mu.userfromid=?1" , nativeQuery = true)
    Object queryTest(String userId);
}
