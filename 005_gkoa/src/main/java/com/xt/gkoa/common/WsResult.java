/*
 * Carries the outcome of one web-service call: a result code plus whichever module lists, single
 * records, workflow node lists, date parts, flags and document data the call fills in. A caller
 * creates one instance, sets only the slots that apply and returns it; every other slot stays
 * null, false or 0. resultCode starts as SUCCESS ("0"), and FAILURE ("3") is the only other code
 * defined here. Apart from the two constants, every member is a field or a getter/setter that
 * stores and returns values as they are, without checks or copies.
 */
package com.xt.gkoa.common;

import com.xt.gkoa.accessory.entity.AccessoryEntity;
import com.xt.gkoa.accessory.vo.AccessoryVo;
import com.xt.gkoa.fwgl.entity.FwEntity;
import com.xt.gkoa.fwgl.vo.FwVo;
import com.xt.gkoa.grsw.gggl.entity.GgglEntity;
import com.xt.gkoa.grsw.gggl.vo.GgglVo;
import com.xt.gkoa.grsw.jhrc.entity.GrrcEntity;
import com.xt.gkoa.grsw.jhrc.vo.GrrcVo;
import com.xt.gkoa.grsw.nbyj.entity.MailEntity;
import com.xt.gkoa.grsw.nbyj.vo.MailVo;
import com.xt.gkoa.grsw.opinion.entity.OpinionEntity;
import com.xt.gkoa.grsw.zm.entity.ZmEntity;
import com.xt.gkoa.qbgl.entity.QbEntity;
import com.xt.gkoa.qbgl.vo.QbVo;
import com.xt.gkoa.qlgk.gwcc.entity.GwccEntity;
import com.xt.gkoa.qlgk.gwcc.vo.GwccVo;
import com.xt.gkoa.swgl.entity.SwEntity;
import com.xt.gkoa.swgl.vo.SwVo;
import com.xt.gkoa.txl.entity.TxlEntity;
import com.xt.gkoa.txl.vo.TxlVo;
import com.xt.gkoa.wdgl.entity.DirEntity;
import com.xt.gkoa.wdgl.entity.FileEntity;
import com.xt.gkoa.wdgl.vo.FileLableVo;
import com.xt.gkoa.wdgl.vo.FileOpRemarkVo;
import com.xt.gkoa.wdgl.vo.FileVo;
import com.xt.gkoa.zwxx.entity.ZwEntity;
import com.xt.gkoa.zwxx.vo.ZwVo;
import com.dalvatia.core.base.vo.NodeVo;
import com.dalvatia.core.wf.StepNode;
import com.dalvatia.core.wf.TaskNode;
import com.dalvatia.sec.user.entity.UserEntity;

import java.util.ArrayList;

public class WsResult {

