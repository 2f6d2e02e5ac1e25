/*
 * Declares save, delete, id lookup, logical delete and an unread-mail query for mail
 * sender/recipient records keyed by String.
 */
package com.xt.gkoa.grsw.nbyj.service;

import com.xt.gkoa.grsw.nbyj.entity.MailUserEntity;

/**
 * 内部邮件收发人操作对象
 */
public interface MailUserService {

    MailUserEntity save(MailUserEntity entity);

    void delete(String... id);

    MailUserEntity findOne(String id);

    //查询所有未读的邮件
    Object findWd(String id);

    public void logicDelete(String id);
}
