/*
 * Provides a SOAP user service. The login operation checks a password against the stored hash,
 * while createUser, changePassword, deleteUser and queryUser manage accounts through SecurityMgr's
 * user service. Passwords are stored and compared as BaseWebCtl.SHA256Encrypt output. Login hashes
 * the plain value it receives, whereas create and change first pass the incoming value through
 * Des.decrypt. The account methods return plain strings: "1" on success, and "0" or "0-" followed
 * by a message otherwise.
 */
package com.xt.gkoa.common.webservices;

import com.liandi.encrypt.Des;
import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.WsResult;
import com.xt.gkoa.userbm.entity.UserBmEntity;
import com.xt.gkoa.userbm.service.UserBmService;
import com.dalvatia.core.support.SecurityMgr;
import com.dalvatia.core.user.entity.User;
import com.dalvatia.sec.user.entity.UserEntity;

import java.util.List;

import javax.jws.WebService;

import org.springframework.beans.factory.annotation.Autowired;

@WebService(targetNamespace = "http://webservices.common.gkoa.xt.com/", portName = "UserServicesPort", serviceName = "UserService")
public class UserWebService extends BaseWebCtl {

	@Autowired
	private SecurityMgr securityMgr;

	@Autowired
	private UserBmService userBmService;

	/**
	 * 登录操作
	 * 
	 * @param username
	 *            用户名
	 * @param pwd
	 *            密码
	 * @return
	 */
	public WsResult login(String username, String pwd) {
		WsResult ws = new WsResult();
		try {
			// A wrong password and an unknown user give the same result: an empty bmid and no user
			// entity. On success, bmid comes from the first UserBmEntity for the user name, or is
			// empty if there is none.
			pwd = SHA256Encrypt(pwd);
			UserEntity user = (UserEntity) securityMgr.userService().findByUname(username);
			if (user != null) {
				if (pwd.equals(user.getPassword())) {
					List<UserBmEntity> userBmList = userBmService.queryByUname(user.getUname());
					if (userBmList != null && userBmList.size() > 0) {
						ws.setBmid(String.valueOf(userBmList.get(0).getBmid()));
					} else {
						ws.setBmid("");
					}
					ws.setUserEntity(user);
				} else {
					ws.setBmid("");
				}
			} else {
				ws.setBmid("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ws.setResultCode("3");
		}

		return ws;
	}

	/**
	 * 创建一个用户
	 * 
	 * @param userCode
	 *            用户名
	 * @param userName
	 *            姓名
	 * @param password
	 *            密码
	 * @return<br>
	 *             1:成功 0-用户已存在 0-**** :其他失败信息
	 */
	public String createUser(String userCode, String userName, String password) {
		String str = "";
		try {
			User user = securityMgr.userService().findByUname(userCode);
			if (user != null) {
				str = "0-用户已存在";
			} else {
				// New accounts are created valid and attached to a fixed organization id and name.
				// After the save, they receive one fixed role, which is bound through
				// entity.getId().
				UserEntity entity = new UserEntity();
				entity.setUname(userCode);
				entity.setName(userName);
				// 密码解密
				String psw = Des.decrypt(password);
				// 密码加密
				String psw2 = BaseWebCtl.SHA256Encrypt(psw);
				entity.setPassword(psw2);
				entity.setValid(true);
				entity.setOrg("402881fa4ba61e00014ba61e4a290020");
				entity.setOrgName("系统管理员");
				securityMgr.userService().save(entity);

				// 为用户绑定角色
				String[] rids = { "40289e0e4bc88d8d014bc894f0ae0005" };
				securityMgr.userService().saveUserRoles(entity.getId(), rids);

				str = "1";
			}
		} catch (Exception e) {
			// Any exception becomes "0-" followed by its message, which keeps the same prefix as
			// the "user exists" case.
			str = "0-" + e.getMessage();
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * 修改用户操作
	 * 
	 * @param userCode
	 *            用户名
	 * @param password
	 *            密码
	 * @return<br>
	 *             1:成功 0-用户不存在 0-**** :其他失败信息
	 */
	public String changePassword(String userCode, String password) {
		String str = "";
		try {
			User user = securityMgr.userService().findByUname(userCode);
			if (user == null) {
				str = "0-用户不存在";
			} else {
				// 密码解密
				String psw = Des.decrypt(password);
				// 密码加密
				String psw2 = BaseWebCtl.SHA256Encrypt(psw);
				user.setPassword(psw2);
				securityMgr.userService().save(user);
				str = "1";
			}
		} catch (Exception e) {
			str = "0-" + e.getMessage();
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * 删除用户操作(逻辑)
	 * 
	 * @param userCode
	 *            用户名
	 * @return<br>
	 *             1:成功 0-用户不存在 0-**** :其他失败信息
	 */
	public String deleteUser(String userCode) {
		String str = "";
		try {
			User user = securityMgr.userService().findByUname(userCode);
			if (user == null) {
				str = "0-用户不存在";
			} else {
				// Deletion only marks the account invalid and saves it, so the record itself
				// remains.
				user.setValid(false);
				securityMgr.userService().save(user);
				str = "1";
			}
		} catch (Exception e) {
			str = "0-" + e.getMessage();
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * 查询用户操作
	 * 
	 * @param userCode
	 *            用户名
	 * @return<br>
	 *             1:存在 0:不存在 0-**** :其他失败信息
	 */
	public String queryUser(String userCode) {
		String str = "";
		try {
			// A lookup failure is reported as "0-" with the message, which is distinct from the
			// bare "0" returned for a missing user.
			User user = securityMgr.userService().findByUname(userCode);
			if (user == null) {
				str = "0";
			} else {
				str = "1";
			}
		} catch (Exception e) {
			str = "0-" + e.getMessage();
			e.printStackTrace();
		}

		return str;
	}

}
