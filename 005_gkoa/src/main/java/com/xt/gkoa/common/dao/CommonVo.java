/*
 * Plain holder for the same five audit fields as CommonEntity, with no JPA mapping, no base class
 * and no ID.
 */
package com.xt.gkoa.common.dao;

import java.util.Date;

public class CommonVo{
	private String			addUser;               //添加用户
    private Date 			addDate;		   //添加日期
    private String			updateUser;		   //更新用户
    private Date            updateDate;        //更新日期
    /**
     * Zero by default; its codes are the RECORD_STATE_* constants on CommonEntity, which are not
     * redeclared here.
     */
    private int             recordStatus;      //记录状态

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
