/*
 * Repository for MailUserEntity with String ids. findWd natively counts one receiver's records
 * where both the record's status and the joined mail's status equal 2.
 */
package com.xt.gkoa.grsw.nbyj.dao;

import com.xt.gkoa.grsw.nbyj.entity.MailUserEntity;
import com.dalvatia.sec.common.SecRepository;

import org.springframework.data.jpa.repository.Query;

public interface MailUserDao extends SecRepository<MailUserEntity, String> {

    @Query(value = "select count(a.id) from t_oa_mail_user b left join  t_oa_mail a on a.id = b.mailid where  b.status = 2 and a.status = 2 and b.receive_user=?1 " , nativeQuery = true)
    Object findWd(String receiveUser);
}
