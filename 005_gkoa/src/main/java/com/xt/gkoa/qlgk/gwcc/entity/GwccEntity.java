/*
 * JPA entity persisted to table t_oa_gwcc, holding one application record: applicant and
 * department fields, a reason, up to four dated legs with start and end places, transport and
 * other text fields, and six long text fields. The mapping annotations sit on getters, so the
 * provider reads and writes every column through the accessor pairs. The id is generated as a UUID
 * string when the row is first persisted.
 */
package com.xt.gkoa.qlgk.gwcc.entity;

import com.xt.gkoa.common.dao.CommonEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "t_oa_gwcc")
public class GwccEntity extends CommonEntity<String>{
	/**
	 * Version stamp for Java serialization; changing it makes instances serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 5981261895033830764L;

	/**
	 * Null on a new entity until persisting assigns the UUID generated by the mapping on getId.
	 */
	private String id;
	//申请人
	private String sqrid;
	//申请人姓名
	private String sqrname;
	private String txry;
	//出差人数
	private int ccrs;
	//申请部门
	private String sqbm;
	//申请部门名字
	private String sqbmname;
	//申请日期
	private Date sqdate;
	//申请事由
	private String sqreason;
	/**
	 * There are four fixed slots, numbered 1 to 4, and slot n pairs startdateN and enddateN with
	 * startaddrN and endaddrN. Nothing here requires an end after its start or the slots to be
	 * filled in order, so slot 3 may hold data while slot 2 is null.
	 */
	private Date startdate1;
	private Date enddate1;
	private Date startdate2;
	private Date enddate2;
	private Date startdate3;
	private Date enddate3;
	private Date startdate4;
	private Date enddate4;
	private String startaddr1;
	private String endaddr1;
	private String startaddr2;
	private String endaddr2;
	private String startaddr3;
	private String endaddr3;
	private String startaddr4;
	private String endaddr4;
	private String sfdwpc;
	private String jsy;
	private String qtbc;
	//交通工具
	private String jtgj;
	private String remark;
	/**
	 * Mapped with length 4000 like the approval fields, while unannotated String properties such
	 * as remark get the JPA default length of 255.
	 */
	private String sq;
	//部门审批
	private String bmsh;
	//综合科审批
	private String zhksh;
	private String fgldsp;
	private String zyldsp;
	private String sqrqr;
	//id字段
	@Id
	@GenericGenerator(name = "systemUUID", strategy = "uuid")
	@GeneratedValue(generator = "systemUUID")
	public String getId() {
		return id;
	}

