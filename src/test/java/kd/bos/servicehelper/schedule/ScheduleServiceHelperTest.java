/*
 * Checks ScheduleServiceHelper's plan forecasts, task dispatch and stop, schedule enabling by id
 * and by app, gray-group stop and plan description text. Enabled ids are read from
 * LocalScheduleService's static list, which is emptied before each test; the by-app test seeds the
 * sys database with rows that each meet or miss one condition.
 */
package kd.bos.servicehelper.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.schedule.LocalScheduleService;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.utils.ScheduleGrayGroup;

public class ScheduleServiceHelperTest {

	private static final String NL = System.lineSeparator();

	private final SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Before
	public void clearEnabledSchedules() {
		// The list is static and JUnit runs tests in no fixed order, so without this, entries from
		// one test would show up in another's assertions.
		LocalScheduleService.getEnabledSchedules().clear();
	}

	@Test
	public void plansForecastTheirFireTimes() throws Exception {
		PlanInfo plan = new PlanInfo();
		plan.setCronExpression("0 0 * * * ?");
		plan.setStartTime(minutes.parse("2100-01-01 00:00"));
		plan.setEndTime(minutes.parse("2100-01-01 03:00"));
		String id = ScheduleServiceHelper.createPlan(plan);
		String[] ids = { id, "unknown" };
		Date end = minutes.parse("2100-01-02 00:00");

		Map<String, ZonedDateTime[]> times = ScheduleServiceHelper.queryTimelistOfExecute(ids, end);
		// The hourly cron fires at 00:00, 01:00, 02:00 and 03:00: the plan's 03:00 end comes
		// before the query's end, and a fire at the end itself counts, giving 4.
		assertEquals(4, times.get(id).length);
		for (int hour = 0; hour < 4; hour++) {
			assertEquals(LocalDateTime.of(2100, 1, 1, hour, 0), times.get(id)[hour].toLocalDateTime());
		}
		// An id with no plan gives an empty array, and a count of 0 below, not an error.
		assertEquals(0, times.get("unknown").length);
		assertArrayEquals(new int[] { 4, 0 }, ScheduleServiceHelper.countNumOfExecute(ids, end));
		// The start time lies ahead of now, so the first fire is the start itself.
		assertEquals(LocalDateTime.of(2100, 1, 1, 0, 0),
				ScheduleServiceHelper.queryNextExecuteTime(ids).get(id).toLocalDateTime());

		assertTrue(new ScheduleServiceHelper().deletePlan(id));
		assertFalse(new ScheduleServiceHelper().deletePlan(id));
	}

	@Test
	public void dispatchedTasksCanBeQueriedAndStopped() {
		JobInfo job = new JobInfo();
		String jobId = ScheduleServiceHelper.createJob(job);
		String taskId = ScheduleServiceHelper.dispatch(job);
		String otherTaskId = ScheduleServiceHelper.dispatch(job);

		TaskInfo task = ScheduleServiceHelper.queryTask(taskId);
		assertEquals(jobId, task.getJobId());
		assertEquals("running", task.getStatus());
		ScheduleServiceHelper.stopTask(taskId);
		assertEquals("stopped", ScheduleServiceHelper.queryTask(taskId).getStatus());
		// Results follow the order of the requested ids, not the order of dispatch.
		List<TaskInfo> tasks = ScheduleServiceHelper.queryTask(Arrays.asList(otherTaskId, taskId));
		assertEquals(otherTaskId, tasks.get(0).getId());
		assertEquals(taskId, tasks.get(1).getId());

		assertTrue(new ScheduleServiceHelper().deleteJob(jobId));
	}

	@Test
	public void enableScheduleEnablesEachId() throws Exception {
		assertTrue(ScheduleServiceHelper.enableSchedule(Arrays.asList("sch-a", "sch-b")));
		assertEquals(Arrays.asList("sch-a", "sch-b"), LocalScheduleService.getEnabledSchedules());
		assertFalse(ScheduleServiceHelper.enableSchedule(Collections.emptyList()));
	}

