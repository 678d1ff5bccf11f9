package kd.bos.servicehelper.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import kd.bos.exception.KDException;

public class ScheduleServiceHelperTest {

	private static final String NL = System.lineSeparator();

	@Test
	public void genPlanDescListsTheNextFireTimesInOrder() throws Exception {
		String desc = ScheduleServiceHelper.genPlanDesc("0 0 12 * * ?", null, null, 3);
		String head = NL + "预计最近3次执行时间：" + NL;
		assertTrue(desc, desc.startsWith(head));
		String[] times = desc.substring(head.length()).split(",\r\n");
		assertEquals(3, times.length);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String desc = ScheduleServiceHelper.genPlanDesc("0 0 12 * * ?", format.parse("2100-01-02"),
				format.parse("2100-01-01"), 3);
		assertEquals(NL + "当前调度计划已失效。" + NL, desc);
	}

	@Test
	public void genPlanDescRejectsABadCron() {
		try {
			ScheduleServiceHelper.genPlanDesc("not a cron", null, null, 3);
			fail();
		} catch (KDException e) {
			assertEquals("\"cron表达式\"设置错误，请修改。", e.getMessage());
		}
	}
}
