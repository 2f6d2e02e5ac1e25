/*
 * Runs dictionary administration end to end. A dictionary is created under root "00" and items are
 * added under it. The items are edited, then browsed through the main, view and tree pages, and
 * the dictionary is deleted. The code service must afterwards find no items, nor items of items.
 */
package com.xt.gkoa.admin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.dalvatia.core.code.entity.Code;

import org.junit.Test;

/**
 * 数据字典：字典和字典项的新增编辑、浏览、删除
 */
public class CodeAdminTest extends AdminTestBase {

	@Test
	public void aDictionaryAndItsItemsAreBrowsedEditedAndDeletedTogether() throws Exception {
		// A code saved under root "00" is a dictionary and is stored as a non-leaf; codes saved
		// under it come back as leaves.
		ok("/code/save", "pid", "00", "pcode", "00", "code", "C5A", "text", "字典C5", "sortno", "40");
		Code dict = sm().codeService().findByCode("C5A");
		assertFalse(dict.getLeaf());
		// The trailing % acts as a wildcard on the name, and the result must hold only C5A.
		assertEquals(asList("C5A"), prop(modelOf(admin, "/code/main", "pname", "字典C%").get("list"), "code"));
		assertEquals("C5A", prop(modelOf(admin, "/code/add", "pid", dict.getId()).get("codeEntity"), "pcode"));
		ok("/code/save", "pid", dict.getId(), "pcode", "C5A", "code", "1", "text", "项一", "sortno", "1");
		ok("/code/save", "pid", dict.getId(), "pcode", "C5A", "code", "2", "text", "项二", "sortno", "2");
		// The later assertions hold only if index 1 is the item with sortno 2, i.e. 项二.
		Code item = sm().codeService().findByPcode("C5A").get(1);
		assertTrue(item.getLeaf());
		// The edit sends only id, code, text and sortno; pid and pcode must be kept from the
		// stored item.
		ok("/code/save", "id", item.getId(), "code", "2", "text", "项二改", "sortno", "2");
		assertEquals(asList("项一", "项二改"), prop(modelOf(admin, "/code/view", "id", dict.getId()).get("list"), "text"));
		assertEquals(asList("项一", "项二改"), read(call(admin, "/code/tree", "id", dict.getId()), "$[*].text"));
		ok("/code/delete", "ids", dict.getId());
		assertEquals(0, sm().codeService().findByPcode("C5A").size());
	}

	@Test
	public void anItemWithoutParentIsRefused() throws Exception {
		// A save without pid is answered with success false rather than an error page.
		mvc.perform(get("/code/save").session(admin).param("code", "x").param("text", "x")).andExpect(jsonPath("$.success").value(false));
	}

	@Test
	public void deletingADictionaryTakesTheItemsOfItsItemsToo() throws Exception {
		ok("/code/save", "pid", "00", "pcode", "00", "code", "C5N", "text", "字典C5N", "sortno", "41");
		Code dict = sm().codeService().findByCode("C5N");
		ok("/code/save", "pid", dict.getId(), "pcode", "C5N", "code", "C5N1", "text", "项一", "sortno", "1");
		Code item = sm().codeService().findByCode("C5N1");
		ok("/code/save", "pid", item.getId(), "pcode", "C5N1", "code", "C5N11", "text", "子项", "sortno", "1");
		ok("/code/delete", "ids", dict.getId());
		// Deleting the dictionary must also remove C5N11, two levels below it.
		assertEquals(0, sm().codeService().findByPcode("C5N1").size());
	}

}
