/*
 * Mutable form and transfer object for the GwccEntity record, with CommonVo's members added on
 * top. It repeats every entity property under the same name and type, then adds string-only
 * fields: a text twin for each date, a pair of add-time bounds, status, isDone and viewflag. The
 * Date fields and their string twins are independent, so setting startdate1 leaves startdatestr1
 * untouched and any conversion has to happen in the caller.
 */
package com.xt.gkoa.qlgk.gwcc.vo;

import com.xt.gkoa.common.dao.CommonVo;

import java.util.Date;

/**
 * Extending CommonVo adds its members to the properties listed here. This class declares no
 * constructor and keeps the default no-argument one.
 */
public class GwccVo extends CommonVo {
	private String id;
	private String sqrid;
	private String sqrname;
	private String txry;
	/**
	 * This is a primitive int, so a bean that never receives a count reads 0, the same as an
	 * explicit zero.
	 */
	private int ccrs;
	private String sqbm;
	private String sqbmname;
	/**
	 * The Date setters keep the caller's object, not a copy, so mutating that Date later changes
	 * this bean too.
	 */
	private Date sqdate;
	private String sqreason;
	/**
	 * These are the same four numbered slots as the entity. Slot n's dates pair with startaddrN
	 * and endaddrN, and their text twins are startdatestrN and enddatestrN.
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
	 * sq and the opinion fields below carry no length limit here, though the entity maps them,
	 * along with sqrqr, to 4000-character columns.
	 */
	private String sq;
	//部门审批
	private String bmsh;
	//综合科审批
	private String zhksh;
	private String fgldsp;
	private String zyldsp;
	/**
	 * These bounds are raw strings with no parsing here, and nothing checks their format or that
	 * addTimeStart is not after addTimeEnd.
	 */
	private String addTimeStart;
	private String addTimeEnd;

	/**
	 * These are plain strings rather than booleans or enums, so any value, including null, is
	 * accepted.
	 */
	private String status;
	private String isDone;

	/**
	 * Matches the entity's sqrqr property by name and type, like the other shared fields.
	 */
	private String sqrqr;

	/**
	 * Holds whatever text the caller sets and is not derived from sqdate.
	 */
	private String sqdatestr;
	/**
	 * viewflag has no entity counterpart, and its values are not checked here.
	 */
	private String viewflag;
	/**
	 * Text twins of the four slot dates, start then end, numbered to match startdateN and
	 * enddateN.
	 */
	private String startdatestr1;
	private String startdatestr2;
	private String startdatestr3;
	private String startdatestr4;
	private String enddatestr1;
	private String enddatestr2;
	private String enddatestr3;
	private String enddatestr4;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * sqrid is stored as given, and nothing here ties it to sqrname.
	 */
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

	/**
	 * Returns the stored Date itself, so a caller that mutates it alters this bean.
	 */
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

	public String getBmsh() {
		return bmsh;
	}

	public void setBmsh(String bmsh) {
		this.bmsh = bmsh;
	}

	public String getZhksh() {
		return zhksh;
	}

	public void setZhksh(String zhksh) {
		this.zhksh = zhksh;
	}

	public String getFgldsp() {
		return fgldsp;
	}

	public void setFgldsp(String fgldsp) {
		this.fgldsp = fgldsp;
	}

	public String getZyldsp() {
		return zyldsp;
	}

	public void setZyldsp(String zyldsp) {
		this.zyldsp = zyldsp;
	}

	/**
	 * Returns the bound exactly as it was set, which may be null or empty.
	 */
	public String getAddTimeStart() {
		return addTimeStart;
	}

	public void setAddTimeStart(String addTimeStart) {
		this.addTimeStart = addTimeStart;
	}

	public String getAddTimeEnd() {
		return addTimeEnd;
	}

	public void setAddTimeEnd(String addTimeEnd) {
		this.addTimeEnd = addTimeEnd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The accessor pair getIsDone/setIsDone gives a bean property named isDone, not done.
	 */
	public String getIsDone() {
		return isDone;
	}

	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}

	public String getSqrqr() {
		return sqrqr;
	}

	public void setSqrqr(String sqrqr) {
		this.sqrqr = sqrqr;
	}

	public String getSq() {
		return sq;
	}

	public void setSq(String sq) {
		this.sq = sq;
	}

	public Date getSqdate() {
		return sqdate;
	}

	public void setSqdate(Date sqdate) {
		this.sqdate = sqdate;
	}

	public String getViewflag() {
		return viewflag;
	}

	public void setViewflag(String viewflag) {
		this.viewflag = viewflag;
	}

	/**
	 * Independent of getSqdate: with sqdate set and sqdatestr never set, this still returns null.
	 */
	public String getSqdatestr() {
		return sqdatestr;
	}

	public void setSqdatestr(String sqdatestr) {
		this.sqdatestr = sqdatestr;
	}

	public String getStartdatestr1() {
		return startdatestr1;
	}

	public void setStartdatestr1(String startdatestr1) {
		this.startdatestr1 = startdatestr1;
	}

	public String getStartdatestr2() {
		return startdatestr2;
	}

	public void setStartdatestr2(String startdatestr2) {
		this.startdatestr2 = startdatestr2;
	}

	public String getStartdatestr3() {
		return startdatestr3;
	}

	public void setStartdatestr3(String startdatestr3) {
		this.startdatestr3 = startdatestr3;
	}

	public String getStartdatestr4() {
		return startdatestr4;
	}

	public void setStartdatestr4(String startdatestr4) {
		this.startdatestr4 = startdatestr4;
	}

	public String getEnddatestr1() {
		return enddatestr1;
	}

	public void setEnddatestr1(String enddatestr1) {
		this.enddatestr1 = enddatestr1;
	}

	public String getEnddatestr2() {
		return enddatestr2;
	}

	public void setEnddatestr2(String enddatestr2) {
		this.enddatestr2 = enddatestr2;
	}

	public String getEnddatestr3() {
		return enddatestr3;
	}

	public void setEnddatestr3(String enddatestr3) {
		this.enddatestr3 = enddatestr3;
	}

	/**
	 * Last of the eight slot strings; like the others it stays null unless set explicitly.
	 */
	public String getEnddatestr4() {
		return enddatestr4;
	}

	public void setEnddatestr4(String enddatestr4) {
		this.enddatestr4 = enddatestr4;
	}
}
