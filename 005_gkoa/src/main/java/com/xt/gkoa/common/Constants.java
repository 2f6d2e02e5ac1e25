/*
 * Shared codes for the application: attachment type keys, workflow process keys, task-state
 * numbers, global code-set keys, file lock states, operation and result labels, and message
 * category keys. Several keys share a value with another group: the attachment type "fw" equals
 * the process key "fw", and the same holds for sw, qb, zw, ndys, jsta and gbpxfj. A plain string
 * compare cannot tell which constant was meant. The non-final fields from ROOT_DIR on can be
 * reassigned. GlobalData.initProperties passes some of their names to Utils.setField at startup,
 * so those hold configured values only after the servlet context has been initialized.
 */
package com.xt.gkoa.common;

public class Constants {

    /** 发文分文类型 */
    public static final String FJLX_FW = "fw";
    /** 收文分文类型 */
    public static final String FJLX_SW = "sw";
    /** 收文结果附件 */
    public static final String FJLX_SWFJ = "swfj";
    /** 内部意见类型 */
    public static final String FJLX_NBYJ = "nbyj";
    /** 个人信息 */
    public static final String FJLX_GRXX = "grxx";
    /** 签报 */
    public static final String FJLX_QB = "qb";

    /** 专委 发文分文类型 */
    public static final String FJLX_FWZW = "fwzw";
    /** 专委 收文分文类型 */
    public static final String FJLX_SWZW = "swzw";
    /** 专委 签报 */
    public static final String FJLX_QBZW = "qbzw";
    /** 党委常委、党委委员集体谈话附件 */
    public static final String FJLX_JSTAZW = "jstazw";

    /** 专委 内部意见 */
    public static final String FJLX_ZW = "zw";
    /**
     * Attachment type key with no label of its own; its value differs from FJLX_ZW.
     */
    public static final String FJLX_ZWZW = "zwzw";

    /** 年度预算 **/
    public static final String FJLX_NDYS = "ndys";
    /** 公备平行附件*/
    public static final String FJLX_GBPXFJ = "gbpxfj";
    
    /** 集体谈话 */
    public static final String FJLX_JSTA = "jsta";

    /** 开启的流程 */

    /** 协发件办理 */
    public static final String PROCESS_KEY_XFJBL = "xfjbl";
    /** 发文拟稿（团办（招助）） */
    public static final String PROCESS_KEY_FW = "fw";
    /** 国开项目管理 */
    public static final String PROCESS_KEY_GKXMGL = "gkxmgl";
    /** 收文分发(公文拟办，团办（招助）) **/
    public static final String PROCESS_KEY_SW = "sw";
    /** 签报 **/
    public static final String PROCESS_KEY_QB = "qb";
    /** 专委会文 **/
    public static final String PROCESS_KEY_ZW = "zw";
    /** 公备选拔 */
    public static final String PROCESS_KEY_GBXB = "gbxb";
    /** 公备平行 */
    public static final String PROCESS_KEY_GBPXFJ = "gbpxfj";
    /** 一张表格 **/
    public static final String PROCESS_KEY_YGCG = "ygcg";
    /** 意识形态 */
    public static final String PROCESS_KEY_YSZX = "yszx";
    /** 年度预算 */
    public static final String PROCESS_KEY_NDYS = "ndys";
    /** 制度书规 */
    public static final String PROCESS_KEY_ZCSG = "zcsg";
    /** 公共公式 */
    public static final String PROCESS_KEY_GGGL = "gggl";
    /** 国外差出 */
    public static final String PROCESS_KEY_GWCC = "gwcc";
    /** 集体谈话 */
    public static final String PROCESS_KEY_JSTA = "jsta";

    /**
     * State numbers are ints, unlike the string status codes further down.
     */
    public static final int STATE_TODO = 1;
    public static final int STATE_DO = 2;
    /**
     * STATE_ALL takes 0, so it stays apart from the two concrete states 1 and 2.
     */
    public static final int STATE_ALL = 0;

    // 全局编码
    /** 党委 */
    public static final String GLOBAL_CODE_DW = "DW";
    /** 密级 */
    public static final String GLOBAL_CODE_MJ = "MJ";
    /** 专委分类 */
    public static final String GLOBAL_CODE_ZCFL = "ZCFL";
    /** 流程对应应用ID */
    public static final String GLOBAL_CODE_AGENTID = "AGENTID";
    /** 督办类型 */
    public static final String GLOBAL_CODE_DBLX = "dblx";
    /** 密码 */
    public static final String GLOBAL_CODE_MM = "mm";
    /** 是否公开 */
    public static final String GLOBAL_CODE_SFGK = "SFGK";
    /** 接通归集 */
    public static final String GLOBAL_CODE_JTGJ = "JTGJ";

