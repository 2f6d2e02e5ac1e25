/*
 * Plain bean carrying one mail sender/recipient row between layers: the main mail id, sender and
 * recipient user ids, the mail state and the time it was opened, plus its own id, on top of
 * whatever CommonVo contributes. Every accessor only reads or writes its own field.
 */
package com.xt.gkoa.grsw.nbyj.vo;

import com.xt.gkoa.common.dao.CommonVo;

import java.util.Date;

public class MailUserVo extends CommonVo {
    private String id;
    //主记录id
    private String mailid;

    public String getMailid() {
        return mailid;
    }

    public void setMailid(String mailid) {
        this.mailid = mailid;
    }

    //发送用户id
    private String userfromid;
    //接收用户id
    private String usertoid;

    public String getUserfromid() {
        return userfromid;
    }

    public void setUserfromid(String userfromid) {
        this.userfromid = userfromid;
    }

    public String getUsertoid() {
        return usertoid;
    }

    public void setUsertoid(String usertoid) {
        this.usertoid = usertoid;
    }

    /**
     * mailtype and opentime are declared after these accessors, which Java allows anywhere in the
     * class body.
     */
    public String getMailtype() {
        return mailtype;
    }

    public void setMailtype(String mailtype) {
        this.mailtype = mailtype;
    }

    public Date getOpentime() {
        return opentime;
    }

    public void setOpentime(Date opentime) {
        this.opentime = opentime;
    }

    //邮件状态
    private String mailtype;
    //打开时间
    private Date opentime;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
}