	/**
	 * SUCCESS is a compile-time constant, so referring to it before its declaration compiles, and
	 * every new instance starts at "0" even if setResultCode is never called.
	 */
	private String resultCode = SUCCESS;
	/**
	 * Lists are kept by reference, so items the caller adds after calling a setter still show up
	 * in what this result returns.
	 */
	private ArrayList<FwVo> fwList;
	private FwEntity fwEntity;
	private ArrayList<SwVo> swList;
	private SwEntity swEntity;
	private ArrayList<QbVo> qbList;
	private QbEntity qbEntity;
	private ArrayList<ZwVo> zwList;
	private ZwEntity zwEntity;
	private ArrayList<AccessoryVo> accList;
	private AccessoryEntity accessoryEntity;
	private AccessoryVo accessoryVo;
	private ArrayList<GgglVo> ggList;
	private GgglEntity ggglEntity;
	private ArrayList<GrrcEntity> grrcList;
	/**
	 * The next two lists hold the same GrrcVo type and are set separately; nothing here links
	 * their sizes or contents to this one.
	 */
	private ArrayList<GrrcVo> grrcVoList;//我的日程安排的九个框
	private ArrayList<GrrcVo> lastGrrcVoList;
	private ArrayList<GrrcVo> nextGrrcVoList;
	private ArrayList<TxlVo> txlList;
	private TxlEntity txlEntity;
	private ArrayList<ZmEntity> zmList;
	private ZmEntity zmEntity;
	/**
	 * Being a primitive, it reads false when unset, so "not set" and a false result look the same.
	 */
	private boolean trueorfalse;//返回各种判断结果
	private String taskId;
	private String stepId;
	private String stepName;
	private String step;
	private ArrayList<TaskNode> taskNodeList;
	private ArrayList<StepNode> stepNodeList;
	private ArrayList<NodeVo> nodeList;
	/**
	 * With accessors named isCanBack() and setCanBack, JavaBeans tools see a property called
	 * canBack.
	 */
	private boolean isCanBack;
	private ArrayList<MailVo> mailList;
	private MailEntity mailEntity;
	private MailVo mailVo;
	/**
	 * year, month and day are 0 until set, and no range is checked, so any int passes through.
	 */
	private int year;
	private int month;
	private int day;//今天 日
	/**
	 * nowDate is a separate string, and nothing keeps it in step with year, month and day.
	 */
	private String nowDate;
	private String isDone;
	private ArrayList<OpinionEntity> opinionList;
	private int flag;
	/**
	 * The field is one String, not an array, and its accessors gethIds/sethIds keep the lowercase
	 * h.
	 */
	private String hIds;//hIds[]
	private String hNames;//hNames[]
	private UserEntity userEntity;
	private String bmid;//拟办拟在查人表时
	private ArrayList<GwccVo> gwccList;//公文传传各种列表展示
	private GwccEntity gwccEntity;
	private String tempdata;
	private GwccVo gwccVo;
	private ArrayList<String> jtgjList;//拟交领导集合
	/**
	 * As with isCanBack, the accessors isParallel()/setParallel expose a bean property named
	 * parallel.
	 */
	private boolean isParallel;//文件目前是否是并行状态
	private String yjtype;	//一键签报的主文、附件文件类型，以|隔开
	/**
	 * Like the other booleans, yjFlag is false until set.
	 */
	private boolean yjFlag;
	
