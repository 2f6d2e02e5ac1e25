/*
 * Integration test that seeds the system-parameter table and then checks which rows the webContext
 * bean copies into SystemParam.
 */
package com.dalvatia.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dalvatia.core.utils.SystemParam;

import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * webContext创建时把有效的系统参数写入SystemParam
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:web-test.xml")
public class XtWebConfigurationTest {

	@Autowired
	private ApplicationContext context;

	@Autowired
	private DataSource dataSource;

	@Test
	public void webContextLoadsValidSystemParams() {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		String sql = "insert into t_dalvatia_sysparam(id,key,value,clazz,valid) values(?,?,?,?,?)";
		// Rows with a null class, the SystemParam class or an empty class are expected to load
		// when valid is Y; the row flagged N and the row naming another class are expected to be
		// ignored.
		jdbc.update(sql, "p1", "appName", "gkoa", null, "Y");
		jdbc.update(sql, "p2", "defaultPwd", "888888", "com.dalvatia.core.utils.SystemParam", "Y");
		jdbc.update(sql, "p3", "saveBizLog", "true", "", "N");
		jdbc.update(sql, "p4", "unitName", "本单位", "", "Y");
		jdbc.update(sql, "p5", "other", "x", "com.example.Other", "Y");

		// The assertions rely on this lookup loading the rows inserted above, so the inserts come
		// first.
		context.getBean("webContext");

		assertEquals("gkoa", SystemParam.getAppName());
		assertEquals("888888", SystemParam.getDefaultPwd());
		// False because the saveBizLog row is marked invalid.
		assertFalse(SystemParam.isSaveBizLog());
		assertEquals("本单位", SystemParam.get("unitName"));
		// Null because that row names a class other than SystemParam.
		assertNull(SystemParam.get("other"));
	}
}
