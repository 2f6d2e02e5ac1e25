/*
 * Checks incoming document rules that span several steps: parallel handling rejoining at the
 * leader, sending back to registration, one opinion per handler, per-user search state, and
 * archiving. Archiving is verified outside the application by reading the wscl_sw table over JDBC
 * at the URL in the lams.url system property, matching rows whose qwbs column contains the record
 * id.
 */
package com.xt.gkoa.sw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.dalvatia.core.wf.WorkItem;
import com.xt.gkoa.swgl.entity.SwEntity;
import com.xt.gkoa.swgl.service.SwService;
import com.xt.gkoa.swgl.vo.SwVo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * 收文规则：领导批示分出的并行办理全部结束后回到领导；退回到登记；批量归档到档案系统（每个文件一个当天流水号）
 */
public class SwRulesTest extends SwTestSupport {

	@Autowired
	private SwService swService;

	@Test
	public void whenBothHandlersOfTheParallelRoundCloseItReturnsToTheLeader() throws Exception {
		String t = "sw9-并行";
		MockHttpSession s = signIn("ywky");
		String id = register(s, t);
		submit(s, id, "", "ldps", TZ);
		submit(signIn("tz"), id, "请办理", "bl", YWKKZ + "," + CWKKZ);
		// The leader's split creates two parallel work items, one per handler.
		List<WorkItem> bl = tasks(id);
		assertTrue(bl.size() == 2 && bl.get(0).isParallel() && bl.get(1).isParallel());
		last(signIn("ywkkz"), id, "已办", "js");
		// Closing one branch leaves the other open; meanwhile the leader sees the document as
		// being handled but has nothing pending.
		assertEquals(1, tasks(id).size());
		assertEquals("办理", status(signIn("tz"), "sysw", t));
		assertNull(status(signIn("tz"), "dbsw", t));
		last(signIn("cwkkz"), id, "已办", "js");
		// When the last branch closes, the one remaining work item is the leader's instruction
		// step assigned to TZ.
		WorkItem back = tasks(id).get(0);
		assertEquals("领导批示", back.getStepName());
		assertEquals(TZ, back.getAssignee());
		assertEquals("领导批示", status(signIn("tz"), "dbsw", t));
	}

	@Test
	public void aReturnedDocumentIsPendingAgainAtRegistration() throws Exception {
		String t = "sw9-退回";
		MockHttpSession s = signIn("ywky");
		String id = register(s, t);
		submit(s, id, "", "nb", ZHKKZ);
		MockHttpSession k = signIn("zhkkz");
		// The send-back to dj returns the task to the registrar, and the reviewer now finds the
		// document only in their handled list.
		mvc.perform(post("/dbsw/back").session(k).param("id", id).param("opStr", "请补充原文").param("step", "dj")
				.param("usersStr", YWKY)).andExpect(jsonPath("$.success").value(true));
		assertNull(status(k, "dbsw", t));
		assertEquals("登记", status(k, "ybsw", t));
		assertEquals("登记", status(s, "dbsw", t));
		// The history entry at index 1 records the send-back as its result.
		assertEquals("退回", wfClient.queryHistoryWorkItemInfo(id).get(1).getHandleResult());
	}

	@Test
	public void archivingWritesEveryFileWithTheNextSerialOfTheDay() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = register(s, "sw9-归档");
		upload(s, "/dbsw/saveFile", id, "原文.txt");
		upload(s, "/dbsw/saveFjFile", id, "附件.txt");
		// Archiving by business key sets isgd to 1 and writes one archive row per file.
		mvc.perform(post("/dbsw/gd").session(s).param("businesskeys", id)).andExpect(jsonPath("$.success").value(true));
		assertEquals("1", swService.findOne(id).getIsgd());
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(System.getProperty("lams.url"), "dba", "");
				PreparedStatement ps = c.prepareStatement("select bz, lsh, tm, swh from wscl_sw where qwbs like ? order by lsh")) {
			ps.setString(1, "%" + id + "%");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				assertEquals("sw9-归档", rs.getString(3));
				// Each row carries the title and the registration number without its first five
				// characters.
				assertEquals(swService.findOne(id).getSwnum().substring(5), rs.getString(4));
				rows.add(rs.getString(1) + " " + rs.getString(2));
			}
		}
		assertEquals(2, rows.size());
		// Ordered by lsh, the original comes first numbered 1 and the attachment second numbered
		// 2.
		assertTrue(rows.get(0).startsWith("收文原文-1 S"));
		// The last three characters of the first serial are read as a number; the attachment's
		// serial must end with the next one padded to three digits, so 041 is followed by 042.
		int n = Integer.parseInt(rows.get(0).substring(rows.get(0).length() - 3));
		assertTrue(rows.get(1).startsWith("收文附件-2 S") && rows.get(1).endsWith(String.format("%03d", n + 1)));
	}

	@Test
	public void aHandlersOpinionIsWrittenOnceWhateverRolesTheyHold() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = register(s, "sw9-意见一次");
		submit(s, id, "", "ldps", TZ);
		submit(signIn("tz"), id, "请办理", "bl", ZHKKZ);
		last(signIn("zhkkz"), id, "综合科已办", "js");
		SwEntity sw = swService.findOne(id);
		// split with limit -1 keeps trailing empty pieces, so text holding the phrase once gives
		// exactly 2 parts even when it ends with it, and a repeat would give 3; blopinion stays
		// null because the opinion goes only to bmopinion.
		assertEquals(sw.getBmopinion(), 2, sw.getBmopinion().split("综合科已办", -1).length);
		assertNull(sw.getBlopinion());
	}

	@Test
	public void oneUsersSearchIsNotAppliedToAnotherUsersList() throws Exception {
		MockHttpSession a = signIn("ywky");
		register(a, "sw9-各自查询");
		// One user's search runs on each list, then another user's fresh list page must show no
		// title in its search form.
		for (String m : new String[] { "ybsw", "sysw", "allsw" }) {
			status(a, m, "sw9-各自查询");
			SwVo sw = model(get("/" + m + "/main").session(signIn("zhky")), "sw");
			assertNull(m, sw.getTitle());
		}
	}

	@Test
	public void anUnreadablePdfIsNotArchivedWithAPageCountOfMinusOne() throws Exception {
		MockHttpSession s = signIn("ywky");
		String id = register(s, "sw9-坏PDF");
		upload(s, "/dbsw/saveFile", id, "原文.pdf");
		// An original that is not a readable PDF makes archiving fail with the page-count message
		// and write no archive row.
		mvc.perform(post("/dbsw/gd").session(s).param("businesskeys", id))
				.andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("获取PDF文档页数异常！"));
		try (Connection c = DriverManager.getConnection(System.getProperty("lams.url"), "dba", "");
				PreparedStatement ps = c.prepareStatement("select count(*) from wscl_sw where qwbs like ?")) {
			ps.setString(1, "%" + id + "%");
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