	public boolean isYjFlag() {
		return yjFlag;
	}
	public void setYjFlag(boolean yjFlag) {
		this.yjFlag = yjFlag;
	}
	//电子文档
	private byte[] fileStream;
	/**
	 * The same array reference is stored and returned, so file bytes are never copied here and
	 * changes through either side are visible to both.
	 */
	public byte[] getFileStream() {
		return fileStream;
	}
	public void setFileStream(byte[] fileStream) {
		this.fileStream = fileStream;
	}
	private FileVo fileVo;
	public FileVo getFileVo() {
		return fileVo;
	}
	public void setFileVo(FileVo fileVo) {
		this.fileVo = fileVo;
	}
	/**
	 * scwdList and the other document fields these accessors use are declared further down; Java
	 * resolves fields regardless of where they are declared.
	 */
	public ArrayList<FileVo> getScwdList() {
		return scwdList;
	}
	public void setScwdList(ArrayList<FileVo> scwdList) {
		this.scwdList = scwdList;
	}
	public ArrayList<FileOpRemarkVo> getOpRemarkList() {
		return opRemarkList;
	}
	public void setOpRemarkList(ArrayList<FileOpRemarkVo> opRemarkList) {
		this.opRemarkList = opRemarkList;
	}
	public ArrayList<FileLableVo> getLableList() {
		return lableList;
	}
	public void setLableList(ArrayList<FileLableVo> lableList) {
		this.lableList = lableList;
	}
	public ArrayList<DirEntity> getDirList() {
		return dirList;
	}
	public void setDirList(ArrayList<DirEntity> dirList) {
		this.dirList = dirList;
	}
	public ArrayList<FileEntity> getFileList() {
		return fileList;
	}
	public void setFileList(ArrayList<FileEntity> fileList) {
		this.fileList = fileList;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getDirId() {
		return dirId;
	}
	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	/**
	 * Plain-string ids sit beside the document lists below; nothing here checks that fileId,
	 * parentId or dirId refer to the entries in those lists.
	 */
	private ArrayList<DirEntity> dirList;
	private ArrayList<FileEntity> fileList;
	private String fileId;
	private String parentId;
	private String dirId;
	private ArrayList<FileLableVo> lableList;
	private ArrayList<FileOpRemarkVo> opRemarkList;
	private ArrayList<FileVo> scwdList;

	/**
	 * Returns the last code set, or SUCCESS if none was.
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * Any string is accepted; the value is not limited to SUCCESS or FAILURE.
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public ArrayList<FwVo> getFwList() {
		return fwList;
	}

	public void setFwList(ArrayList<FwVo> fwList) {
		this.fwList = fwList;
	}

	public FwEntity getFwEntity() {
		return fwEntity;
	}

	public void setFwEntity(FwEntity fwEntity) {
		this.fwEntity = fwEntity;
	}

	public ArrayList<SwVo> getSwList() {
		return swList;
	}

	public void setSwList(ArrayList<SwVo> swList) {
		this.swList = swList;
	}

	public SwEntity getSwEntity() {
		return swEntity;
	}

	public void setSwEntity(SwEntity swEntity) {
		this.swEntity = swEntity;
	}

	public ArrayList<QbVo> getQbList() {
		return qbList;
	}

	public void setQbList(ArrayList<QbVo> qbList) {
		this.qbList = qbList;
	}

	public QbEntity getQbEntity() {
		return qbEntity;
	}

	public void setQbEntity(QbEntity qbEntity) {
		this.qbEntity = qbEntity;
	}

	public ArrayList<ZwVo> getZwList() {
		return zwList;
	}

	public void setZwList(ArrayList<ZwVo> zwList) {
		this.zwList = zwList;
	}

	public ZwEntity getZwEntity() {
		return zwEntity;
	}

	public void setZwEntity(ZwEntity zwEntity) {
		this.zwEntity = zwEntity;
	}

	public ArrayList<AccessoryVo> getAccList() {
		return accList;
	}

	public void setAccList(ArrayList<AccessoryVo> accList) {
		this.accList = accList;
	}

	public AccessoryEntity getAccessoryEntity() {
		return accessoryEntity;
	}

	public void setAccessoryEntity(AccessoryEntity accessoryEntity) {
		this.accessoryEntity = accessoryEntity;
	}

	public ArrayList<GgglVo> getGgList() {
		return ggList;
	}

	public void setGgList(ArrayList<GgglVo> ggList) {
		this.ggList = ggList;
	}

	public GgglEntity getGgglEntity() {
		return ggglEntity;
	}

	public void setGgglEntity(GgglEntity ggglEntity) {
		this.ggglEntity = ggglEntity;
	}

	/**
	 * Read trueorfalse only after the call has set it; until then it returns false.
	 */
	public boolean isTrueorfalse() {
		return trueorfalse;
	}

	public void setTrueorfalse(boolean trueorfalse) {
		this.trueorfalse = trueorfalse;
	}

	public ArrayList<GrrcEntity> getGrrcList() {
		return grrcList;
	}

	public void setGrrcList(ArrayList<GrrcEntity> grrcList) {
		this.grrcList = grrcList;
	}

	public ArrayList<TxlVo> getTxlList() {
		return txlList;
	}

	public void setTxlList(ArrayList<TxlVo> txlList) {
		this.txlList = txlList;
	}

	public TxlEntity getTxlEntity() {
		return txlEntity;
	}

	public void setTxlEntity(TxlEntity txlEntity) {
		this.txlEntity = txlEntity;
	}

	public ArrayList<ZmEntity> getZmList() {
		return zmList;
	}

	public void setZmList(ArrayList<ZmEntity> zmList) {
		this.zmList = zmList;
	}

	public ZmEntity getZmEntity() {
		return zmEntity;
	}

	public void setZmEntity(ZmEntity zmEntity) {
		this.zmEntity = zmEntity;
	}

	/**
	 * The workflow lists, taskNodeList and stepNodeList here and nodeList below, are independent,
	 * and setting one leaves the others null.
	 */
	public ArrayList<TaskNode> getTaskNodeList() {
		return taskNodeList;
	}

	public void setTaskNodeList(ArrayList<TaskNode> taskNodeList) {
		this.taskNodeList = taskNodeList;
	}

	public ArrayList<StepNode> getStepNodeList() {
		return stepNodeList;
	}

	public void setStepNodeList(ArrayList<StepNode> stepNodeList) {
		this.stepNodeList = stepNodeList;
	}

	public ArrayList<MailVo> getMailList() {
		return mailList;
	}

	public void setMailList(ArrayList<MailVo> mailList) {
		this.mailList = mailList;
	}

	public MailEntity getMailEntity() {
		return mailEntity;
	}

	public void setMailEntity(MailEntity mailEntity) {
		this.mailEntity = mailEntity;
	}

	public MailVo getMailVo() {
		return mailVo;
	}

	public void setMailVo(MailVo mailVo) {
		this.mailVo = mailVo;
	}

	public ArrayList<OpinionEntity> getOpinionList() {
		return opinionList;
	}

	public void setOpinionList(ArrayList<OpinionEntity> opinionList) {
		this.opinionList = opinionList;
	}

	public ArrayList<NodeVo> getNodeList() {
		return nodeList;
	}

	public void setNodeList(ArrayList<NodeVo> nodeList) {
		this.nodeList = nodeList;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	/**
	 * Read by tools as the property canBack because of the "is" prefix.
	 */
	public boolean isCanBack() {
		return isCanBack;
	}

	public void setCanBack(boolean isCanBack) {
		this.isCanBack = isCanBack;
	}

	/**
	 * Returns 0 if no month was set, which is outside the usual 1 to 12 range.
	 */
	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getNowDate() {
		return nowDate;
	}

	public void setNowDate(String nowDate) {
		this.nowDate = nowDate;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	/**
	 * Returns the hIds string as it was set, with no splitting into separate ids.
	 */
	public String gethIds() {
		return hIds;
	}

	public void sethIds(String hIds) {
		this.hIds = hIds;
	}

	public String gethNames() {
		return hNames;
	}

	public void sethNames(String hNames) {
		this.hNames = hNames;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	/**
	 * flag is an int that is 0 until set.
	 */
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public ArrayList<GrrcVo> getGrrcVoList() {
		return grrcVoList;
	}

	public void setGrrcVoList(ArrayList<GrrcVo> grrcVoList) {
		this.grrcVoList = grrcVoList;
	}

	public ArrayList<GrrcVo> getLastGrrcVoList() {
		return lastGrrcVoList;
	}

	public void setLastGrrcVoList(ArrayList<GrrcVo> lastGrrcVoList) {
		this.lastGrrcVoList = lastGrrcVoList;
	}

	public ArrayList<GrrcVo> getNextGrrcVoList() {
		return nextGrrcVoList;
	}

	public void setNextGrrcVoList(ArrayList<GrrcVo> nextGrrcVoList) {
		this.nextGrrcVoList = nextGrrcVoList;
	}

	public UserEntity getUserEntity() {
		return userEntity;
	}

	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
	}

	public String getBmid() {
		return bmid;
	}

	public void setBmid(String bmid) {
		this.bmid = bmid;
	}

	public AccessoryVo getAccessoryVo() {
		return accessoryVo;
	}

	public void setAccessoryVo(AccessoryVo accessoryVo) {
		this.accessoryVo = accessoryVo;
	}

	/**
	 * isDone is a String, so it can be null or any text, unlike the boolean flags.
	 */
	public String getIsDone() {
		return isDone;
	}

	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}

	public ArrayList<GwccVo> getGwccList() {
		return gwccList;
	}

	public void setGwccList(ArrayList<GwccVo> gwccList) {
		this.gwccList = gwccList;
	}

	public GwccEntity getGwccEntity() {
		return gwccEntity;
	}

	public void setGwccEntity(GwccEntity gwccEntity) {
		this.gwccEntity = gwccEntity;
	}

	/**
	 * tempdata is an untyped string slot with no format enforced.
	 */
	public String getTempdata() {
		return tempdata;
	}

	public void setTempdata(String tempdata) {
		this.tempdata = tempdata;
	}

	/**
	 * Returns false unless setParallel(true) was called.
	 */
	public boolean isParallel() {
		return isParallel;
	}
	public void setParallel(boolean isParallel) {
		this.isParallel = isParallel;
	}

	public GwccVo getGwccVo() {
		return gwccVo;
	}

	public void setGwccVo(GwccVo gwccVo) {
		this.gwccVo = gwccVo;
	}

	public ArrayList<String> getJtgjList() {
		return jtgjList;
	}

	public void setJtgjList(ArrayList<String> jtgjList) {
		this.jtgjList = jtgjList;
	}


	/**
	 * The value is returned as stored; readers split on "|" themselves to get the main-document
	 * and attachment types.
	 */
	public String getYjtype() {
		return yjtype;
	}
	public void setYjtype(String yjtype) {
		this.yjtype = yjtype;
	}

	/**
	 * Also the initial value of resultCode.
	 */
	public final static String SUCCESS = "0";
	/**
	 * Both codes are Strings, so code that checks a result against them compares with equals.
	 */
	public final static String FAILURE = "3";
}