	/**
	 * Under property access the provider sets generated and loaded ids through this setter, so it
	 * must do nothing beyond the assignment.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getSqrid() {
		return sqrid;
	}

	public void setSqrid(String sqrid) {
		this.sqrid = sqrid;
	}

	public String getSqrname() {
		return sqrname;
	}

	public void setSqrname(String sqrname) {
		this.sqrname = sqrname;
	}

	public String getTxry() {
		return txry;
	}

	public void setTxry(String txry) {
		this.txry = txry;
	}

	public int getCcrs() {
		return ccrs;
	}

	public void setCcrs(int ccrs) {
		this.ccrs = ccrs;
	}

	public String getSqbm() {
		return sqbm;
	}

	public void setSqbm(String sqbm) {
		this.sqbm = sqbm;
	}

	public String getSqbmname() {
		return sqbmname;
	}

	public void setSqbmname(String sqbmname) {
		this.sqbmname = sqbmname;
	}

	public String getSqreason() {
		return sqreason;
	}

	public void setSqreason(String sqreason) {
		this.sqreason = sqreason;
	}

	public Date getStartdate1() {
		return startdate1;
	}

	public void setStartdate1(Date startdate1) {
		this.startdate1 = startdate1;
	}

	public Date getEnddate1() {
		return enddate1;
	}

	public void setEnddate1(Date enddate1) {
		this.enddate1 = enddate1;
	}

	public Date getStartdate2() {
		return startdate2;
	}

	public void setStartdate2(Date startdate2) {
		this.startdate2 = startdate2;
	}

	public Date getEnddate2() {
		return enddate2;
	}

	public void setEnddate2(Date enddate2) {
		this.enddate2 = enddate2;
	}

	public Date getStartdate3() {
		return startdate3;
	}

	public void setStartdate3(Date startdate3) {
		this.startdate3 = startdate3;
	}

	public Date getEnddate3() {
		return enddate3;
	}

	public void setEnddate3(Date enddate3) {
		this.enddate3 = enddate3;
	}

	public Date getStartdate4() {
		return startdate4;
	}

	public void setStartdate4(Date startdate4) {
		this.startdate4 = startdate4;
	}

	public Date getEnddate4() {
		return enddate4;
	}

	public void setEnddate4(Date enddate4) {
		this.enddate4 = enddate4;
	}

	public String getStartaddr1() {
		return startaddr1;
	}

	public void setStartaddr1(String startaddr1) {
		this.startaddr1 = startaddr1;
	}

	public String getEndaddr1() {
		return endaddr1;
	}

	public void setEndaddr1(String endaddr1) {
		this.endaddr1 = endaddr1;
	}

	public String getStartaddr2() {
		return startaddr2;
	}

	public void setStartaddr2(String startaddr2) {
		this.startaddr2 = startaddr2;
	}

	public String getEndaddr2() {
		return endaddr2;
	}

	public void setEndaddr2(String endaddr2) {
		this.endaddr2 = endaddr2;
	}

	public String getStartaddr3() {
		return startaddr3;
	}

	public void setStartaddr3(String startaddr3) {
		this.startaddr3 = startaddr3;
	}

	public String getEndaddr3() {
		return endaddr3;
	}

	public void setEndaddr3(String endaddr3) {
		this.endaddr3 = endaddr3;
	}

	public String getStartaddr4() {
		return startaddr4;
	}

	public void setStartaddr4(String startaddr4) {
		this.startaddr4 = startaddr4;
	}

	public String getEndaddr4() {
		return endaddr4;
	}

	public void setEndaddr4(String endaddr4) {
		this.endaddr4 = endaddr4;
	}

	public String getSfdwpc() {
		return sfdwpc;
	}

	public void setSfdwpc(String sfdwpc) {
		this.sfdwpc = sfdwpc;
	}

	public String getJsy() {
		return jsy;
	}

	public void setJsy(String jsy) {
		this.jsy = jsy;
	}

	public String getQtbc() {
		return qtbc;
	}

	public void setQtbc(String qtbc) {
		this.qtbc = qtbc;
	}

	public String getJtgj() {
		return jtgj;
	}

	public void setJtgj(String jtgj) {
		this.jtgj = jtgj;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Column(length = 4000)
	public String getBmsh() {
		return bmsh;
	}

	public void setBmsh(String bmsh) {
		this.bmsh = bmsh;
	}

	@Column(length = 4000)
	public String getZhksh() {
		return zhksh;
	}

	public void setZhksh(String zhksh) {
		this.zhksh = zhksh;
	}

	@Column(length = 4000)
	public String getFgldsp() {
		return fgldsp;
	}

	public void setFgldsp(String fgldsp) {
		this.fgldsp = fgldsp;
	}

	@Column(length = 4000)
	public String getZyldsp() {
		return zyldsp;
	}

	public void setZyldsp(String zyldsp) {
		this.zyldsp = zyldsp;
	}

	@Column(length = 4000)
	public String getSqrqr() {
		return sqrqr;
	}

	public void setSqrqr(String sqrqr) {
		this.sqrqr = sqrqr;
	}

	/**
	 * sq is the sixth and last property widened to 4000 characters.
	 */
	@Column(length = 4000)
	public String getSq() {
		return sq;
	}

	public void setSq(String sq) {
		this.sq = sq;
	}

	/**
	 * Each mapped property needs both accessors here, because under property access a field added
	 * without a getter and setter is not mapped.
	 */
	public Date getSqdate() {
		return sqdate;
	}

	public void setSqdate(Date sqdate) {
		this.sqdate = sqdate;
	}
}
