package com.xt.gkoa.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xt.gkoa.common.BaseWebCtl;

import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;

/**
 * 全部服务在启动时发布；UserService：移动端登录、用户的建立/改密码/删除/查询
 */
public class UserWsTest extends AbstractWsTest {

	@Test
	public void allFifteenServicesPublishTheirWsdl() throws Exception {
		for (String s : new String[] { "Common", "Fj", "Fw", "Gg", "Gwcc", "Jhrc", "Qb", "Sw", "Txl", "User", "Wdgl", "Wf",
				"Yj", "Ysfw", "Zw" }) {
			String wsdl = read(url(s + "Service?wsdl").openStream());
			assertTrue(s, wsdl.contains("name=\"" + s + "Service\"") && wsdl.contains(s + "ServicesPort"));
		}
	}

	@Test
	public void loginGivesTheDepartmentOnlyForTheRightPassword() throws Exception {
		String ok = soap("User", "login", "zhkkz", "123456");
		assertEquals("0", first(ok, "resultCode"));
		assertEquals("02", first(ok, "bmid"));
		assertEquals("402881e44e8a0bfe014e8a19b63e000c", first(ok, "id"));
		String wrong = soap("User", "login", "zhkkz", "12345");
		assertEquals("", first(wrong, "bmid"));
		assertNull(first(wrong, "id"));
		assertNull(first(wrong, "password"));
	}

	@Test
	public void createChangePasswordAndDeleteAUser() throws Exception {
		String uname = "ws" + Long.toString(System.nanoTime(), 36);
		assertEquals("0", first(soap("User", "queryUser", uname), "return"));
		assertEquals("1", first(soap("User", "createUser", uname, "移动用户", des("123456")), "return"));
		assertEquals("0-用户已存在", first(soap("User", "createUser", uname, "移动用户", des("123456")), "return"));
		assertEquals("1", first(soap("User", "queryUser", uname), "return"));
		signIn(uname);

		assertEquals("1", first(soap("User", "changePassword", uname, des("654321")), "return"));
		assertEquals(BaseWebCtl.SHA256Encrypt("654321"), first(soap("User", "login", uname, "654321"), "password"));
		assertTrue(first(soap("User", "changePassword", uname, "abcd"), "return").startsWith("0-"));

		assertEquals("1", first(soap("User", "deleteUser", uname), "return"));
		assertEquals("0", first(soap("User", "queryUser", uname), "return"));
		assertEquals("0-用户不存在", first(soap("User", "deleteUser", uname), "return"));
	}

	/** 对方系统传来的口令：DES（密钥为des.key设置）后的十六进制 */
	private String des(String plain) throws Exception {
		Properties p = new Properties();
		p.load(getClass().getResourceAsStream("/spring/application.properties"));
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(p.getProperty("des.key").getBytes("UTF-8"))));
		StringBuilder hex = new StringBuilder();
		for (byte b : c.doFinal(plain.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
