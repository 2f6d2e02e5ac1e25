/*
 * Tests personal schedule entries through /jhrc. save creates an entry for a year, month and day,
 * or edits one when given its id. add (read by day) returns one day's entries, push builds the
 * month grid and list returns reminders near today. Status "0" entries carry a remind time and
 * status "1" entries don't. Fixed dates in 2027 keep the calendar checks independent of today,
 * while the reminder test counts from the current date.
 */
package com.xt.gkoa.grsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.xt.gkoa.AbstractWebTest;
import com.xt.gkoa.grsw.jhrc.entity.DayStatus;
import com.xt.gkoa.grsw.jhrc.entity.GrrcEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 个人日程：月历、某天的日程、增删改和提醒时间窗口
 */
public class ScheduleTest extends AbstractWebTest {

	@Test
	@SuppressWarnings("unchecked")
	public void theMonthCalendarStartsOnSundayWithTheDaysAroundItAndMarksDaysWithEntries() throws Exception {
		MockHttpSession s = signIn("zhkfkz");
		// An entry on 29 January must mark that cell in the grid below.
		save(s, 2027, 1, 29, "", "c" + UUID.randomUUID(), "08:00:00", "0");
		// With flag -1 the month 2 request moves to the previous month, so the model's month is 1.
		Map<String, Object> model = mvc.perform(get("/jhrc/push").session(s).param("year", "2027").param("month", "2")
				.param("flag", "-1")).andReturn().getModelAndView().getModel();
		assertEquals(1, model.get("month"));
		Map<String, List<DayStatus>> days = (Map<String, List<DayStatus>>) model.get("dayList");
		// 2027年1月1日是星期五
		assertEquals("[27-1, 28-1, 29-1, 30-1, 31-1, 1+1, 2+1]", row(days.get("a0")));
		// Row a0 runs 27–31 December (-1) then 1–2 January (+1); the last row a5 starts at 31
		// January and ends with 1–6 February flagged as next month (+0).
		assertEquals("[31+1, 1+0, 2+0, 3+0, 4+0, 5+0, 6+0]", row(days.get("a5")));
		// Row a4 spans 24–30 January from Sunday, so index 5 is the 29th with the saved entry and
		// index 4, the 28th, has none.
		assertTrue(days.get("a4").get(5).isHave_blog());
		assertEquals(false, days.get("a4").get(4).isHave_blog());
	}

	@Test
	public void entriesOfADayAreAddedEditedAndDeleted() throws Exception {
		MockHttpSession s = signIn("zhkfkz");
		String info = "e" + UUID.randomUUID();
		save(s, 2027, 3, 5, "", info, "09:30:00", "0");
		// A status "1" entry with no remind time is accepted, unlike a status "0" one.
		save(s, 2027, 3, 5, "", info + "2", "", "1");
		List<GrrcEntity> day = day(s, 2027, 3, 5);
		assertEquals(2, day.size());
		// The order of the day's entries isn't relied on, so the first entry is picked by its
		// text.
		GrrcEntity first = info.equals(day.get(0).getScheduleinfo()) ? day.get(0) : day.get(1);
		assertEquals("0", first.getStatus());
		// 09:30:00 gives hour 9.
		assertEquals(9, first.getRemindtime().getHours());
		// Passing the entry's id edits it in place, so the day still holds two entries.
		save(s, 2027, 3, 5, first.getId(), info + "b", "10:00:00", "0");
		// Delete answers with the day's remaining entries, so only one must be left.
		mvc.perform(post("/jhrc/delete").session(s).param("id", first.getId()).param("year", "2027").param("month", "3")
				.param("day", "5").param("flag", "1")).andExpect(jsonPath("$.attrs.list.length()").value(1));
		assertEquals(info + "2", day(s, 2027, 3, 5).get(0).getScheduleinfo());
		// 6 March has no entries from this test, and show reports that day as success false.
		mvc.perform(get("/jhrc/show").session(s).param("year", "2027").param("month", "3").param("day", "6")
				.param("flag", "1")).andExpect(jsonPath("$.success").value(false));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theReminderListHoldsRemindersOfTenDaysAroundToday() throws Exception {
		MockHttpSession s = signIn("ywky");
		String info = "w" + UUID.randomUUID();
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1 when saving.
		c.add(Calendar.DAY_OF_MONTH, 9);
		// Nine days ahead with a time falls inside the window; the status "1" entry on the same
		// day has no reminder and must be left out.
		save(s, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), "", info + "in", "08:00:00", "0");
		save(s, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), "", info + "none", "", "1");
		// Twelve days ahead lies outside the window, so that entry must not be listed.
		c.add(Calendar.DAY_OF_MONTH, 3);
		save(s, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), "", info + "out", "08:00:00", "0");
		List<String> listed = new ArrayList<String>();
		for (GrrcEntity g : (List<GrrcEntity>) mvc.perform(get("/jhrc/list").session(s)).andReturn().getModelAndView()
				.getModel().get("list")) {
			listed.add(g.getScheduleinfo());
		}
		assertTrue(listed.contains(info + "in"));
		assertEquals(false, listed.contains(info + "none") || listed.contains(info + "out"));
	}

	private void save(MockHttpSession s, int y, int m, int d, String id, String info, String time, String status)
			throws Exception {
		// flag is always "1" here, and an empty id makes the save create a new entry.
		mvc.perform(post("/jhrc/save").session(s).param("year", "" + y).param("month", "" + m).param("day", "" + d)
				.param("flag", "1").param("id", id).param("info", info).param("remindtime", time).param("status", status))
				.andExpect(jsonPath("$.success").value(true));
	}

	@SuppressWarnings("unchecked")
	private List<GrrcEntity> day(MockHttpSession s, int y, int m, int d) throws Exception {
		return (List<GrrcEntity>) mvc.perform(get("/jhrc/add").session(s).param("year", "" + y).param("month", "" + m)
				.param("day", "" + d).param("flag", "1")).andReturn().getModelAndView().getModel().get("list");
	}

	/** 每格写成“日+月份标记”：-1上月，0下月，1本月 */
	private String row(List<DayStatus> week) {
		List<String> cells = new ArrayList<String>();
		for (DayStatus d : week) {
			// For example, a December day in a January grid gives "27-1" and a January day gives
			// "1+1".
			cells.add(d.getDay() + (d.getFlag() < 0 ? "-1" : d.getFlag() == 0 ? "+0" : "+1"));
		}
		return cells.toString();
	}

	@Test
	public void aReminderWithoutItsTimeIsRefused() throws Exception {
		MockHttpSession s = signIn("zhkfkz");
		// The Ajax header makes the refusal come back as JSON; a status "0" entry with an empty
		// remindtime is refused, and nothing is stored for 7 April.
		mvc.perform(post("/jhrc/save").session(s).header("X-Requested-With", "XMLHttpRequest").param("year", "2027")
				.param("month", "4").param("day", "7").param("flag", "1").param("id", "").param("info", "t" + UUID.randomUUID())
				.param("remindtime", "").param("status", "0")).andExpect(jsonPath("$.success").value(false));
		assertEquals(0, day(s, 2027, 4, 7).size());
	}

}
