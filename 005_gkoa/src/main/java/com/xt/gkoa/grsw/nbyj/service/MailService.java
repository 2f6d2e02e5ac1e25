/*
 * Declares save, delete, id lookup and two logical-delete operations for internal mail records,
 * keyed by String ids.
 */
package com.xt.gkoa.grsw.nbyj.service;

import com.xt.gkoa.grsw.nbyj.entity.MailEntity;

/**
 * 内部邮件操作Service
 */
public interface MailService {

    MailEntity save(MailEntity mailEntity);

    void delete(String... ids);

    MailEntity findOne(String id);

    void logicDelete(String id);

    void logicDelete(String mailuserid, String type);
}
