// Stand-in for the schedule service, a server that commands other machines: keeps jobs, plans and
// tasks in this JVM's memory and computes fire times from the plans' cron expressions.
package kd.bos.schedule;

import java.text.ParseException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.quartz.TriggerUtils;
import org.quartz.impl.triggers.CronTriggerImpl;

import kd.bos.schedule.api.JobDispatcher;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;

/**
 * Nothing here runs a job: dispatch only stores a TaskInfo marked running, which stays running
 * until stopTask sets it to stopped, and enableSchedule only appends the id to a list that
 * getEnabledSchedules returns. Fire times come from a Quartz cron trigger that is built anew for
 * each plan on every call and starts at the later of the plan's start time and now.
 */
public class LocalScheduleService implements JobDispatcher, ScheduleManager {

	private static final String RUNNING = "running";

	private static final String STOPPED = "stopped";

	// static, so that the instances registered for both interfaces share them
	private static final Map<String, JobInfo> jobs = new ConcurrentHashMap<>();

	private static final Map<String, PlanInfo> plans = new ConcurrentHashMap<>();

	private static final Map<String, TaskInfo> tasks = new ConcurrentHashMap<>();

	// one entry per enableSchedule call
	private static final List<String> enabledSchedules = Collections.synchronizedList(new ArrayList<>());

	public static List<String> getEnabledSchedules() {
		return enabledSchedules;
	}

	@Override
	public String createJob(JobInfo job) {
		job.setId(UUID.randomUUID().toString());
		jobs.put(job.getId(), job);
		return job.getId();
	}

	@Override
	public String createPlan(PlanInfo plan) {
		plan.setId(UUID.randomUUID().toString());
		plans.put(plan.getId(), plan);
		return plan.getId();
	}

	@Override
	public boolean deletePlan(String planId) {
		return plans.remove(planId) != null;
	}

	@Override
	public boolean deleteJob(String jobId) {
		return jobs.remove(jobId) != null;
	}

	@Override
	public String dispatch(JobInfo job) {
		TaskInfo task = new TaskInfo();
		task.setId(UUID.randomUUID().toString());
		task.setJobId(job.getId());
		task.setStatus(RUNNING);
		tasks.put(task.getId(), task);
		return task.getId();
	}

	@Override
	public void stopTask(String taskId) {
		TaskInfo task = tasks.get(taskId);
		if (task != null) {
			task.setStatus(STOPPED);
		}
	}

	@Override
	public TaskInfo queryTask(String taskId) {
		return tasks.get(taskId);
	}

	@Override
	public List<TaskInfo> queryTask(List<String> taskIdList) {
		return taskIdList.stream().map(tasks::get).collect(Collectors.toList());
	}

	@Override
	public int[] countNumOfExecute(String[] scheduleArray, Date endTime) {
		return timelistOfExecute(scheduleArray, endTime).stream().mapToInt(times -> times == null ? 0 : times.length)
				.toArray();
	}

	@Override
	public List<ZonedDateTime[]> timelistOfExecute(String[] scheduleArray, Date endTime) {
		return Arrays.stream(scheduleArray).map(plans::get).map(plan -> {
			if (plan == null) {
				return null;
			}
			CronTriggerImpl trigger = trigger(plan);
			Date to = plan.getEndTime() != null && plan.getEndTime().before(endTime) ? plan.getEndTime() : endTime;
			List<Date> dates = trigger.getStartTime().after(to) ? Collections.emptyList()
					: TriggerUtils.computeFireTimesBetween(trigger, null, trigger.getStartTime(), to);
			return dates.stream().map(LocalScheduleService::zoned).toArray(ZonedDateTime[]::new);
		}).collect(Collectors.toList());
	}

	@Override
	public ZonedDateTime[] nextExecuteTime(String[] scheduleArray) {
		return Arrays.stream(scheduleArray).map(plans::get).map(plan -> {
			if (plan == null) {
				return null;
			}
			Date next = trigger(plan).computeFirstFireTime(null);
			return next == null || plan.getEndTime() != null && next.after(plan.getEndTime()) ? null : zoned(next);
		}).toArray(ZonedDateTime[]::new);
	}

	@Override
	public void enableSchedule(String scheduleId) {
		enabledSchedules.add(scheduleId);
	}

	// A trigger on the plan's cron from the later of its start time and now.
	private static CronTriggerImpl trigger(PlanInfo plan) {
		CronTriggerImpl trigger = new CronTriggerImpl();
		try {
			trigger.setCronExpression(plan.getCronExpression());
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad cron of plan " + plan.getId(), e);
		}
		Date now = new Date();
		trigger.setStartTime(plan.getStartTime() != null && plan.getStartTime().after(now) ? plan.getStartTime() : now);
		return trigger;
	}

	private static ZonedDateTime zoned(Date date) {
		return date.toInstant().atZone(ZoneId.systemDefault());
	}
}