    // 状态
    public static final String STATUS_PREPARE = "prepare";
    public static final String STATUS_READY = "ready";

    /**
     * Yes/no flags encoded as "1"/"0". YES and NO below use "Y"/"N", so the two pairs are not
     * interchangeable when comparing stored values.
     */
    public static final String LABLE_YES = "1";
    public static final String LABLE_NO = "0";
    
    //文件锁定状态
    public static final String STATUS_JC = "1";//用户锁定
    /**
     * Lock-event codes "1" to "4" form their own domain. STATUS_JC is "1" here, while
     * FILE_STATE_JC below is "0".
     */
    public static final String STATUS_QXJC = "2";//用户取消锁定
    public static final String STATUS_JR = "3";//进入流程
    public static final String STATUS_QXJR = "4";//取消流程
    
    /**
     * File state flags; a locked file is "0" and a normal one is "1".
     */
    public static final String FILE_STATE_NORMAL = "1";
    public static final String FILE_STATE_JC = "0";

    
    
    
    

    /**
     * Display labels for file operations, text rather than codes.
     */
    public static final String FILE_OP_JC = "锁定";
    public static final String FILE_OP_QXJC = "取消锁定";
    public static final String FILE_OP_JR = "提交更新";
    
    /**
     * Review outcome labels, also stored as display text.
     */
    public static final String RESULT_PASS = "通过";
    public static final String RESULT_BACK = "退回";
    

    /**
     * Empty until GlobalData.initProperties reads uploadLocation. InitServlet.initDir then creates
     * this directory if it is absent.
     */
    public static String ROOT_DIR = "";
    public static String ROOT_INDEXDIR = "";
    public static String HIS_DIR = "";
    /**
     * Filled from the proversion property.
     */
    public static String NEW_VERSION = "";

    /**
     * Filled from tmpFileLocation.
     */
    public static String TMPFILE_DIR = "";

    /**
     * Filled from tempDownload. GlobalData passes this exact field name as text, so a rename must
     * be matched there.
     */
    public static String TMEP_DOWNLOAD = "";

    /**
     * Filled from serverUrl; stays empty if that key is missing or blank.
     */
    public static String SERVER_URL = "";

    /**
     * The TYPE_ values are mutable statics, but no shown code assigns them at startup.
     */
    public static String TYPE_LX = "SXLB";

    public static String TYPE_YSZX = "yszx";

    public static String TYPE_GKXMGL = "gkxmgl";

    public static String TYPE_GDZCGL = "gdzcgl";

    public static String TYPE_NDYS = "ndys";
    
    public static String TYPE_YGCG = "ygcg";
    
    public static String TYPE_GBZGJYPX = "gbzgjypx";
    
    public static String TYPE_GBXBRY = "gbxbry";
    
    public static String TYPE_GGGL = "gggl";
	
    /**
     * Reminder status as strings: "2" is done and "1" is not done, the same numbers as STATE_DO
     * and STATE_TODO but a different type.
     */
    public static String BLTX_STATUS_DONE = "2";
	
    public static String BLTX_STATUS_NOTDONE = "1";
    
    /**
     * Yes/no encoded as "Y"/"N".
     */
    public static String YES = "Y";
    
    public static String NO = "N";
    
    //--------------【企业微信推送平台】--------------
    
    //企业ID corpid
    public static String CORPID = "YOUR_CORP_ID";
    
    //微信发送消息地址及端口号
    public static String WEIXIN_IP = "";
    /**
     * Kept as a string even though it is a port; filled from weixin.port.
     */
    public static String WEIXIN_PORT = "";
    
    //应用的密码 secret
    public static String SECRET = "YOUR_SECRET";

    /**
     * Message category keys; YOUJIAN maps to "email", not to its own name.
     */
    public static String GRRC = "grrc";
    public static String FAWEN = "fawen";        //发文
    public static String SHOUWEN = "shouwen";       //收文
    public static String QIANBAO = "qianbao";       //签报
    public static String ZHENGWU = "zhengwu";
    public static String YOUJIAN = "email";        //邮件

    //接口地址
    public static String SEND_MSG_URL = "https://qyapi.weixin.qq.com/cgi-bin/";

    // 获取用户 URL
    public static String GET_USER_URL = "https://qyapi.weixin.qq.com/cgi-bin/user/get";

}