	@Test
	public void enableScheduleByAppIdEnablesTheAppsEnabledSchedulesOnce() throws Exception {
		// JDBC connections auto-commit by default, so these rows are visible to the helper's own
		// connection without a commit.
		try (Connection conn = DB.getConnection(DBRoute.of("sys")); Statement stmt = conn.createStatement()) {
			stmt.execute("insert into t_sch_taskdefine (fid, fappid) values ('td-a', 'app-a'), ('td-b', 'app-b')");
			stmt.execute("insert into t_sch_job (fid, ftaskdefineid) values ('job-a', 'td-a'), ('job-b', 'td-b')");
			// s-off is not enabled, s-b belongs to app-b, s-x runs job-a through its entry
			stmt.execute("insert into t_sch_schedule (fid, fjobid, fstatus) values ('s-a', 'job-a', '0'),"
					+ " ('s-off', 'job-a', '1'), ('s-b', 'job-b', '0'), ('s-two', 'job-a', '0'), ('s-x', 'job-b', '0')");
			// s-two has two entry rows with blank job numbers, so a join on entries meets it
			// twice, yet it must be enabled only once.
			stmt.execute("insert into t_sch_schedule_entry (fid, fjobnumber) values ('s-two', ''), ('s-two', ' '),"
					+ " ('s-x', 'job-a')");
		}
		assertTrue(ScheduleServiceHelper.enableScheduleByAppId(Arrays.asList("app-a")));
		List<String> enabled = LocalScheduleService.getEnabledSchedules();
		// Sorted so the check ignores the order in which the schedules were enabled.
		Collections.sort(enabled);
		assertEquals(Arrays.asList("s-a", "s-two", "s-x"), enabled);
		assertFalse(ScheduleServiceHelper.enableScheduleByAppId(Arrays.asList("app-none")));
	}

	@Test
	public void stopGrayReachesTheGrayGroup() {
		Map<String, Object> params = new HashMap<>();
		params.put("group", "gray-1");
		ScheduleServiceHelper.stopGray(params);
		// assertSame: the very map passed in must reach the gray group, not a copy.
		assertSame(params, ScheduleGrayGroup.getStoppedParams());
	}

	@Test
	public void genPlanDescListsTheNextFireTimesInOrder() throws Exception {
		String desc = ScheduleServiceHelper.genPlanDesc("0 0 12 * * ?", null, null, 3);
		String head = NL + "预计最近3次执行时间：" + NL;
		assertTrue(desc, desc.startsWith(head));
		// The head uses the platform line separator, while the times are split on a comma plus
		// CRLF on every platform.
		String[] times = desc.substring(head.length()).split(",\r\n");
		assertEquals(3, times.length);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Starting from now, each time must lie in the future and after the one before it.
		Date previous = new Date();
		for (String time : times) {
			assertTrue(time, time.endsWith(" 12:00:00"));
			Date date = format.parse(time);
			assertTrue(time, date.after(previous));
			previous = date;
		}
	}

	@Test
	public void genPlanDescOfAPlanEndingBeforeItStarts() throws Exception {
		String desc = ScheduleServiceHelper.genPlanDesc("0 0 12 * * ?", minutes.parse("2100-01-02 00:00"),
				minutes.parse("2100-01-01 00:00"), 3);
		assertEquals(NL + "当前调度计划已失效。" + NL, desc);
	}

	@Test
	public void genPlanDescRejectsABadCron() {
		try {
			ScheduleServiceHelper.genPlanDesc("not a cron", null, null, 3);
			// fail throws AssertionError, which the KDException catch below does not catch, so a
			// missing exception fails the test.
			fail();
		} catch (KDException e) {
			assertEquals("\"cron表达式\"设置错误，请修改。", e.getMessage());
		}
	}
}
