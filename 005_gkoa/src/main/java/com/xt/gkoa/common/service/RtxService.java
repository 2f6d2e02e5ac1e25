package com.xt.gkoa.common.service;

import rtx.RTXUtils;

/**
 * 
 * @description:对接RTX接口的JAVA封装类，调用其SDK的API函数
 *
 */
public class RtxService{
	/**
	 * 功能：添加部门
	 * @param deptId 部门ID号
	 * @param DetpInfo 部门信息
	 * @param DeptName 部门名字
	 * @param ParentDeptId 父部门ID号
	 * @return 操作结果，true 表示成功，false表示失败
	 */
	public static boolean addDept(String deptId/*部门ID*/, String DetpInfo, String DeptName/*部门名字*/, String ParentDeptId/*父部门ID*/)
	{
		int r = -1;
		// Only code 0 counts as success. Any other code becomes false and the code itself is
		// dropped, so callers cannot tell failure causes apart.
		r = RTXUtils.addDept(deptId, DetpInfo, DeptName, ParentDeptId);
		if(r==0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 功能：添加用户
	 * @param userName 用户登录名
	 * @param deptID 部门ID
	 * @param chsName 中文名字
	 * @param pwd 用户密码
	 * @return 操作结果，true 表示成功，false表示失败
	 */
	public static boolean addUser(String userName/*登录名*/, String deptID/*部门ID*/, String chsName/*中文名字*/,
			String pwd/*用户密码*/)
	{
		int r = -1;
		r = RTXUtils.addUser(userName, deptID, chsName, pwd);
		if(r==0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 功能：删除部门
	 * @param deptId 部门ID
	 * @param type 删除类型
	 * @return 操作结果，true 表示成功，false表示失败
	 */
	public static boolean deleteDept(String deptId, 
			String type/*操作方式，取值：1:将部门下成员改至根目录下 
			0：将部门成员及子部门成员一起删除*/)
	{
		int r = -1;
		// type is forwarded as given. Values other than "0" and "1" are not checked here.
		r = RTXUtils.deleteDept(deptId, type);
		if(r==0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 功能：删除用户
	 * @param userName 用户登录名
	 * @return 操作结果，true 表示成功，false表示失败
	 */
	public static boolean deleteUser(String userName)
	{
		int r = -1;
		r = RTXUtils.deleteUser(userName);
		if(r==0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 功能：发送短信
	 * @param receiver 手机号码
	 * @param sender 手机号码
	 * @param smsInfo 短信内容
	 * @param autoCut 智能分条
	 * @param noTitle 无前缀
	 * @return 操作结果，true 表示成功，false表示失败
	 */
	public static boolean sendSms(String receiver/*接受人号码*/, 
			String sender, 
			String smsInfo/*短信内容*/, int autoCut/*智能分条*/, int noTitle/*无前缀*/)
	{
		int r = -1;
		// The argument order flips here. This method takes receiver first, but RTXUtils.sendSms
		// takes sender first. Keep the swap, or messages go to the wrong party.
		r = RTXUtils.sendSms(sender, receiver, smsInfo, autoCut, noTitle);
		if(r==0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 功能：发送通知
	 * @param receivers 接收者id
	 * @param title 通知标题
	 * @param msg 通知内容
	 * @param type 通知类型
	 * @param delayTime 延迟消息发送的日期
	 * @return 操作结果，true 表示成功，false表示失败
	 */
	public static boolean sendNotify(String receivers/*接受人*/,String title/*通知标题*/,String msg/*通知内容*/,String type/*通知类型*/,String delayTime/*延迟消息发送的日期*/)
	{
		int r = -1;
		// delayTime is forwarded as a raw string. Its format is whatever RTXUtils accepts.
		r = RTXUtils.sendNotify(receivers, title, msg, type, delayTime);
		if(r==0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 功能：设置用户详细信息
	 * @param userName, 用户登录名
	 * @param ADDRESS, 详细地址
	 * @param AGE, 用户年龄
	 * @param BIRTHDAY, 用户生日
	 * @param BLOODTYPE, 用户血型
	 * @param CITY, 所在城市
	 * @param COLLAGE, 毕业学校
	 * @param CONSTELLATION, 用户星座
	 * @param COUNTRY, 国家|地区
	 * @param FAX, 传真
	 * @param HOMEPAGE, 个人主页
	 * @param MEMO, 备注
	 * @param POSITION, 职位
	 * @param POSTCODE, 邮编
	 * @param PROVINCE, 所在省份
	 * @param STREET, 所在街道
	 * @param PHONE, 电话
	 * @param MOBILE, 手机
	 * @return 操作结果，true 表示成功，false表示失败
	 */
	public static boolean setUserDetailInfo(String userName/*用户登录名*/,
			String ADDRESS/*详细地址*/,
            String AGE/*用户年龄*/,
            String BIRTHDAY/*用户生日*/,
            String BLOODTYPE/*用户血型*/,
            String CITY/*所在城市*/,
            String COLLAGE/*毕业学校*/,
            String CONSTELLATION/*用户星座*/,
            String COUNTRY/*国家|地区*/,
            String FAX/*传真*/,
            String HOMEPAGE/*个人主页*/,
            String MEMO/*备注*/,
            String POSITION/*职位*/,
            String POSTCODE/*邮编*/,
            String PROVINCE/*所在省份*/,
            String STREET/*所在街道*/,
            String PHONE/*电话*/,
            String MOBILE/*手机*/)
	{
		int r = -1;
		// All eighteen arguments are Strings passed by position. The compiler cannot catch two
		// swapped fields, so this order must match RTXUtils exactly.
		r = RTXUtils.setUserDetailInfo(userName, ADDRESS, AGE, BIRTHDAY, BLOODTYPE, CITY, COLLAGE, CONSTELLATION, COUNTRY, FAX, HOMEPAGE, MEMO, POSITION, POSTCODE, PROVINCE, STREET, PHONE, MOBILE);
		if(r==0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 功能：设置用户基本信息
	 * @param userName 用户登录名
	 * @param ChsName 用户真实姓名
	 * @param email 电子邮件
	 * @param gender 性别
	 * @param mobile 手机号码
	 * @param phone 电话号码
	 * @param pwd 密码
	 * @return 操作结果，true 表示成功，false表示失败
	 */
	public static boolean setUserSimpleInfo(String userName/*登录名*/,String ChsName/*姓名*/,String email/*电子邮件*/,String gender/*性别*/,
			String mobile/*手机号码*/, String phone/*电话号码*/, String pwd/*密码*/)
	{
		int r = -1;
		r = RTXUtils.setUserSimpleInfo(userName, ChsName, email, gender, mobile, phone, pwd);
		if(r==0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 功能：设置用户基本信息
	 * @param userName 用户登录名
	 * @param deptID 所属部门ID
	 * @param ChsName 用户真实姓名
	 * @param email 电子邮件
	 * @param gender 性别
	 * @param mobile 手机号码
	 * @param phone 电话号码
	 * @param pwd 密码
	 * @return 操作结果，true 表示成功，false表示失败
	 */
	public static boolean setUserSimpleInfoEx(String userName/*登录名*/, String deptID/*部门编号*/, String ChsName/*姓名*/,
			String email/*电子邮件*/,String gender,/*性别*/
			String mobile, /*手机号码*/
			String phone,/*电话号码*/
			String pwd)/*密码  */
	{
		int r = -1;
		// Differs from setUserSimpleInfo only by the extra deptID after userName.
		r = RTXUtils.setUserSimpleInfoEx(userName, deptID, ChsName, email, gender, mobile, phone, pwd);
		if(r==0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 功能：修改部门信息
	 * @param deptId 部门ID
	 * @param DetpInfo  部门信息
	 * @param DeptName 部门名字
	 * @param ParentDeptId 父部门ID
	 * @return 操作结果，true 表示成功，false表示失败
	 */
	public static boolean setDept(String deptId/*部门ID*/, String DetpInfo, String DeptName/*部门名字*/, String ParentDeptId/*父部门ID*/) 
	{
		int r = -1;
		r = RTXUtils.setDept(deptId, DetpInfo, DeptName, ParentDeptId);
		if(r==0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 功能：判断部门在服务器上是否存在
	 * @param deptId 部门ID号
	 * @return 是否存在
	 */
	public static boolean deptIsExist(String deptId)
	{
		// The boolean is returned directly, with no result-code mapping.
		return RTXUtils.deptIsExist(deptId);
	}
	/**
	 * 功能：判断用户在服务器上是否存在
	 * @param username 用户登陆名
	 * @return 是否存在
	 */
	public static boolean userIsExist(String username/*用户登陆名*/)
	{
		return RTXUtils.userIsExist(username);
	}
	/**
	 * 功能：查询指定部门直属的子部门列表
	 * @param pdeptId 父部门ID
	 * @return 子部门id数组
	 */
	public static String[] getChildDepts(String pdeptId)
	{
		String[] depts = null;
		// The null set above is always overwritten. The array comes back exactly as RTXUtils gives
		// it, with no null or empty handling here.
		depts = RTXUtils.getChildDepts(pdeptId);
		return depts;
	}
	/**
	 * 功能：获取部门名称
	 * @param deptID 部门ID
	 * @return  部门名称
	 */
	public static String getDeptName(String deptID)
	{
		String DeptName="";
		// The "" set above is always overwritten, so it is not a fallback value.
		DeptName = RTXUtils.getDeptName(deptID);
		return DeptName;
	}
	/**
	 * 功能：获取部门下用户的登录名称
	 * @param deptId 部门ID
	 * @return 用户名称数组 
	 */
	public static String[] getDeptUsers(String deptId)
	{
		String[] users = null;
		users = RTXUtils.getDeptUsers(deptId);
		return users;
	}
	/**
	 * 功能：获取在线用户返回的sessionkey
	 * @param username 用户登陆名
	 * @return 在线用户返回的sessionkey
	 */
	public static String getSessionKey(String username)
	{
		String szKey="";
		szKey = RTXUtils.getSessionKey(username);
		return szKey;
	}
	/**
	 * 功能：将 QQ User 转换为 RTX UserName
	 * @param uin QQ User
	 * @return RTX UserName,如果返回空字符串表示转换失败
	 */
	public static String uinToUserName(String uin/*QQ User*/)
	{
		String userName=null;
		// The null set above is always overwritten by the RTXUtils result.
		userName = RTXUtils.uinToUserName(uin);
		return userName;
	}
	/**
	 * 功能：获取用户详细信息
	 * @param userName 用户登录名
	 * @return 用户详细信息  <br>
	 * ADDRESS 详细地址<br>
	 * AGE 用户年龄 <br>
	 * BIRTHDAY 用户生日<br>
	 * BLOODTYPE 用户血型<br>
	 * CITY 所在城市、<br>
	 * COLLAGE 毕业学校 <br>
	 * CONSTELLATION 用户星座<br>
	 * COUNTRY 国家|地区<br>
	 * FAX 传真<br>
	 * HOMEPAGE 个人主页<br>
	 * MEMO 备注<br>
	 * POSITION 职位 <br>   
	 * POSTCODE 邮编<br>
	 * PROVINCE 所在省份 <br>
	 * STREET 所在街道<br>
	 * PHONE 电话<br>
	 * MOBILE 手机<br>
	 */
	public static String[][] getUserDetailInfo(String userName)
	{
		String[][] info = null;
		// Rows are returned raw, not mapped to the named fields listed above.
		info = RTXUtils.getUserDetailInfo(userName);
		return info;
	}
	/**
	 * 功能：获取用户的基本信息
	 * @param userName 用户登陆名
	 * @return 用户的基本信息
	 */
	public static String[][] getUserSimpleInfo(String userName)
	{
		String[][] info = null;
		info = RTXUtils.getUserSimpleInfo(userName);
		return info;
	}
	/**
	 * 功能：获取用户的在线状态
	 * @param userName 用户登陆名
	 * @return 返回在线状态值 <br>
	 * 1  #在线 <br>
	 * 2  #离开<br>
	 * 3  #忙碌<br>
	 * 100#离线
	 */
	public static int queryUserState(String userName)
	{
		int iState = -1;
		// The -1 set above is always overwritten. State codes pass through unchanged.
		iState = RTXUtils.queryUserState(userName);
		return iState;
	}
}
