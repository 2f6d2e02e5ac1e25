/*
 * Creates one data-permission rule bound to a user and one bound only to a role. It checks their
 * list rows, edits and deletes the role-only rule, and checks the codes offered by the main page.
 */
package com.xt.gkoa.admin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvatia.core.data.entity.DataPerm;

import org.junit.Test;

/**
 * 数据权限：列表（含无用户的按角色规则）、新增编辑、删除
 */
public class DataPermAdminTest extends AdminTestBase {

	@Test
	public void rulesWithOrWithoutAUserAreListedEditedAndDeleted() throws Exception {
		ok("/dataPerm/save", "busskey", "bk-t5-1", "dataType", "fw", "oper", "1", "userId", "402881e44e8a0bfe014e8a19b63e000c", "text1", "拟稿");
		// An empty userId plus roleCode gives a rule without a user, so its list row must show a
		// null userName.
		ok("/dataPerm/save", "busskey", "bk-t5-2", "dataType", "sw", "oper", "1", "userId", "", "roleCode", "科长");
		// rows=10000 asks for one page large enough to include both new rules.
		String list = call(admin, "/dataPerm/list", "rows", "10000");
		assertEquals("综合科科长", read(list, "$.content[?(@.busskey=='bk-t5-1')].userName").get(0));
		assertNull(read(list, "$.content[?(@.busskey=='bk-t5-2')].userName").get(0));
		DataPerm rule = sm().dataPermService().findByBusskey("bk-t5-2").get(0);
		ok("/dataPerm/save", "id", rule.getId(), "busskey", "bk-t5-2", "dataType", "sw", "oper", "2", "roleCode", "科长");
		assertEquals("2", prop(modelOf(admin, "/dataPerm/edit", "id", rule.getId()).get("record"), "oper"));
		ok("/dataPerm/delete", "ids", rule.getId());
		assertEquals(0, sm().dataPermService().findByBusskey("bk-t5-2").size());
		// The ty_sf list on the main page must hold codes "1" then "0", in that order.
		assertEquals(asList("1", "0"), prop(modelOf(admin, "/dataPerm/main").get("ty_sf"), "code"));
	}
}
