/*
 * JPA mapped superclass that adds audit columns to each persisted entity: who added it and when,
 * who last updated it and when, and an integer record status whose codes are the RECORD_STATE_*
 * constants. GkoaBaseService fills the four audit fields whenever it saves, and sets status 9 when
 * it logically deletes.
 */
package com.xt.gkoa.common.dao;

import com.dalvatia.core.base.entity.Entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class CommonEntity<ID extends Serializable> extends Entity<ID> {
	private static final long serialVersionUID = 223153223703264770L;
	private String			addUser;               //添加用户
    private Date 			addDate;		   //添加日期
    private String			updateUser;		   //更新用户
    private Date            updateDate;        //更新日期
    /**
     * Starts at 0, which is RECORD_STATE_DRAFT, because an unset int field is zero.
     */
    private int             recordStatus;      //记录状态

    public static final int RECORD_STATE_DRAFT    = 0;      //草稿
    public static final int RECORD_STATE_VALID    = 1;      //有效
    public static final int RECORD_STATE_COMPLETED = 2;     //竣工
    public static final int RECORD_STATE_SUBMIT   = 3;      //审核通过
    public static final int RECORD_STATE_REJECT   = 4;      //打回 
    /**
     * The codes do not follow step order (8 and 10 come after 9), so test against the named
     * constants, not numeric ranges.
     */
    public static final int RECORD_STATE_DELETE   = 9;      //删除
    public static final int RECORD_STATE_CALEL  = 8;        //作废
    public static final int RECORD_STATE_QXSUBMIT = 5;      	//权限申请提交
    public static final int RECORD_STATE_QXCOMPLETED = 6;   	//权限申请审核通过
    public static final int RECORD_STATE_BGSUBMIT = 7;      	//变更提交
    public static final int RECORD_STATE_BGCOMPLETED = 10;   	//变更审核通过

	public Date getAddDate() {
		return addDate;
	}

	public String getAddUser() {
		return addUser;
	}

	public int getRecordStatus() {
		return recordStatus;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	public void setRecordStatus(int recordStatus) {
		this.recordStatus = recordStatus;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}
}
